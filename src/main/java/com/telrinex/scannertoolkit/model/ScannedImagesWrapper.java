/*
 * Groups a user's name with the list of that user's scanned images and a status flag for the whole
 * result.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;
import java.util.List;

public class ScannedImagesWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	String userName;

	/**
	 * Stored by reference with no copy made, and a null list is accepted.
	 */
	List<ScannedImages> scannedImageList;

	boolean status;

	public ScannedImagesWrapper() {

	}

	public ScannedImagesWrapper(final String userName,final List<ScannedImages> scannedImageList,final boolean status) {
		this.userName = userName;
		this.scannedImageList = scannedImageList;
		this.status = status;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	public List<ScannedImages> getScannedImageList() {
		return scannedImageList;
	}

	public void setScannedImageList(final List<ScannedImages> scannedImageList) {
		this.scannedImageList = scannedImageList;
	}

	/**
	 * Named getStatus rather than isStatus; bean tools read it as the property status either way.
	 */
	public boolean getStatus() {
		return status;
	}

	public void setStatus(final boolean status) {
		this.status = status;
	}

}
