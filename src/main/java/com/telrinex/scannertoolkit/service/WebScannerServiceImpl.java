/*
 * Exposes scanner operations by delegating to one injected TelrinexWebScanner, and adds per-user
 * status lookups and polling on top of it. The status getters read maps from the scanner that are
 * keyed by user name. The polling methods getStatusAndImages, stopScanner and
 * getRescanInsertStatusAndImages each fetch the user's image list and store a ScannedImagesWrapper
 * under the user name in scannedImageMap. Each then builds a ScannedImageStatus and, when
 * scanning-done was reported, resets it to false so that a later poll reads false unless it is set
 * again. setScannedImageMap must supply the map before any polling method runs, because they write
 * into it. The static rescanFlag and TelrinexWebScanner.rescanStatusPollCount are shared by the
 * polling methods and checkImageExist to shorten waits during a rescan.
 */
package com.telrinex.scannertoolkit.service;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Service;

@Service(value = "webScannerService")
public class WebScannerServiceImpl implements WebScannerService {

	/**
	 * Scanner bean injected by Spring.
	 */
	@Autowired
	private TelrinexWebScanner telrinexWebScanner;

	/**
	 * Variable to store mapping of scanned images and user details.
	 */
	private Map<String, ScannedImagesWrapper> scannedImageMap;

	/**
	 * Global flag, false by default; toggled in getRescanInsertStatusAndImages.
	 */
	public static volatile boolean rescanFlag = false;

	/**
	 * Stores the request's property on the scanner, replacing any earlier one, then returns
	 * whatever initializeScanner reports.
	 */
	@Override
	public boolean initilizeScannerProperty(ScannerRequestWrapper scannerRequestWrapper) {
		telrinexWebScanner.setScannerProperty(scannerRequestWrapper.getScannerProperty());
		return telrinexWebScanner.initializeScanner();
	}

	@Override
	public boolean selectScanner(ScannerRequestWrapper scannerRequestWrapper) {
		return telrinexWebScanner.selectScanner(scannerRequestWrapper);
	}

	@Override
	public ScannerProperty getScannerProperty() {
		return telrinexWebScanner.getScannerProperty();
	}

	@Override
	public List<String> getLoadedScannerList() {
		return telrinexWebScanner.getLoadedScannerList();
	}

	/**
	 * When called through the Spring proxy this runs on another thread. It only sets the property
	 * and the start action and returns a completed true, so the Future says nothing about whether
	 * scanning succeeds.
	 */
	@Override
	@Async
	public Future<Boolean> startScanner(ScannerRequestWrapper scannerRequestWrapper) {
		telrinexWebScanner.setScannerProperty(scannerRequestWrapper.getScannerProperty());
		telrinexWebScanner.setStartScan(scannerRequestWrapper.getScannerProperty().getAction());
		return new AsyncResult<Boolean>(true);
	}

	/**
	 * Function to get the Status of the scanner by passing login credentials.
	 * 
	 * @param userInfo - UserInfo object containing User credentials.
	 * @return boolean.
	 */
	@Override
	public boolean getScannerStatus(UserInfo userInfo) {
		Boolean tempFlag = Boolean.FALSE;
		Map<String, Boolean> scannerMap = telrinexWebScanner.getScannerStatusMap();
		// A user without an entry yields false.
		if (scannerMap.containsKey(userInfo.getUserName())) {
			tempFlag = scannerMap.get(userInfo.getUserName());
		}
		return tempFlag;
	}

	/**
	 * Function to get the isScanningDone Status of the scanner by passing login credentials.
	 * 
	 * @param UserInfo userInfo.
	 * @return boolean.
	 */
	public boolean isScanningDone(UserInfo userInfo) {
		Boolean tempFlag = Boolean.FALSE;
		Map<String, Boolean> scannerMap = telrinexWebScanner.getScanningDoneMap();
		if (scannerMap.containsKey(userInfo.getUserName())) {
			tempFlag = scannerMap.get(userInfo.getUserName());
		}
		return tempFlag;
	}

	/**
	 * Writes the per-user entry only when the done map already holds at least one entry. For an
	 * empty map only the scanner-wide status changes, and the scanner's own setScanningDoneStatus
	 * is called in every case.
	 */
	public void setScanningDoneStatus(UserInfo userInfo, boolean scanningDoneStatus) {
		Map<String, Boolean> scannerMap = telrinexWebScanner.getScanningDoneMap();
		if (!scannerMap.isEmpty()) {
			scannerMap.put(userInfo.getUserName(), scanningDoneStatus);
		}
		telrinexWebScanner.setScanningDoneStatus(scanningDoneStatus);

	}

	/**
	 * Function to get the Upload Status of the scanner by passing login credentials.
	 * 
	 * @param UserInfo userInfo.
	 * @return boolean.
	 */
	@Override
	public boolean getScanningUploadStatus(UserInfo userInfo) {
		// Unlike the other status getters, a user without an entry defaults to true.
		Boolean tempFlag = Boolean.TRUE;
		Map<String, Boolean> scannerMap = telrinexWebScanner.getScanningUploadStatusMap();
		if (scannerMap.containsKey(userInfo.getUserName())) {
			tempFlag = scannerMap.get(userInfo.getUserName());
		}
		return tempFlag;
	}

	@Override
	public List<ScannedImages> getScannedImageList(UserInfo userInfo) {
		return telrinexWebScanner.getScannedImageList(userInfo);
	}

	@Override
	public ScannedImageStatus getStatusAndImages(UserInfo userInfo) {
		ScannedImageStatus scannedImageStatus = null;
		String count;
		// Reads the shared rescanFlag once, so the whole poll works with one value even if another
		// thread flips it meanwhile.
		boolean flag = this.rescanFlag;
		int imageCount = 0;
		boolean scannerStatus = getScannerStatus(userInfo);
		List<ScannedImages> scannedImagesList = getScannedImageList(userInfo);
		// An empty list leaves imageCount at 0; otherwise the count is the list size, e.g. three
		// images are reported as "3".
		if (!scannedImagesList.isEmpty()) {
			imageCount = scannedImagesList.size();
		}
		ScannedImagesWrapper scannedImagesWrapper = new ScannedImagesWrapper(userInfo.getUserName(), scannedImagesList, scannerStatus);
		// Replaces any earlier snapshot for this user, so the map holds only the latest list and
		// scanner status per user name.
		this.scannedImageMap.put(userInfo.getUserName(), scannedImagesWrapper);
		String scanErrorCode = telrinexWebScanner.getLastErrorCode();
		boolean scanningDone = isScanningDone(userInfo);
		count = String.valueOf(imageCount);
		// Built before the reset below, so this poll returns scanningDone as true and the next
		// poll reads false.
		scannedImageStatus = new ScannedImageStatus(scannerStatus, count, scanErrorCode, scanningDone);
		if (scanningDone) {
			setScanningDoneStatus(userInfo, false);
		}

		if (flag) {
			// rescanStatusPollCount is raised only on polls made while rescanFlag was set.
			// getRescanInsertStatusAndImages toggles the flag only after rescanStatusPollCount becomes non-zero.
			synchronized (WebScannerServiceImpl.class) {
				// Guarded by the class lock, the same lock getRescanInsertStatusAndImages takes
				// when it flips rescanFlag.
				TelrinexWebScanner.rescanStatusPollCount++;
			}
		}
		return scannedImageStatus;
	}

	@Override
	public ScannedImageStatus stopScanner(UserInfo userInfo) {
		ScannedImageStatus scannedImageStatus = null;
		String count;
		int imageCount = 0;
		boolean flag = this.rescanFlag;
		// Asks the scanner to stop for this user before the wait below begins.
		telrinexWebScanner.setStopScan(userInfo);
		boolean scannerStatus = false;
		try {
			// Wait until the user's scan, if any, reports its status, then until all images are present.
			waitLoop: while (true) {
				// Moves on once the user's entry reads true or the user has no entry. While the
				// entry reads false, the outer loop checks again at once without sleeping.
				boolean isScanning = getScannerStatus(userInfo);
				if (!isScanning && telrinexWebScanner.getScannerStatusMap().containsKey(userInfo.getUserName())) {
					continue;
				}
				while (true) {
					// Without a rescan, this checks once per second for as long as images are
					// missing. With rescanFlag set, the check is skipped, the thread sleeps one
					// second and then leaves the wait.
					if (checkAllImagePresent(userInfo) && !flag) {
						break waitLoop;
					}
					Thread.sleep(1000);
					if (flag) {
						break waitLoop;
					}
				}
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting; report the images collected so far.
		}
		// Set to true however the wait ended, including by interruption, so both the returned
		// status and the stored wrapper show true.
		scannerStatus = true;
		List<ScannedImages> scannedImagesList = getScannedImageList(userInfo);
		if (!scannedImagesList.isEmpty()) {
			imageCount = scannedImagesList.size();
		}
		ScannedImagesWrapper scannedImagesWrapper = new ScannedImagesWrapper(userInfo.getUserName(), scannedImagesList,
				scannerStatus);
		this.scannedImageMap.put(userInfo.getUserName(), scannedImagesWrapper);
		String scanErrorCode = telrinexWebScanner.getLastErrorCode();
		boolean scanningDone = isScanningDone(userInfo);
		count = String.valueOf(imageCount);
		// The reset runs before the status is built, but the local scanningDone already holds
		// true, so the returned value is unaffected.
		if (scanningDone) {
			setScanningDoneStatus(userInfo, false);
		}
		scannedImageStatus = new ScannedImageStatus(scannerStatus, count, scanErrorCode, scanningDone);
		return scannedImageStatus;
	}

	@Override
	public boolean checkAllImagePresent(UserInfo userInfo) {
		return telrinexWebScanner.checkAllImagePresent(userInfo);
	}

	/**
	 * May block for up to MAX_WAITING_TIME_FOR_IMAGE_IN_MS while the image appears, and returns
	 * null if it never matches.
	 */
	@Override
	public ScannedImages getImagePathById(GetImagePathRequest getImagePathRequest) {
		return checkImageExist(getImagePathRequest);
	}

	/**
	 * Method to check whether image corresposing to a image id exist or not in scanned image list.
	 * 
	 * @param getImagePathRequest - Object
	 * @return ScannedImages object
	 */
	private ScannedImages checkImageExist(GetImagePathRequest getImagePathRequest) {
		ScannedImages scannedImages = null;
		// The rescan flag is read once here and is not re-read during the search.
		boolean flag = this.rescanFlag;
		// Returns null at once when no poll has stored a snapshot yet. The map only gates the
		// search, which reads the scanner's live list on each pass.
		if (!scannedImageMap.isEmpty()) {
			boolean fileFound = false;
			UserInfo userInfo = getImagePathRequest.getUserInfo();

			// Re-reads the list every three seconds until an image name matches imageId, ignoring
			// case, for at most MAX_WAITING_TIME_FOR_IMAGE_IN_MS.
			final long waitUntil = System.currentTimeMillis() + WebScannerToolKitConstants.MAX_WAITING_TIME_FOR_IMAGE_IN_MS;
			// The deadline is checked before each pass, so the last pass can start just before it
			// and finish up to three seconds after it.
			while (!fileFound && System.currentTimeMillis() < waitUntil) {
				List<ScannedImages> scannedImagesList = getScannedImageList(userInfo);
				String imageId = getImagePathRequest.getImageId();
				if (!scannedImagesList.isEmpty()) {
					for (ScannedImages listedImage : scannedImagesList) {
						// Matching ignores case, so a request for IMG_1 finds an image named
						// img_1.
						if (listedImage.getImageName().equalsIgnoreCase(imageId)) {
							scannedImages = listedImage;
							fileFound = true;
							break;
						} else if (flag) {
							break;
						}
					}
				}
				if (!fileFound) {
					try {
						// The continue skips the rescan check below, so an unmatched search always
						// sleeps three seconds and re-reads the list until the deadline. An
						// interrupt restores the interrupt status and ends the search with null.
						Thread.sleep(3000);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}
				if (flag) {
					break;
				}
			}
		}

		return scannedImages;
	}

	/**
	 * @return the telrinexWebScanner
	 */
	public TelrinexWebScanner getTelrinexWebScanner() {
		return telrinexWebScanner;
	}

	/**
	 * @param telrinexWebScanner
	 *            the telrinexWebScanner to set
	 */
	@Override
	public void setTelrinexWebScanner(TelrinexWebScanner telrinexWebScanner) {
		this.telrinexWebScanner = telrinexWebScanner;
	}

	/**
	 * @return the scannedImageMap
	 */
	public Map<String, ScannedImagesWrapper> getScannedImageMap() {
		return scannedImageMap;
	}

	/**
	 * @param scannedImageMap
	 *            the scannedImageMap to set
	 */
	@Override
	public void setScannedImageMap(Map<String, ScannedImagesWrapper> scannedImageMap) {
		this.scannedImageMap = scannedImageMap;
	}

	@Override
	public boolean finishedScanning(UserInfo userInfo) {
		return telrinexWebScanner.finishedScanning(userInfo);
	}

	@Override
	public boolean renameImage(ImageInputDetails imageInputDetails) {
		return telrinexWebScanner.renameImage(imageInputDetails);
	}

	@Override
	public ScannedImageStatus getRescanInsertStatusAndImages(UserInfo userInfo) {
		ScannedImageStatus scannedImageStatus = null;
		boolean scannerStatus = getScannerStatus(userInfo);

		// While the user's scan is running, the list is read only after a three-second pause. An
		// interrupt during the pause is printed, and the method carries on.
		if (scannerStatus) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		List<ScannedImages> scannedImagesList = getScannedImageList(userInfo);
		ScannedImagesWrapper scannedImagesWrapper = new ScannedImagesWrapper(userInfo.getUserName(), scannedImagesList, scannerStatus);
		this.scannedImageMap.put(userInfo.getUserName(), scannedImagesWrapper);

		// Unlike the other polls, the count comes from the scanner's getImageScanCount, not from
		// the size of the fetched list.
		int scanCount = telrinexWebScanner.getImageScanCount();
		String scanErrorCode = telrinexWebScanner.getLastErrorCode();
		boolean isScanningDone = isScanningDone(userInfo);
		String count = String.valueOf(scanCount);
		scannedImageStatus = new ScannedImageStatus(scannerStatus, count, scanErrorCode, isScanningDone);
		// Reset after the status is built, as in getStatusAndImages, so the caller still sees the
		// true value once.
		if (isScanningDone) {
			setScanningDoneStatus(userInfo, false);
		}
		// Flips the shared rescanFlag on each call once rescanStatusPollCount is non-zero.
		if (TelrinexWebScanner.rescanStatusPollCount != 0) {
			synchronized (WebScannerServiceImpl.class) {
				// Because this toggles, two such calls in a row with a non-zero poll count return
				// rescanFlag to its starting value.
				rescanFlag = !rescanFlag;
			}
		}

		return scannedImageStatus;
	}

	/**
	 * rotateImage, deleteImages and reorderImage return the scanner's Boolean result unchanged.
	 */
	@Override
	public Boolean rotateImage(RotateImage rotateImageRequest) {
		return telrinexWebScanner.rotateImage(rotateImageRequest);
	}

	@Override
	public Boolean deleteImages(ImageInputDetails imageInputDetails) {
		return telrinexWebScanner.deleteImages(imageInputDetails);
	}

	@Override
	public Boolean reorderImage(ReorderImage reorderImage) {
		return telrinexWebScanner.reorderImage(reorderImage);
	}

	@Override
	public void removeUserScanFolder(UserInfo userInfo) {
		// Only the scanner is asked to remove the folder; the user's entry in scannedImageMap is
		// left in place.
		telrinexWebScanner.removeUserScanFolder(userInfo);
	}

}
