/*
 * Describes one scanned image by its name and the paths to its full JPEG and its thumbnail.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class ScannedImages implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * All three fields are public, so they can be read or changed directly as well as through the
	 * accessors.
	 */
	public String jpgImagePath;

	public String thumbImagePath;

	public String imageName;

	public String getJpgImagePath() {
		return jpgImagePath;
	}

	public void setJpgImagePath(final String jpgImagePath) {
		this.jpgImagePath = jpgImagePath;
	}

	public String getThumbImagePath() {
		return thumbImagePath;
	}

	public void setThumbImagePath(final String thumbImagePath) {
		this.thumbImagePath = thumbImagePath;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(final String imageName) {
		this.imageName = imageName;
	}

}
