package com.telrinex.scannertoolkit.model;

import com.telrinex.scannertoolkit.service.WebScannerService;

import java.io.Serializable;

/**
 * Per-user record that pairs the credentials with the scanner service handling that user and the
 * last login time.
 */
public class User implements Serializable {

	/**
	 * Default serial version UId 1L.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Variable to store user credentials.
	 */
	private UserInfo userInfo;

	/**
	 * Scanner service used by this user.
	 */
	private WebScannerService webScannerService;

	/**
	 * Variable to store LastLoginTime of the user.
	 */
	private Long lastLoginTime;

	/**
	 * Getter for userInfo.
	 * 
	 * @return com.telrinex.scannertoolkit.model.UserInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * Setter for userInfo.
	 * 
	 * @param userInfo com.telrinex.scannertoolkit.model.UserInfo
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Getter for webScannerService.
	 * 
	 * @return com.telrinex.scannertoolkit.service.WebScannerService
	 */
	public WebScannerService getWebScannerService() {
		return webScannerService;
	}

	/**
	 * Setter for webScannerService.
	 * 
	 * @param webScannerService com.telrinex.scannertoolkit.service.WebScannerService
	 */
	public void setWebScannerService(WebScannerService webScannerService) {
		this.webScannerService = webScannerService;
	}

	/**
	 * @return the lastLoginTime
	 */
	public Long getLastLoginTime() {
		// lastLoginTime is a boxed Long and stays null until setLastLoginTime is called. Unboxing
		// it before then throws NullPointerException.
		return lastLoginTime;
	}

	/**
	 * @param lastLoginTime
	 *            the lastLoginTime to set
	 */
	public void setLastLoginTime(Long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

}
