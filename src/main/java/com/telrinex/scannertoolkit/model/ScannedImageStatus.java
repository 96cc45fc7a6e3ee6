/*
 * Reports the state of a scan: a status flag, the image count as a String, the last error code as
 * a String and whether scanning is done.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class ScannedImageStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lastErrorCode;

	/**
	 * This field and the next two have no access modifier, so code in the same package can set
	 * them directly, bypassing the setters.
	 */
	boolean status;

	String noOfImage;

	boolean scanningDone;

	public ScannedImageStatus() {
		// empty constructor
	}

	/**
	 * Argument order is status, count, error code, done; the two Strings can be swapped without a
	 * compile error.
	 */
	public ScannedImageStatus(final boolean status,final String noOfImage, final String lastErrorCode,final boolean scanningDone) {
		this.status = status;
		this.noOfImage = noOfImage;
		this.lastErrorCode = lastErrorCode;
		this.scanningDone = scanningDone;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(final boolean status) {
		this.status = status;
	}

	public String getNoOfImage() {
		return noOfImage;
	}

	public void setNoOfImage(final String noOfImage1) {
		this.noOfImage = noOfImage1;
	}

	public String getLastErrorCode() {
		return lastErrorCode;
	}

	public void setLastErrorCode(final String lastErrorCode) {
		this.lastErrorCode = lastErrorCode;
	}

	public boolean isScanningDone() {
		return scanningDone;
	}

	public void setScanningDone(final boolean scanningDone1) {
		this.scanningDone = scanningDone1;
	}

	
}
