/*
 * Carries a request for an image's path: the user's info and the image id, both settable and
 * stored as given without checks.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class GetImagePathRequest implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	private UserInfo userInfo;

	private String imageId;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(final UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(final String imageId) {
		this.imageId = imageId;
	}

}
