/*
 * Describes a drag-and-drop reorder of two images for one user, by the name of the dragged image
 * and the name of the image it is dropped on.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class ReorderImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private UserInfo userInfo;

	private String dragImageName;

	private String dropImageName;

	public ReorderImage() {
		//default constructor
	}

	/**
	 * Arguments come in the order drag name, drop name, user info, which differs from the field
	 * order; both names are Strings, so swapping them still compiles.
	 */
	public ReorderImage(final String dragImageName,final String dropImageName,final UserInfo userInfo) {
		this.dragImageName = dragImageName;
		this.dropImageName = dropImageName;
		this.userInfo = userInfo;
	}

	public String getDragImageName() {
		return dragImageName;
	}

	public void setDragImageName(final String dragImageName) {
		this.dragImageName = dragImageName;
	}

	public String getDropImageName() {
		return dropImageName;
	}

	public void setDropImageName(final String dropImageName) {
		this.dropImageName = dropImageName;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(final UserInfo userInfo) {
		this.userInfo = userInfo;
	}

}
