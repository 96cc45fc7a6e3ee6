/*
 * Bundles the input for an image operation: an image name, a list of image ids, the user's info
 * and a scan operation name, all stored exactly as passed.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;
import java.util.List;

public class ImageInputDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageName;

	/**
	 * Kept by reference in both the constructor and the setter, so later changes to the caller's
	 * list show through getImageIdList, and the reverse.
	 */
	private List<String> imageIdList;

	private UserInfo userInfo;

	private String scanOperation;

	public ImageInputDetails() {

	}

	public ImageInputDetails(final String imageName,final List<String> imageIdList,final UserInfo userInfo,final String scanOperation) {
		this.imageName = imageName;
		this.imageIdList = imageIdList;
		this.userInfo = userInfo;
		this.scanOperation = scanOperation;
	}

	public List<String> getImageIdList() {
		return imageIdList;
	}

	public void setImageIdList(final List<String> imageIdList) {
		this.imageIdList = imageIdList;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(final UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

	public String getScanOperation() {
		return scanOperation;
	}

	public void setScanOperation(final String scanOperation) {
		this.scanOperation = scanOperation;
	}

}
