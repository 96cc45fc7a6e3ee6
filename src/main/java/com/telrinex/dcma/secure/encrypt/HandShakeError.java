package com.telrinex.dcma.secure.encrypt;

/**
 * Outcome codes of the handshake: AUTH_CODE when the encrypted string is accepted, otherwise the reason it is not.
 */
public enum HandShakeError {

	AUTH_CODE("0", "Handshake accepted"), INVALID_STRING("1", "Invalid encrypted string"), INVALID_VERSION("2", "Invalid toolkit version");

	private final String code;

	private final String message;

	HandShakeError(final String code, final String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
