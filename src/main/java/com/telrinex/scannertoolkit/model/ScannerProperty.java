/*
 * Carries one scanner job's settings as received: device choice, image format, page handling,
 * naming, upload and session details. Every value is a String, including numbers such as dpi and
 * counts and yes/no flags such as enableDuplex, so parsing and defaults are left to whoever reads
 * the object. No setter checks its input; null and empty values are stored as given.
 */
package com.telrinex.scannertoolkit.model;

import java.io.Serializable;

public class ScannerProperty implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	private String user;
	private String folderName;
	private String currentPixelType;
	private String dpi;
	private String color;
	/**
	 * The underscore carries into the accessors getPaper_size and setPaper_size, so bean-based
	 * mapping sees the property as paper_size.
	 */
	private String paper_size;
	private String imageName;
	private String oldImageName;
	/**
	 * The rotation multiples for front and back pages are kept apart, so each side can be given
	 * its own value.
	 */
	private String backPageRotationMultiple;
	private String frontPageRotationMultiple;
	private String blankPageThreshold;
	private String enableDuplex;
	/**
	 * autoScan, multiTransfer, hideUi and selectFeeder hold flags as text, while the driver
	 * wrapper's matching setters take booleans, so each must be converted before it is passed on.
	 */
	private String autoScan;
	private String bitDepth;
	private String multiTransfer;
	private String hideUi;
	private String selectFeeder;
	private String multifeedDetection;
	private String blankPageMode;
	private String uploadUsingJAI;
	private String rescan;
	private String delete;
	private String pagesCacheClearCount;
	/**
	 * maxCount and pagesCacheClearCount look numeric but are Strings too; a value like "10" must
	 * be parsed by the reader, and a non-number is not rejected here.
	 */
	private String maxCount;
	private String action;
 	/**
 	 * The scanner is chosen by this index string, while scannerName is held separately; nothing
 	 * here keeps the two consistent.
 	 */
 	private String scannerIndex;
 	private String uploadServerURL;
 	/**
 	 * saveOnServerFlag and uploadServerURL are independent values; nothing here requires a URL
 	 * when the flag is set.
 	 */
 	private String saveOnServerFlag;
 	private String scannerName;
 	/**
 	 * The field and its accessors are spelled uploadtThreadPoolSize, so that spelling is the
 	 * property name any mapping must use.
 	 */
 	private String uploadtThreadPoolSize;
 	private String userSessionID;
 	/**
 	 * Its getter is getIsEncryptionEnabled, so bean introspection names the property
 	 * isEncryptionEnabled, not encryptionEnabled.
 	 */
 	private String isEncryptionEnabled;
 	/**
 	 * All session cookies travel in this one String; any splitting is up to the reader.
 	 */
 	private String sessionCookies;

	/**
	 * The accessors do not follow the field order, and setAction comes before getAction, so look
	 * members up by name rather than by position.
	 */
	public String getUploadServerURL() {
		return uploadServerURL;
	}

	public void setUploadServerURL(String uploadServerURL) {
		this.uploadServerURL = uploadServerURL;
	}

	public String getSaveOnServerFlag() {
		return saveOnServerFlag;
	}

	public void setSaveOnServerFlag(String saveOnServerFlag) {
		this.saveOnServerFlag = saveOnServerFlag;
	}

	public String getScannerIndex() {
		return scannerIndex;
	}

	public void setScannerIndex(String scannerIndex) {
		this.scannerIndex = scannerIndex;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getCurrentPixelType() {
		return currentPixelType;
	}

	public void setCurrentPixelType(String currentPixelType) {
		this.currentPixelType = currentPixelType;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPaper_size() {
		return paper_size;
	}

	public void setPaper_size(String paper_size) {
		this.paper_size = paper_size;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getBackPageRotationMultiple() {
		return backPageRotationMultiple;
	}

	public void setBackPageRotationMultiple(String backPageRotationMultiple) {
		this.backPageRotationMultiple = backPageRotationMultiple;
	}

	public String getFrontPageRotationMultiple() {
		return frontPageRotationMultiple;
	}

	public void setFrontPageRotationMultiple(String frontPageRotationMultiple) {
		this.frontPageRotationMultiple = frontPageRotationMultiple;
	}

	public String getBlankPageThreshold() {
		return blankPageThreshold;
	}

	public void setBlankPageThreshold(String blankPageThreshold) {
		this.blankPageThreshold = blankPageThreshold;
	}

	public String getEnableDuplex() {
		return enableDuplex;
	}

	public void setEnableDuplex(String enableDuplex) {
		this.enableDuplex = enableDuplex;
	}

	public String getAutoScan() {
		return autoScan;
	}

	public void setAutoScan(String autoScan) {
		this.autoScan = autoScan;
	}

	public String getBitDepth() {
		return bitDepth;
	}

	public void setBitDepth(String bitDepth) {
		this.bitDepth = bitDepth;
	}

	public String getMultiTransfer() {
		return multiTransfer;
	}

	public void setMultiTransfer(String multiTransfer) {
		this.multiTransfer = multiTransfer;
	}

	public String getHideUi() {
		return hideUi;
	}

	public void setHideUi(String hideUi) {
		this.hideUi = hideUi;
	}

	public String getSelectFeeder() {
		return selectFeeder;
	}

	public void setSelectFeeder(String selectFeeder) {
		this.selectFeeder = selectFeeder;
	}

	public String getMultifeedDetection() {
		return multifeedDetection;
	}

	public void setMultifeedDetection(String multifeedDetection) {
		this.multifeedDetection = multifeedDetection;
	}

	public String getBlankPageMode() {
		return blankPageMode;
	}

	public void setBlankPageMode(String blankPageMode) {
		this.blankPageMode = blankPageMode;
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public String getUploadUsingJAI() {
		return uploadUsingJAI;
	}

	public void setUploadUsingJAI(String uploadUsingJAI) {
		this.uploadUsingJAI = uploadUsingJAI;
	}

	public String getRescan() {
		return rescan;
	}

	public void setRescan(String rescan) {
		this.rescan = rescan;
	}

	public String getDelete() {
		return delete;
	}

	public void setDelete(String delete) {
		this.delete = delete;
	}

	public String getPagesCacheClearCount() {
		return pagesCacheClearCount;
	}

	public void setPagesCacheClearCount(String pagesCacheClearCount) {
		this.pagesCacheClearCount = pagesCacheClearCount;
	}

	public String getScannerName() {
		return scannerName;
	}

	public void setScannerName(String scannerName) {
		this.scannerName = scannerName;
	}

	public String getUploadtThreadPoolSize() {
		return uploadtThreadPoolSize;
	}

	public void setUploadtThreadPoolSize(String uploadtThreadPoolSize) {
		this.uploadtThreadPoolSize = uploadtThreadPoolSize;
	}

	public String getUserSessionID() {
		return userSessionID;
	}

	public void setUserSessionID(String userSessionID) {
		this.userSessionID = userSessionID;
	}

	public String getOldImageName() {
		return oldImageName;
	}

	public void setOldImageName(String oldImageName) {
		this.oldImageName = oldImageName;
	}

	public String getIsEncryptionEnabled() {
		return isEncryptionEnabled;
	}

	public void setIsEncryptionEnabled(String isEncryptionEnabled) {
		this.isEncryptionEnabled = isEncryptionEnabled;
	}
	
	public String getSessionCookies() {
		return sessionCookies;
	}

	public void setSessionCookies(String sessionCookies) {
		this.sessionCookies = sessionCookies;
	}

}
