/*
 * Declares the operations of a scanner service: configuring and selecting a scanner, starting a
 * scan that finishes asynchronously, then querying, editing and removing a user's scanned images.
 * Most calls are keyed by UserInfo, while the scanner engine and the image map arrive through
 * setters and are held by an implementation across calls.
 */
package com.telrinex.scannertoolkit.service;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.model.GetImagePathRequest;
import com.telrinex.scannertoolkit.model.ImageInputDetails;
import com.telrinex.scannertoolkit.model.ReorderImage;
import com.telrinex.scannertoolkit.model.RotateImage;
import com.telrinex.scannertoolkit.model.ScannedImageStatus;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannedImagesWrapper;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.model.ScannerRequestWrapper;
import com.telrinex.scannertoolkit.model.UserInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * This is service interface for scanner for initialize, scan , finished
 * scanning image ,rotate image, stop scan process.
 */
public interface WebScannerService {

	public boolean initilizeScannerProperty(final ScannerRequestWrapper scannerRequestWrapper);

	public ScannerProperty getScannerProperty();

	public List<String> getLoadedScannerList();

	/**
	 * The returned Future lets the caller continue while the scan runs; its Boolean is only
	 * available once the scan completes.
	 */
	public Future<Boolean> startScanner(final ScannerRequestWrapper scannerRequestWrapper);

	public List<ScannedImages> getScannedImageList(final UserInfo userInfo);

	public boolean getScannerStatus(final UserInfo userInfo);

	public ScannedImageStatus getStatusAndImages(final UserInfo userInfo);

	public ScannedImageStatus stopScanner(final UserInfo userInfo);

	public ScannedImages getImagePathById(final GetImagePathRequest getImagePathRequest);

	public boolean selectScanner(final ScannerRequestWrapper scannerRequestWrapper);

	public boolean getScanningUploadStatus(final UserInfo userInfo);

	/**
	 * Supplies the scanner engine object the implementation keeps.
	 */
	public void setTelrinexWebScanner(final TelrinexWebScanner telrinexWebScanner);

	/**
	 * Supplies the String-keyed map of ScannedImagesWrapper entries the implementation keeps.
	 */
	public void setScannedImageMap(Map<String, ScannedImagesWrapper> scannedImageMap);

	public boolean finishedScanning(UserInfo userInfo);

	public ScannedImageStatus getRescanInsertStatusAndImages(UserInfo userInfo);

	public boolean renameImage(ImageInputDetails imageInputDetails);

	public Boolean rotateImage(RotateImage rotateImage);

	public Boolean deleteImages(ImageInputDetails imageInputDetails);

	public Boolean reorderImage(ReorderImage reorderImage);

	public void removeUserScanFolder(UserInfo userInfo);

	/**
	 * Lacks the public modifier, but interface methods are implicitly public, so it is as visible
	 * as the others.
	 */
	boolean checkAllImagePresent(UserInfo userInfo);

}
