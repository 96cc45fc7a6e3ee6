/*
 * Holds a code and message pair as Strings; it can be built empty and filled through setters, or
 * set in one step through the two-argument constructor.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class HandShakeOutPut implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private String code;

	private String message;

	public HandShakeOutPut() {

	}

	public HandShakeOutPut(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
