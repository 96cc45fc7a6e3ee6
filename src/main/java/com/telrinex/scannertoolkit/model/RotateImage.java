/*
 * Carries a rotation request: the current image name, the name to use afterwards, the direction
 * and the user's info.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class RotateImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageName;

	private String newImageName;

	/**
	 * The direction is held as a String rather than a boolean, so reading it as clockwise or not
	 * happens wherever the object is consumed.
	 */
	private String clockWise;

	private UserInfo userInfo;


	public RotateImage() {

	}

	/**
	 * Three of the four arguments are Strings, so the compiler does not check their order (image,
	 * new name, direction).
	 */
	public RotateImage(final String imageName,final String newImageName,final String clockWise,final UserInfo userInfo) {
		this.imageName = imageName;
		this.newImageName = newImageName;
		this.clockWise = clockWise;
		this.userInfo = userInfo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

	public String getNewImageName() {
		return newImageName;
	}

	public void setNewImageName(final String newImageName) {
		this.newImageName = newImageName;
	}

	public String getClockWise() {
		return clockWise;
	}

	public void setClockWise(final String clockWise) {
		this.clockWise = clockWise;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(final UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
