package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

/**
 * Carries the scanner settings, the caller's credentials and the chosen scanner in one request.
 * The services read settings from scannerProperty and key per-user state by the user name in
 * userInfo.
 */
public class ScannerRequestWrapper implements Serializable {

	/**
	 * Default Serial version UID 1L.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Variable to store ScannerProperty details.
	 */
	private ScannerProperty scannerProperty;

	/**
	 * Variable to store UserInfo details.
	 */
	private UserInfo userInfo;

	/**
	 * Variable to store SelectScanner object.
	 */
	private SelectScanner selectScanner;

	/**
	 * Default Constructor.
	 */
	public ScannerRequestWrapper() {

	}

	/**
	 * Constructor to set parameters.
	 * 
	 * @param scannerProperty- scanner property object.
	 * @param userInfo - user credentials.
	 * @param selectScanner - scanner name.
	 */
	public ScannerRequestWrapper(ScannerProperty scannerProperty, UserInfo userInfo, SelectScanner selectScanner) {
		// Arguments are stored as given, with no null checks. startScanner reads
		// scannerProperty.getAction() without a check, so that request needs a non-null
		// scannerProperty.
		this.scannerProperty = scannerProperty;
		this.userInfo = userInfo;
		this.selectScanner = selectScanner;
	}

	/**
	 * @return the scannerProperty
	 */
	public ScannerProperty getScannerProperty() {
		return scannerProperty;
	}

	/**
	 * @param scannerProperty
	 *            the scannerProperty to set
	 */
	public void setScannerProperty(ScannerProperty scannerProperty) {
		this.scannerProperty = scannerProperty;
	}

	/**
	 * @return the userInfo
	 */
	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * @param userInfo
	 *            the userInfo to set
	 */
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * @return the selectScanner
	 */
	public SelectScanner getSelectScanner() {
		return selectScanner;
	}

	/**
	 * @param selectScanner
	 *            the selectScanner to set
	 */
	public void setSelectScanner(SelectScanner selectScanner) {
		this.selectScanner = selectScanner;
	}

}
