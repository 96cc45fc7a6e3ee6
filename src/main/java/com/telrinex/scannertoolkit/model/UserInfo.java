package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

/**
 * userName and authCode have no setters and are set only by the constructor, while
 * toolKitSessionTimeout is public and can be changed directly.
 */
public class UserInfo implements Serializable {

	/**
	 * Default serial version UID 1L.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Global flag, false by default.
	 */
	public static boolean flag = false;

	/**
	 * Variable to store UserName.
	 */
	private String userName;

	/**
	 * Variable to store AuthCode.
	 */
	private String authCode;

	/**
	 * Variable to store ToolKitSessionTimeout.
	 */
	public String toolKitSessionTimeout;

	/**
	 * Default Constructor.
	 */
	public UserInfo() {

	}

	/**
	 * Constructor to set parameters for UserInfo object.
	 * 
	 * @param userName - String.
	 * @param authCode - String.
	 * @param toolKitSessionTimeout - String.
	 */
	public UserInfo(String userName, String authCode, String toolKitSessionTimeout) {
		// The timeout is kept as a String, so any parsing into a number happens elsewhere.
		super();
		this.userName = userName;
		this.authCode = authCode;
		this.toolKitSessionTimeout = toolKitSessionTimeout;
	}

	/**
	 * Getter for usernName
	 * 
	 * @return String userName for this object
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Getter for toolKitSessionTimeout
	 * 
	 * @return String toolKitSessionTimeout
	 */
	public String getToolKitSessionTimeout() {
		return toolKitSessionTimeout;
	}

	/**
	 * Getter for authCode
	 * 
	 * @return String authCode
	 */
	public String getAuthCode() {
		return authCode;
	}

}
