/*
 * Acquires pages from a TWAIN scanner through the EZTwain binding and turns each one into TIFF
 * bytes plus a JPEG or PNG display copy. The copies are uploaded or kept in a per-job folder that
 * the class can list, rename, rotate and delete. initializeScannerProperty must run first, since
 * the scan and status methods read the stored ScannerProperty. setStartScan resets flags and
 * counters and calls startScanning, which opens the source, applies capabilities, runs an
 * acquisition loop and ends in destroy. Pages flow through processScannedImage and
 * getByteArrayFromDib to pooled upload tasks, whose counters checkUploadingComplete waits on,
 * while per-user maps and the volatile stopScan carry status between threads.
 */
package com.telrinex.scannertoolkit.business;

import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
import com.telrinex.scannertoolkit.model.ImageInputDetails;
import com.telrinex.scannertoolkit.model.ReorderImage;
import com.telrinex.scannertoolkit.model.RotateImage;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.model.ScannerRequestWrapper;
import com.telrinex.scannertoolkit.model.SelectScanner;
import com.telrinex.scannertoolkit.model.UserInfo;
import com.telrinex.scannertoolkit.util.StringUtil;
import com.sun.jna.Memory;
import com.sun.jna.Pointer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.batik.ext.awt.image.codec.FileCacheSeekableStream;
import org.apache.batik.ext.awt.image.codec.ImageDecodeParam;
import org.apache.batik.ext.awt.image.codec.SeekableStream;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFDecodeParam;
import org.apache.batik.ext.awt.image.codec.tiff.TIFFImageDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * This class provides functionality to scan documents using EZTwain drivers.
 *
 */
@Component("telrinexWebScanner")
public class TelrinexWebScanner {
	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TelrinexWebScanner.class);

	/**
	 * scannerProperty.
	 */
	private ScannerProperty scannerProperty;

	/**
	 * EZTWAIN_API.
	 */
	private static final String EZTWAIN_API = "EZTwain API";

	/**
	 * stopScan.
	 */
	private volatile boolean stopScan = false;

	/**
	 * scanningDone.
	 */
	private boolean scanningDone = false;
	
	/**
	 * Snapshot of imageCount taken in initializeScannerProperty; the loops subtract it so duplex
	 * front/back parity counts only the pages acquired since then. Example: snapshot 5, the sixth
	 * page gives (6-5)%2=1 and is treated as a front, the seventh as a back.
	 */
	private int scanningResumeCount;

	/**
	 * imageCount.
	 */
	private int imageCount = 0;
	
	/**
	 * scannerDriverAPI.
	 */
	private ScannerDriverAPI scannerDriverAPI;
	
	/**
	 * Name of the opened TWAIN source, set by selectScanner or by a successful initializeScanner;
	 * startScanning calls contains on it, which is only reached after initializeScanner(false)
	 * returned true and therefore assigned it.
	 */
	private String selectedScannerName;

	/**
	 * To Poll Scan Start.
	 */
	private static boolean scanningInProgress = false;

	/**
	 * To Poll Sources List.
	 */
	private static boolean loadingInProgress = false;
	
	
	/**
	 * Substring matched against selectedScannerName; with PAPERSTREAM_SCANNER it decides whether
	 * the multifeed capability may be switched on in startScanning.
	 */
	private static final String FUJITSU_SCANNER = "FUJITSU";
	
	/**
	 * Substring matched against selectedScannerName; when present, auto-scan is forced on for
	 * START and off for RESCAN instead of following the autoScan property.
	 */
	private static final String PAPERSTREAM_SCANNER="PaperStream";

	/**
	 * imageScanCount.
	 */
	private int imageScanCount = 0;

	/**
	 * totalUploadedImages.
	 */
	private volatile int totalUploadedImages = 0;
	
	/**
	 * Count of finished JPEG outputs, raised either in getByteArrayFromDib when saving locally or
	 * by an uploader thread after a JFIF upload; volatile because pool threads write it while
	 * checkUploadingComplete reads it on the scanning thread.
	 */
	private volatile int totalUploadedJpgImages = 0;
	
	/**
	 * Raised by deleteImages for each image whose display and thumbnail files were both removed;
	 * the loops add it to maxScanCount, so with a limit of 10 and 2 deletions scanning continues
	 * until actualImageCount reaches 12.
	 */
	private int numberOfDeletedImages;
	
	/**
	 * Pages kept in the current job (not blank and passed on for processing); START uses it, after
	 * incrementing, as the file index, so the first kept page becomes Image0000001.
	 */
	private int actualImageCount = 0;
	
	/**
	 * Prefix of START file names, followed by a LENGTH_OF_INDEX-digit zero-padded index from
	 * reIndexImageName.
	 */
	private static final String IMAGE_CONSTANT = "Image";

	/**
	 * INSERT_INDEX
	 */
	private int insertIndex = 1;

	/**
	 * WEB_SCANNED_DIRECTORY.
	 */
	private static final String WEB_SCANNED_DIRECTORY = "WEB_SCANNED_DIRECTORY";

	/**
	 * JPG_EXTENSION.
	 */
	private static final String JPG_EXTENSION = ".jpg";

	/**
	 * TIF_EXTENSION.
	 */
	private static final String TIF_EXTENSION = ".tif";

	/**
	 * EMPTY_STRING.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * TIFF passed to upload tiff images as byte array
	 */
	private static final String TIFF_EXTENSION = "tiff";

	/**
	 * MAX_SCAN_COUNT.
	 */
	private static final String MAX_SCAN_COUNT = "maxScanCount";

	/**
	 * SLEEP_TIME.
	 */
	private static final int SLEEP_TIME = 3000;

	/**
	 * MAXIMUM_REATTEMPTS.
	 */
	private static final int MAXIMUM_REATTEMPTS = 30;

	/**
	 * SCANNER_STATUS_CONVEYER.
	 */
	private static final String SCANNER_STATUS_CONVEYER = "scannerStatusConveyer";

	/**
	 * MAXIMUM_RETRIES_REACHED_CONVEYING_FAILURE_OF_IMAGE_UPLOAD_OF.
	 */
	private static final String MAXIMUM_RETRIES_REACHED_CONVEYING_FAILURE_OF_IMAGE_UPLOAD_OF = "Maximum retries reached. Conveying failure of image upload of : ";

	/**
	 * STARTING_LOADING_OF_FILE.
	 */
	private static final String STARTING_LOADING_OF_FILE = "Starting loading of file :";

	/**
	 * STARTING_INSTALLATION_OF_FILE.
	 */
	private static final String STARTING_INSTALLATION_OF_FILE = "Starting installation of file :";

	/**
	 * IS_SCANNER_DRIVER_SELECTED.
	 */
	private static final String IS_SCANNER_DRIVER_SELECTED = "isScannerDriverSelected";

	/**
	 * EQUALS.
	 */
	private static final String EQUALS = "=";

	/**
	 * LENGTH_OF_INDEX.
	 */
	private static final int LENGTH_OF_INDEX = 7;

	/**
	 * LOGGING_THREADPOOL_SIZE.
	 */
	private static final int LOGGING_THREADPOOL_SIZE = 4;

	/**
	 * IS_UPLOAD_COMPLETED.
	 */
	private static final String IS_UPLOAD_COMPLETED = "isUploadCompleted";

	/**
	 * IS_SCAN_LIMIT_REACHED.
	 */
	private static final String IS_SCAN_LIMIT_REACHED = "isScanLimitReached";

	/**
	 * USER.
	 */
	private static final String USER = "user";

	/**
	 * StatusConveyer.
	 */
	private static final Object STATUS_CONVEYER = "StatusConveyer";

	/**
	 * AMPERSCAND.
	 */
	private static final Object AMPERSCAND = "&";

	/**
	 * FILENAME.
	 */
	private static final String FILENAME = "filename";
	
	/**
	 * JAI_STREAM_ACTION.
	 */
	private static final String JAI_STREAM_ACTION = "stream";
	
	/**
	 * JAI_SUBSAMPLE_AVERAGE_ACTION.
	 */
	private static final String JAI_SUBSAMPLE_AVERAGE_ACTION = "SubsampleAverage";
	
	/**
	 * JAI_ENCODE_FORMAT_JPEG.
	 */
	private static final String JAI_ENCODE_FORMAT_JPEG = "JPEG";
	
	/**
	 * JAI_ENCODE_ACTION.
	 */
	private static final String JAI_ENCODE_ACTION = "encode";
	/**
	 * UPLOAD_USING_JAI.
	 */
	private static final String UPLOAD_USING_JAI = "uploadUsingJAI";
	
	/**
	 * imagesTillNow.
	 */
	private static int imagesTillNow = 0;

	/**
	 * Count of status polls made while WebScannerServiceImpl.rescanFlag is set.
	 */
	public static volatile int rescanStatusPollCount = 0;
	/**
	 * TRUE.
	 */
	private static final String TRUE = "TRUE";
	/**
	 * FALSE.
	 */
	private static final String FALSE = "FALSE";
	
	/**
	 * THUMB_JPG_EXTENSION.
	 */
	private static final String THUMB_JPG_EXTENSION = "_thumb.jpg";
	
	/**
	 * JPG_FILE_EXTENSION.
	 */
	private static final String JPG_FILE_EXTENSION = ".jpg";
	
	/**
	 * THUMBNAIL_IMAGE_WIDTH.
	 */
	int THUMBNAIL_IMAGE_WIDTH = 200;
	
	/**
	 * THUMBNAIL_IMAGE_HEIGHT.
	 */
	int THUMBNAIL_IMAGE_HEIGHT = 150;
	

	/**
	 * uploadThreadPool
	 */
	private TelrinexWebScannerThreadPool uploadThreadPool;

	/**
	 * uploadThreadPoolSize.
	 */
	private int uploadThreadPoolSize;

	/**
	 * scannerStatusMap.
	 */
	private Map<String, Boolean> scannerStatusMap = new HashMap<String, Boolean>();

	/**
	 * scanningUploadStatusMap.
	 */
	private Map<String, Boolean> scanningUploadStatusMap = new HashMap<String, Boolean>();

	/**
	 * scanningDoneMap.
	 */
	private Map<String, Boolean> scanningDoneMap = new HashMap<String, Boolean>();

	/**
	 * Width of the suffix reIndexImageName appends to the property image name for INSERT, so
	 * insertIndex 2 after name P gives P002.
	 */
	private static final int LENGTH_OF_INSER_INDEX = 3;
	
	/**
	 * To Keep Start Up Last Error Code
	 */
	private String lastErrorCode = "";
	
	/**
	 * Folder name of the current job, assigned only for START from the user and the current time;
	 * RESCAN, INSERT and RESUME reuse it, and getDirectoryName places it under the base and
	 * scanned-images directories.
	 */
	private String directoryName = "";

	/**
	 * Maximum Retry Attempt for Checking .
	 */
	private static final int MAX_RETRY_ATTEMPT = 50;
	
	/**
	 * Error codes reported to the caller.
	 * 
	 */
	public enum ErrorCodes {
		/**
		 * Codes stored in lastErrorCode and read through getLastErrorCode: tray-empty is set when
		 * the feeder reports no paper, wrong-scanner when the source cannot be opened,
		 * images-not-created when checkUploadingComplete gives up waiting.
		 */
		SCANNER_TRAY_EMPTY("1"), IMAGES_NOT_CREATED("2"), WRONG_SCANNER("3"); 
        
        private String errorCode;
 
        ErrorCodes(String errorCode){
                this.setErrorCode(errorCode);
        }

		public String getErrorCode() {
			return errorCode;
		}

		public void setErrorCode(String errorCode) {
			this.errorCode = errorCode;
		}
	}
	
	/**
	 * instance of EZTWAIN.
	 */
	private EZTwain ezTwainInstance;
	
	public TelrinexWebScanner() {
		// Takes the binding held in EZTwain.INSTANCE and registers the application with the
		// library before any other TWAIN call is made through it.
		ezTwainInstance =  EZTwain.INSTANCE;
		// Licensee name and registration code for the EZTwain library.
		ezTwainInstance.TWAIN_ApplicationLicense("Northwind", 0);
	}

	/**
	 * initializeScannerProperty.
	 * 
	 * @param scannerProperty
	 *            ScannerProperty
	 */
	public void initializeScannerProperty(ScannerProperty scannerProperty) {
		// The property must be stored before the switch, because initializeScanner and destroy
		// read the scanner name, user and index from it.
		setScannerProperty(scannerProperty);
		// Pages acquired from here on are counted relative to this value for duplex parity, so a
		// resumed job keeps alternating front and back correctly.
		scanningResumeCount = imageCount;
		// ScanAction.valueOf needs the exact enum name; any other string throws
		// IllegalArgumentException, and only INITIALIZE does work here.
		switch (ScanAction.valueOf(this.scannerProperty.getAction())) {

		case INITIALIZE:
			selectedScannerName = null;
			// Opens the property's scanner or the default one and then tears everything down
			// again, so this only probes the device and records lastErrorCode.
			initializeScanner();
			
			break;

		default:
			break;
		}
	}

	/**
	 * Opens the scanner named in the request.
	 * 
	 * @param scannerRequestWrapper
	 * @return true if the scanner could be opened
	 */
	public boolean selectScanner(ScannerRequestWrapper scannerRequestWrapper) {
		// Returns false without touching the driver when the wrapper, its SelectScanner or the
		// name is null or empty; otherwise the name is stored first because onSelectSource opens
		// whatever selectedScannerName holds.
		boolean isScannerSelected = false;
		if (null != scannerRequestWrapper) {
			SelectScanner selectScanner = scannerRequestWrapper.getSelectScanner();
			if (null != selectScanner) {
				String scannerName = selectScanner.getScannerName();
				if (null != scannerName && !scannerName.isEmpty()) {
					selectedScannerName = scannerName;
					isScannerSelected = onSelectSource();
				}
			}
		}
		return isScannerSelected;
	}

	/**
	 * Opens the currently selected scanner as the TWAIN source.
	 * 
	 * @return true if the source could be opened
	 */
	private boolean onSelectSource() {
		// Loads and opens the TWAIN source manager, then opens the source named in
		// selectedScannerName; only when that succeeds is a new driver wrapper created through
		// setScannerDriverAPI.
		boolean isScannerSelected = false;
		boolean isTwainAvailable = ezTwainInstance.TWAIN_IsAvailable();
		if (isTwainAvailable) {
			boolean sourceManagerLoaded = ezTwainInstance.TWAIN_LoadSourceManager();
			if (sourceManagerLoaded) {
				boolean sourceMgrOpened = ezTwainInstance.TWAIN_OpenSourceManager(0);
				// The default source name is fetched only to be logged; the source actually opened
				// is selectedScannerName.
				String selectScannerName = ezTwainInstance.TWAIN_DefaultSourceName();
				logger.info("Default Scanner Selected is :" + selectScannerName);
				if (sourceMgrOpened) {
					if (selectedScannerName != null && !selectedScannerName.isEmpty()) {
						logger.info("selecting New Scanner:  " + selectedScannerName);
						isScannerSelected = ezTwainInstance.TWAIN_OpenSource(selectedScannerName);
						if (!isScannerSelected) {
							logger.error("Selected Source could not be opened");
						} else {
							// Read again after opening so the log shows what the source manager
							// reports once the chosen source is open.
							selectScannerName = ezTwainInstance.TWAIN_DefaultSourceName();
							logger.info("Default Scanner Selected is :" + selectScannerName);
							setScannerDriverAPI();
						}
					} else {
						logger.error("Source could not be selected");
					}
				} else {
					logger.error("Source Manager could not be opened");
				}
			} else {
				logger.error("Source Manager could not be loaded");
			}
		}
		return isScannerSelected;
	}

	/**
	 * initializeScanner.
	 * 
	 * @return boolean
	 */
	public boolean initializeScanner() {
		// Clearing the name lets the property or the manager's default decide, and destroy=true
		// closes everything afterwards, so callers get a connection check rather than an open
		// source.
		selectedScannerName = null;
		return initializeScanner(true);
	}

	/**
	 * Opens the source from the property's scanner name or the manager's default; startScanning
	 * passes destroy=false to keep the source open for acquisition, while true closes it again
	 * through destroy. Returns whether the source was opened, with lastErrorCode updated on the
	 * way.
	 */
	private boolean initializeScanner(boolean destroy) {
		boolean imageSourceSelected = false;
		try {
			String selectScannerName = null;
			// Set for the duration of the attempt and cleared in the finally block, whatever path
			// the method takes.
			loadingInProgress = true;
			boolean isTwainAvailable = ezTwainInstance.TWAIN_IsAvailable();
			if (isTwainAvailable) {
				logger.info("Twain is available");
				boolean sourceManagerLoaded = ezTwainInstance.TWAIN_LoadSourceManager();
				if (sourceManagerLoaded) {
					ezTwainInstance.TWAIN_DisableParent(false);
					boolean sourceMgrOpened = ezTwainInstance.TWAIN_OpenSourceManager(0);
					if (sourceMgrOpened) {
						String defaultScanner = ezTwainInstance.TWAIN_DefaultSourceName();
						logger.info("Default Scanner name is :" + defaultScanner);
						String scannerNameFromProperty = scannerProperty.getScannerName();
						logger.info("property  Scanner is :" + scannerNameFromProperty);
						// A non-empty property name wins over the default; for example an empty
						// property name falls back to the manager's default source.
						selectScannerName = null != scannerNameFromProperty && !scannerNameFromProperty.isEmpty() ? scannerNameFromProperty
								: defaultScanner;
						logger.info("Selected Scanner is :" + selectScannerName);
						if (selectScannerName != null && selectScannerName.length() > 0) {
							logger.info("Tried Selecting default source: " + selectScannerName);
							imageSourceSelected = ezTwainInstance.TWAIN_OpenSource(selectScannerName);
							// The wrapper is replaced whether or not the open succeeded, so
							// destroy and startScanning find a scannerDriverAPI to call after this
							// point.
							setScannerDriverAPI();
							if (imageSourceSelected) {
								// After a successful open, an unloaded feeder sets the tray-empty
								// code and a loaded one clears any earlier code.
								boolean isFeederLoaded = ezTwainInstance.TWAIN_IsFeederLoaded();
								if (!isFeederLoaded) {
										lastErrorCode = ErrorCodes.SCANNER_TRAY_EMPTY.getErrorCode();
								} else {
									lastErrorCode = "";
								}
								selectedScannerName = selectScannerName;
							} else {
								// A failed open records the wrong-scanner code, which
								// getLastErrorCode hands back to the caller.
								lastErrorCode = ErrorCodes.WRONG_SCANNER.getErrorCode();
								logger.error("Scanner " + selectScannerName
										+ " is not connected please connect the scanner and restart the Northwind Scanner Service.");
							}
						} else {
							logger.error("Default scanner name is null");
						}
					} else {
						logger.error("Source Manager could not be opened");
					}
				} else {
					logger.error("Source Manager could not be loaded");
				}
			} else {
				logger.error("Twin is not available");
			}
			// Runs after every branch above, so with destroy=true the manager is closed even when
			// the open succeeded.
			if (destroy) {
				destroy();
			}
		} catch (Exception exception) {
			// Any exception is only logged and the method returns the value reached so far, false
			// unless the source had already opened.
			logger.error(exception.getLocalizedMessage());
		} finally {
			loadingInProgress = false;
		}
		return imageSourceSelected;
	}
	
	private void setScannerDriverAPI() {
		// Each call creates a fresh EZTwainAPIClass, so settings made through the previous wrapper
		// object are not carried over.
		scannerDriverAPI = new EZTwainAPIClass();
	}
	
	/**
	 * destroy.
	 */
	private void destroy() {
		// Publishes scanningDone=false and stopScan=true for the user, stops the driver and the
		// upload pool, then unloads and closes the source manager and finally the source. The
		// teardown of the manager sits in finally so it is tried even when shutdown throws.
		logger.info("Inside destroy");
		scanningDone = false;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		if (!stopScan) {
			logger.info("Setting state of scanner to stop before destroy");
			stopScan = true;
			scannerStatusMap.put(scannerProperty.getUser(), stopScan);
		}
		try {
			scannerDriverAPI.shutdown();
			// ThreadPoolExecutor.shutdown lets queued uploads finish but refuses new tasks;
			// processScannedImage builds a new pool when it finds this one shut down.
			uploadThreadPool.shutdown();
		} catch (Exception exception) {
			logger.error("Scanner driver could not be shutdown" + exception);
		} finally {
			try {
				boolean sourceMgrUnloaded = scannerDriverAPI.unloadSourceManager();
				String scannerIndexString = scannerProperty.getScannerIndex();
				// The scanner index property is parsed as an int, defaulting to 0 when null or
				// empty; a non-numeric value throws and is caught below.
				int scannerIndex = null != scannerIndexString && !scannerIndexString.isEmpty() ? Integer.parseInt(scannerIndexString) : 0;
				boolean sourceMgrClosed = scannerDriverAPI.closeSourceManager(scannerIndex);
				// The source itself is closed only when both closing and unloading the manager
				// reported success.
				if (!sourceMgrClosed) {
					logger.error("Source Manager could not be closed");
					return;
				}
				if (!sourceMgrUnloaded) {
					logger.error("Source Manager could not be unloaded");
					return;
				}
				scannerDriverAPI.closeSource();
			} catch (Exception e) {
				logger.error("Unable to close sources" + e);
			}
		}
	}

	/**
	 * getLoadedScannerList.
	 * 
	 * @return List<String>
	 */
	public List<String> getLoadedScannerList() {
		// Lists the TWAIN sources by calling TWAIN_NextSourceName until it returns null or an
		// empty string; the list starts with capacity 1 but grows as needed.
		List<String> scannerName = new ArrayList<String>(1);
		boolean isTwainAvailable = ezTwainInstance.TWAIN_IsAvailable();
		if (isTwainAvailable) {
			logger.info("Twain is available");
			boolean sourceManagerLoaded = ezTwainInstance.TWAIN_LoadSourceManager();
			if (!sourceManagerLoaded) {
				logger.error("Source Manager could not be loaded");
			} else {
				boolean sourceMgrOpened = ezTwainInstance.TWAIN_OpenSourceManager(0);
				if (!sourceMgrOpened) {
					logger.error("Source Manager could not be opened");
				} else {
					boolean hasList = ezTwainInstance.TWAIN_GetSourceList();
					if (hasList) {
						String nextScannerName = null;
						nextScannerName = ezTwainInstance.TWAIN_NextSourceName();
						while (null != nextScannerName && !nextScannerName.isEmpty()) {
							scannerName.add(nextScannerName);
							logger.info("Available ScannerName  " + nextScannerName);
							nextScannerName = ezTwainInstance.TWAIN_NextSourceName();
						}
					} else {
						logger.error("No Scanner Found For Scanning");
					}
				}
			}
		} else {
			logger.error("No Twain is available for scanning");
		}
		// The manager is closed and unloaded on every path, including when TWAIN is unavailable or
		// no list was returned.
		ezTwainInstance.TWAIN_CloseSourceManager(0);
		ezTwainInstance.TWAIN_UnloadSourceManager();
		return scannerName;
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
	 * setStartScan.
	 * 
	 * @param scanAction
	 *            String
	 */
	public void setStartScan(final String scanAction) {
		// Runs the whole acquisition synchronously on the calling thread, since startScanning
		// returns only after the loop and the upload wait end. Every case clears scanningDone and
		// stopScan in the per-user maps before scanning so pollers see a fresh job.
		switch (ScanAction.valueOf(scanAction)) {

		case START:
			// START always gets a new pool and resets the page counters, so file indices restart
			// at 1.
			initialiseUploadThreadPool();
			imageCount = 0;
			actualImageCount = 0;
			numberOfDeletedImages = 0;
			scanningDone = false;
			scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
			stopScan = false;
			scannerStatusMap.put(scannerProperty.getUser(), stopScan);
			startScanning(ScanAction.START);
			break;

		case RESCAN:
			// RESCAN and INSERT keep an existing pool and counters, creating a pool only when none
			// was made yet.
			if (null == uploadThreadPool) {
				initialiseUploadThreadPool();
			}
			scanningDone = false;
			scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
			stopScan = false;
			scannerStatusMap.put(scannerProperty.getUser(), stopScan);
			startScanning(ScanAction.RESCAN);
			break;

		case INSERT:
			if (null == uploadThreadPool) {
				initialiseUploadThreadPool();
			}
			insertIndex = 1;
			scanningDone = false;
			scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
			stopScan = false;
			scannerStatusMap.put(scannerProperty.getUser(), stopScan);
			startScanning(ScanAction.INSERT);
			break;

		// RESUME keeps counters and folder, and startScanning sends it through the START loop, so
		// file indices continue from actualImageCount.
		case RESUME:
			scanningDone = false;
			scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
			stopScan = false;
			scannerStatusMap.put(scannerProperty.getUser(), stopScan);
			startScanning(ScanAction.RESUME);
			break;

		default:
			break;
		}
	}

	/**
	 * setStopScan.
	 * 
	 * @param userInfo
	 *            UserInfo
	 */
	public void setStopScan(UserInfo userInfo) {
		// Only the volatile flag is set; the acquisition loops read it after each page, so the
		// page being acquired still completes.
		stopScan = true;
	}

	/**
	 * finishedScanning.
	 * 
	 * @param userInfo
	 *            UserInfo
	 * @return boolean
	 */
	public boolean finishedScanning(UserInfo userInfo) {
		// Resets all counters and insertIndex, signals stop, deletes the job folder and returns
		// true on every path.
		imageCount = 0;
		actualImageCount = 0;
		numberOfDeletedImages = 0;
		insertIndex = 1;
		stopScan = true;
		scanningDone = false;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		StringBuffer directoryName = getDirectoryName();
		File file = new File(directoryName.toString());
		if (file.exists()) {
			deleteDirAndContent(file);
		}
		return true;
	}

	/**
	 * startScanning.
	 * 
	 * @param scanAction
	 *            ScanAction
	 */
	private void startScanning(final ScanAction scanAction) {
		try {
			// Only START builds a new folder name from the user and the current time through
			// StringUtil.concatenate; other actions keep writing into the previous job's folder.
			directoryName = scanAction.equals(ScanAction.START) ? StringUtil.concatenate(scannerProperty.getUser(), String.valueOf(System.currentTimeMillis())) : directoryName;
			StringBuffer directoryPath = getDirectoryName();
			File directory = new File(directoryPath.toString());
			
			// Only START clears an existing folder; the other actions add to the pages already
			// there.
			if (directory.exists() && scanAction.equals(ScanAction.START)) {
				deleteDirAndContent(directory);
			}

			// mkdirs returns false when the folder already exists, the usual case for RESCAN,
			// INSERT and RESUME, so the result is only logged.
			boolean status = directory.mkdirs();
			logger.info("Direction creation" + status);
			StringBuffer folderLocation = new StringBuffer(directory.getAbsolutePath());
			String scannerIndexString = scannerProperty.getScannerIndex();
			int scannerIndex = null != scannerIndexString && !scannerIndexString.isEmpty() ? Integer.parseInt(scannerIndexString) : 0;
			// Reopens the source without teardown so it stays open for the capability calls and
			// acquisition below.
			boolean onSelectSource = initializeScanner(false);
			
			if (!onSelectSource) {
				logger.error("Twain is not available");
			} else {
				try {
					// Each capability below falls back to a default when its property is null or
					// empty; a non-numeric value throws NumberFormatException, which the catch
					// further down logs, ending the attempt before any page is acquired.
					if (scannerProperty.getCurrentPixelType() != null && scannerProperty.getCurrentPixelType().length() > 0) {
						scannerDriverAPI.setCurrentPixelType(Integer.parseInt(scannerProperty.getCurrentPixelType()));
					}else {
						scannerDriverAPI.setCurrentPixelType(ScannerDriverAPI.BW);
					}
					
					if (scannerProperty.getDpi() != null && scannerProperty.getDpi().length() > 0) {
						// The unit is fixed before the resolution because the driver reads the
						// resolution value in the current unit.
						scannerDriverAPI.setUnits(0);
						boolean resolutionSet = scannerDriverAPI.setResolution(Double.parseDouble(scannerProperty.getDpi().toString()));
						if (resolutionSet) {
							logger.info("Resolution successfully set @ " + scannerProperty.getDpi());
						}
					}
					
					if(scannerProperty.getColor() != null && scannerProperty.getColor().length() > 0)
					{
						// The color property drives both the TIFF compression and the pixel type,
						// compression being chosen first from the same value.
						Integer pixelType = Integer.parseInt(scannerProperty.getColor().toString());
						boolean isCompressionSet = setTiffCompression(pixelType);
						logger.info(" Tiff compression set status: " + isCompressionSet + " for color: " + scannerProperty.getColor());				
												
						boolean colorSet = scannerDriverAPI.setPixelType(pixelType);
						if (colorSet) {
							logger.info("Color successfully set @ " + scannerProperty.getColor());
						}
					}
					
					if (scannerProperty.getPaper_size() != null && scannerProperty.getPaper_size().length() > 0) {
						boolean valueSet = scannerDriverAPI.setPaperSize(Integer.parseInt(scannerProperty.getPaper_size().toString()));
						if (valueSet) {
							logger.info("Paper Size set @ " + scannerProperty.getPaper_size());
						}
					}
					
					if (scannerProperty.getBitDepth() != null && scannerProperty.getBitDepth().length() > 0) {
						scannerDriverAPI.setBitDepth(Integer.parseInt(scannerProperty.getBitDepth().toString()));
					}else {
						scannerDriverAPI.setBitDepth(1);
					}
					if (scannerProperty.getMultiTransfer() != null && scannerProperty.getMultiTransfer().length() > 0) {
						scannerDriverAPI.setMultiTransfer(Boolean.parseBoolean(scannerProperty.getMultiTransfer().toString()));
					}else {
						scannerDriverAPI.setMultiTransfer(true);
					}
					
					if (scannerProperty.getHideUi() != null && scannerProperty.getHideUi().length() > 0) {
						scannerDriverAPI.setHideUI(Boolean.parseBoolean(scannerProperty.getHideUi().toString()));
					}else {
						scannerDriverAPI.setHideUI(true);
					}
					
					if (scannerProperty.getSelectFeeder() != null && scannerProperty.getSelectFeeder().length() > 0) {
						scannerDriverAPI.selectFeeder(Boolean.parseBoolean(scannerProperty.getSelectFeeder().toString()));
					}else {
						scannerDriverAPI.selectFeeder(true);
					}
					// For names containing PAPERSTREAM_SCANNER the action decides auto-scan; for
					// RESUME and INSERT nothing is set in this branch.
					if(selectedScannerName.contains(PAPERSTREAM_SCANNER))
					{	
						if (scanAction.equals(ScanAction.START)) {
							scannerDriverAPI.setAutoScan(true);
						} else if (scanAction.equals(ScanAction.RESCAN)) {
							scannerDriverAPI.setAutoScan(false);
						}
					}
					else{
						if (scannerProperty.getAutoScan() != null && scannerProperty.getAutoScan().length() > 0) {
							scannerDriverAPI.setAutoScan(Boolean.parseBoolean(scannerProperty.getAutoScan().toString()));
						}else{
							scannerDriverAPI.setAutoScan(false);
						}
					}
					
					// Applied after the branch above, so INSERT runs with auto-scan on whatever
					// the scanner or property says.
					if (scanAction.equals(ScanAction.INSERT)) {
						scannerDriverAPI.setAutoScan(true);
					}
					
					if(scannerProperty.getEnableDuplex() != null && scannerProperty.getEnableDuplex().length() > 0)
					{
						scannerDriverAPI.enableDuplex(Boolean.parseBoolean(scannerProperty.getEnableDuplex().toString()));
					}else
					{
						scannerDriverAPI.enableDuplex(true);
					}
					
					// Blank-page removal is on only when the property parses to exactly 1.
					boolean blankPageModeValue = false;
					if (scannerProperty.getBlankPageMode() != null && scannerProperty.getBlankPageMode().length() > 0) {
						if(Integer.parseInt(scannerProperty.getBlankPageMode().toString()) == 1){
							blankPageModeValue = true;
						}
					}
					
					double blankPageThresholdValue = 0.02;
					if (scannerProperty.getBlankPageThreshold() != null && scannerProperty.getBlankPageThreshold().length() > 0) {
						blankPageThresholdValue = Double.parseDouble(scannerProperty.getBlankPageThreshold().toString());
					}
					
					int backPageRotCount = 0;
					if(scannerProperty.getBackPageRotationMultiple() != null && scannerProperty.getBackPageRotationMultiple().length() > 0 )
					{
						// Degrees become quarter turns by integer division: 270 gives 3, 180 gives
						// 2 and 100 gives 1.
						backPageRotCount = Integer.parseInt(scannerProperty.getBackPageRotationMultiple()) / 90;							
					}		
					
					int frontPageRotCount = 0;
					if(scannerProperty.getFrontPageRotationMultiple() != null && scannerProperty.getFrontPageRotationMultiple().length() > 0 )
					{
						frontPageRotCount = Integer.parseInt(scannerProperty.getFrontPageRotationMultiple()) / 90;
					}
					
					if(scannerProperty.getMultifeedDetection() != null && scannerProperty.getMultifeedDetection().length() > 0 )
					{
						// Multifeed detection is set only when the property is present; 2.0
						// requires both a true property and a matching scanner name, otherwise 0.0
						// is written.
						boolean isSupportedScanner = selectedScannerName.contains(PAPERSTREAM_SCANNER) || selectedScannerName.contains(FUJITSU_SCANNER);
						// 32817 is the feed error (multifeed) policy capability.
						if(Boolean.parseBoolean(scannerProperty.getMultifeedDetection()) && isSupportedScanner )
						{
							scannerDriverAPI.setCapability(32817, 2.0);
						}else
						{
							scannerDriverAPI.setCapability(32817, 0.0);
						}
					}
					
					boolean imgSourceEnabled = scannerDriverAPI.enableSource(scannerIndex);
					if (imgSourceEnabled) {
						scannerDriverAPI.getHideUI();

						/**
						 * Start of Scanning/ Uploading Actual images to the server.
						 */
						int maxScanCount = -1;
						try {
							// A missing or non-numeric max count leaves -1, and the loops treat
							// any negative value as no limit because they check maxScanCount >= 0.
							maxScanCount = Integer.parseInt(scannerProperty.getMaxCount());
						} catch (Exception e) {
							logger.info("The number of images that can be uploaded(or scanned) has not been properly specified.");
						}
						scannerDriverAPI.setXferMech(ScannerDriverAPI.XFERMECH_MEMORY);
						scannerDriverAPI.setXferCount(0);
						// When upload is unavailable the loops still acquire pages but never pass
						// them to processScannedImage.
						boolean uploadEnabled = scannerDriverAPI.UPLOAD_IsAvailable();
						// Counters are cleared per call, because checkUploadingComplete compares
						// imageScanCount with the two upload counters of this run only.
						imageScanCount = 0;
						totalUploadedImages = 0;
						totalUploadedJpgImages = 0;
						logger.info("scanAction:"+scanAction.name());
						// INSERT and RESCAN have their own routines; START and RESUME both fall
						// through to the full scanning loop.
						if (scanAction.name().equalsIgnoreCase(ScanAction.INSERT.name())) {
							startInserting(blankPageModeValue, blankPageThresholdValue, backPageRotCount, frontPageRotCount, maxScanCount, uploadEnabled, folderLocation);
						} else if (scanAction.name().equalsIgnoreCase(ScanAction.RESCAN.name())) {
							rescanSelectedPage(uploadEnabled, folderLocation);
						} else {
							startScanning(blankPageModeValue, blankPageThresholdValue, backPageRotCount, frontPageRotCount, maxScanCount, uploadEnabled, folderLocation);
						}
					} else {
						logger.error("Image Source could not be enabled");
						// The finally block below also calls destroy, so teardown runs twice on
						// this path.
						destroy();
					}
				} catch (Exception exception) {
					logger.error("Exception occured while scanning: " + exception);
					// The driver's last error code is logged to explain the exception.
					int error_code = scannerDriverAPI.lastErrorCode();
					logger.error("Error Code: " + error_code);
				}
			}

		} catch (Exception exception) {
			logger.error("Error" + exception);
		} finally {
			logger.info("End Time: " + System.currentTimeMillis());

			scanningInProgress = false;

			// With server saving the upload status is marked true at the end of the call, even
			// when scanning failed.
			if (TRUE.equals(scannerProperty.getSaveOnServerFlag())) {
				scanningUploadStatusMap.put(scannerProperty.getUser(), true);
			}
			// Closing the driver here means each scanning call reopens the source from scratch.
			destroy();
		}
	}

	/**
	 * Picks TIFF compression by pixel type: BW gets CCITT fax group 4, every other type, including
	 * unrecognised values, gets JPEG compression; a null type returns false without calling the
	 * driver.
	 */
	private boolean setTiffCompression(Integer pixelType) {
		boolean isCompressionSet = false;
		if(null != pixelType){
			switch(pixelType)
			{
				case ScannerDriverAPI.BW:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.BW, ScannerDriverAPI.TIFF_COMP_CCITTFAX4);
					logger.info(" BW Setting compression: TIFF_COMP_CCITTFAX4");
					break;
				case ScannerDriverAPI.GRAY:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.GRAY, ScannerDriverAPI.TIFF_COMP_JPEG);
					logger.info(" GRAY Setting compression: TIFF_COMP_JPEG");
					break;
				case ScannerDriverAPI.RGB:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.RGB, ScannerDriverAPI.TIFF_COMP_JPEG);
					logger.info(" RGB Setting compression: TIFF_COMP_JPEG");
					break;
				case ScannerDriverAPI.PALETTE:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.PALETTE, ScannerDriverAPI.TIFF_COMP_JPEG);
					logger.info(" PALETTE Setting compression: TIFF_COMP_JPEG");
					break;				
				case ScannerDriverAPI.CMY:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.CMY, ScannerDriverAPI.TIFF_COMP_JPEG);	
					logger.info(" CMY Setting compression: TIFF_COMP_JPEG");
					break;				
				case ScannerDriverAPI.CMYK:
					isCompressionSet = scannerDriverAPI.setTiffCompression(ScannerDriverAPI.CMYK, ScannerDriverAPI.TIFF_COMP_JPEG);
					logger.info(" CMYK Setting compression: TIFF_COMP_JPEG");
					break;				
				default:			
					isCompressionSet  = scannerDriverAPI.setTiffCompression(pixelType.intValue(), ScannerDriverAPI.TIFF_COMP_JPEG);
					logger.info("Setting compression: TIFF_COMP_JPEG");
				}							
		}
		return isCompressionSet;
	}

	/**
	 * Scans pages to be inserted after an existing page, naming each one as the property image
	 * name plus a three-digit insertIndex. The loop ends when the driver reports scanning done,
	 * stopScan is set or the page limit is reached, then waits for uploads.
	 */
	private void startInserting(boolean blankPageModeValue, double blankPageThresholdValue, int backPageRotCount,
			int frontPageRotCount, int maxScanCount, boolean uploadEnabled, StringBuffer folderLocation) {
		logger.info("Inside Insert");
		boolean scanExtraPage = false;
		logger.info("Start Time: " + System.currentTimeMillis());
		stopScan = false;
		scannerStatusMap.put(scannerProperty.getUser(), stopScan);
		scanningUploadStatusMap.put(scannerProperty.getUser(), false);
		scanningDone = false;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		do {
			System.gc();
			// Deleted pages raise the limit; reaching it sets stopScan and resets insertIndex,
			// which ends the loop after this pass.
			if (maxScanCount >= 0 && actualImageCount >= maxScanCount+numberOfDeletedImages) {
				stopScan = true;
				scanExtraPage = false;
				insertIndex = 1;
			} else {
				logger.info("Acquiring Image");
				int imageDib = scannerDriverAPI.acquire(0);
				if (!lastErrorCode.equals("")) {
					lastErrorCode = "";
				}
				
				if (scannerDriverAPI.duplexEnabledStatus() && !scanExtraPage) {
					scanExtraPage = true;
				} else {
					scanExtraPage = false;
				}

				logger.info("Image acquired with DIB:" + imageDib);
				if (imageDib != 0) {
					// imageCount counts every acquired DIB, blanks included, so duplex parity
					// follows the physical sides.
					imageCount++;
					// With duplex on, even pages since scanningResumeCount are back sides and get
					// the back rotation, the rest the front rotation.
					if (scannerDriverAPI.duplexEnabledStatus() && (imageCount-scanningResumeCount) % 2 == 0) {
						boolean isImageRotated = scannerDriverAPI.DIB_InPlaceRotate90(imageDib, backPageRotCount);
						if (isImageRotated) {
							logger.info("Image" + imageCount + " auto rotated by " + (backPageRotCount * 90) + " degrees");
						}
					} else {
						boolean isImageRotated = scannerDriverAPI.DIB_InPlaceRotate90(imageDib, frontPageRotCount);
						if (isImageRotated) {
							logger.info("Image" + imageCount + " auto rotated by " + (frontPageRotCount * 90) + " degrees");
						}
					}

					if (blankPageModeValue && scannerDriverAPI.DIB_IsBlank(imageDib, blankPageThresholdValue)) {
						// A blank page is freed here and never reaches processScannedImage, so it
						// neither gets a file nor raises imageScanCount.
						scannerDriverAPI.DIB_Free(imageDib);
						logger.info("Ignoring Blank Page");
					} else {
						if (uploadEnabled) {
							boolean isAdded = scannerDriverAPI.UPLOAD_AddFormField(WEB_SCANNED_DIRECTORY, scannerProperty.getFolderName());
							if (isAdded) {
								logger.info("Folder name added is :" + scannerProperty.getFolderName());
							}
							actualImageCount++;
							// The INSERT name is built from insertIndex, so with image name P the
							// first two kept pages become P001 and P002.
							processScannedImage(imageDib, 0, scannerProperty.getFolderName(), ScanAction.INSERT, scannerProperty.getImageName(), 0, insertIndex, folderLocation);
							insertIndex = insertIndex + 1;
							imageScanCount = imageScanCount + 1;
							logger.info("imageScanCount:" + imageScanCount);
						}

					}
				}
			}
			logger.info("State of stop scan is: "+stopScan);
		} while (!scannerDriverAPI.scanningDone()&& !stopScan);
		// Marked done before the wait, so pollers can see scanning finished while uploads are
		// still running.
		scanningDone = true;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		checkUploadingComplete(ScanAction.INSERT.name());
		logger.info("Total Images  inserted : " + insertIndex + "  imageScanCount   totalUploadedImages  " + totalUploadedImages
				+ "  totalUploadedJpgImages  " + totalUploadedJpgImages);
		logger.info("last  Total Images  inserted : " + insertIndex);
	}
	
	/**
	 * Acquires pages for START and RESUME, naming each by actualImageCount, until the driver
	 * reports done, the limit is hit or a stop request ends it. With duplex on, scanExtraPage
	 * keeps the loop alive for one more pass when stopScan is set after the check following an
	 * acquire.
	 */
	private void startScanning(boolean blankPageModeValue, double blankPageThresholdValue, int backPageRotCount,
			int frontPageRotCount, int maxScanCount, boolean uploadEnabled, StringBuffer folderLocation) {
		logger.info("Inside Start");
		boolean scanExtraPage = scannerDriverAPI.duplexEnabledStatus();		
		logger.info("Start Time: " + System.currentTimeMillis());
		stopScan = false;
		scannerStatusMap.put(scannerProperty.getUser(), stopScan);
		scanningDone = false;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		scanningUploadStatusMap.put(scannerProperty.getUser(), false);
		do {
			System.gc();
			// Reaching the limit also clears scanExtraPage, so the loop ends without that extra
			// pass.
			if (maxScanCount >= 0 && actualImageCount >= maxScanCount+numberOfDeletedImages) {
				stopScan = true;
				scanExtraPage = false;
			} else {
				logger.info("Acquiring Image");			
				int imageDib = scannerDriverAPI.acquire(0);
				if (!lastErrorCode.equals("")) {
					lastErrorCode = "";
				}
				
				// If stop was requested by the time this check runs, the pending extra pass is
				// cancelled; a request arriving later still allows one more acquire before the
				// loop condition ends it.
				if(stopScan && scanExtraPage){
					scanExtraPage = false;
				}
				
				logger.info("Image acquired with DIB:" + imageDib);
				if (imageDib != 0) {
					imageCount++;
					if (scannerDriverAPI.duplexEnabledStatus() && (imageCount-scanningResumeCount) % 2 == 0) {
						boolean isImageRotated = scannerDriverAPI.DIB_InPlaceRotate90(imageDib, backPageRotCount);
						if (isImageRotated) {
							logger.info("Image" + imageCount + " auto rotated by " + (backPageRotCount * 90) + " degrees");
						}
					} else {
						boolean isImageRotated = scannerDriverAPI.DIB_InPlaceRotate90(imageDib, frontPageRotCount);
						if (isImageRotated) {
							logger.info("Image" + imageCount + " auto rotated by " + (frontPageRotCount * 90) + " degrees");
						}
					}

					if (blankPageModeValue && scannerDriverAPI.DIB_IsBlank(imageDib, blankPageThresholdValue)) {
						scannerDriverAPI.DIB_Free(imageDib);
						logger.info("Ignoring Blank Page");
					} else {
						if (uploadEnabled) {
							boolean isAdded = scannerDriverAPI.UPLOAD_AddFormField(WEB_SCANNED_DIRECTORY, scannerProperty.getFolderName());
							if (isAdded) {
								logger.info("Folder name added is :" + scannerProperty.getFolderName());
							}
							actualImageCount = actualImageCount + 1;
							// actualImageCount was just incremented, so the first kept page gets
							// index 1 and the file name Image0000001.
							processScannedImage(imageDib, 0, scannerProperty.getFolderName(), ScanAction.START, null, 0, actualImageCount, folderLocation);
							imageScanCount = imageScanCount + 1;
							logger.info("actualImageCount:" + imageScanCount);
						}
					}
				}
			}
			logger.info("State of stop scan is: "+stopScan);
		} while (!scannerDriverAPI.scanningDone() && (!stopScan || scanExtraPage));
		logger.info("Total Image(including blank page) scanned : " + imagesTillNow);
		scanningDone = true;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		checkUploadingComplete(ScanAction.START.name());

	}

	/**
	 * Acquires one page to replace the page named by the property image name; there is no loop.
	 * scanningDone and the upload wait happen only when upload is available and a DIB came back,
	 * otherwise scanningDone stays false.
	 */
	private void rescanSelectedPage(boolean uploadEnabled, StringBuffer folderLocation) {
		logger.info("Inside Rescan");
		// Publishes the current stopScan, which setStartScan has just set to false.
		scannerStatusMap.put(scannerProperty.getUser(), stopScan);
		scanningUploadStatusMap.put(scannerProperty.getUser(), false);
		scanningDone = false;
		scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
		logger.info("Acquiring Image");
		int imageDib = scannerDriverAPI.acquire(0);
		if (!lastErrorCode.equals("")) {
			lastErrorCode = "";
		}
		if (uploadEnabled) {
			boolean isAdded = scannerDriverAPI.UPLOAD_AddFormField(WEB_SCANNED_DIRECTORY, scannerProperty.getFolderName());
			if (isAdded) {
				logger.info("Folder name added is :" + scannerProperty.getFolderName());
			}
			if (imageDib != 0) {
				processScannedImage(imageDib, 0, scannerProperty.getFolderName(), ScanAction.RESCAN, scannerProperty.getImageName(), 0, 0, folderLocation);
				imageScanCount = imageScanCount + 1;
				scanningDone = true;
				scanningDoneMap.put(scannerProperty.getUser(), scanningDone);
				checkUploadingComplete(ScanAction.RESCAN.name());
			}
		}
	}

	/**
	 * Builds the upload address and file name for one page, converts the DIB to TIFF bytes
	 * (freeing the DIB), and queues a TIFF upload plus, unless saving locally, a JPEG task that
	 * converts those TIFF bytes itself.
	 */
	private void processScannedImage(int hdib, int indexForCount, final String folderName,final ScanAction scanAction, String imageName, int imgCount, 
			int imageNameIndex, StringBuffer folderLocation) {

		URL codeBase = null;
		try {
			codeBase = new URL(scannerProperty.getUploadServerURL());

		} catch (MalformedURLException e) {
			logger.error("Exception " + e);
		}
		// The address is the configured base with upload? and the folder query appended, so later
		// tasks only add the file name and flag.
		StringBuffer uploadURL = new StringBuffer(codeBase.toString()).append("upload?");
		uploadURL.append(WEB_SCANNED_DIRECTORY).append(EQUALS).append(folderName);
		String fileName = EMPTY_STRING;

		// File names by action: START uses Image plus a 7-digit index, RESCAN reuses the given
		// name so the old page is overwritten, and INSERT appends a 3-digit index.
		if (scanAction.name().equalsIgnoreCase(ScanAction.START.name())) {
			fileName = IMAGE_CONSTANT + reIndexImageName(imageNameIndex, LENGTH_OF_INDEX);
		} else if (scanAction.name().equalsIgnoreCase(ScanAction.RESCAN.name())) {
			fileName = imageName;
		} else if (scanAction.name().equalsIgnoreCase(ScanAction.RESUME.name())) {
			fileName = IMAGE_CONSTANT + reIndexImageName(imgCount + imageNameIndex, LENGTH_OF_INDEX);
		} else if (scanAction.name().equalsIgnoreCase(ScanAction.INSERT.name())) {
			fileName = imageName + reIndexImageName(imageNameIndex, LENGTH_OF_INSER_INDEX);
		}
		int colorType = 0;
		if(scannerProperty.getColor() != null && scannerProperty.getColor().length() > 0)
		{
			colorType = Integer.parseInt(scannerProperty.getColor().toString());
		}
		// Any color value other than BW counts as color; getByteArrayFromDib writes JPEG for color
		// and PNG for BW.
		boolean iscolorImage = ((colorType == ScannerDriverAPI.BW)? false : true);
		// Local save means the flag equals FALSE ignoring case; then the driver writes the display
		// files directly and no JPEG task is queued.
		boolean isLocalSave = FALSE.equalsIgnoreCase(scannerProperty.getSaveOnServerFlag());
		byte[] imageTiffByteArray = getByteArrayFromDib(hdib, isLocalSave, iscolorImage, folderLocation, fileName);
		if (null != imageTiffByteArray && imageTiffByteArray.length > 0) {
			
			WebScannerImageUploader webScannerImageUploaderTiff = null;			
			WebScannerImageUploader webScannerImageUploaderJpg = null;
			
			webScannerImageUploaderTiff = new WebScannerImageUploader(uploadURL.toString(), fileName, ScannerDriverAPI.FF_TIFF, imageTiffByteArray);
			
			if(!isLocalSave){
				if(FALSE.equalsIgnoreCase(scannerProperty.getSaveOnServerFlag()))
				{
					uploadURL = new StringBuffer(folderLocation);
				}
				webScannerImageUploaderJpg = new WebScannerImageUploader(uploadURL.toString(), fileName, ScannerDriverAPI.FF_JFIF, imageTiffByteArray);					
			}

			try {
				// destroy shuts the pool at the end of each scanning call, so a shut pool is
				// replaced here instead of letting execute reject the task.
				if (uploadThreadPool.isShutdown()) {
					uploadThreadPool = new TelrinexWebScannerThreadPool();
				}
				
				if(null != webScannerImageUploaderTiff)
					uploadThreadPool.addTask(webScannerImageUploaderTiff);					
				           		
				if(null != webScannerImageUploaderJpg)
					uploadThreadPool.addTask(webScannerImageUploaderJpg); 
			} catch (final Exception exception) {
				logger.error("Unable to start thread for: " + imageName + " ERROR: " + exception.getMessage());
			}
		} else {
			logger.error("imageByteArray is null");
		}
	}

	/**
	 * Writes the DIB as TIFF into native memory and copies it into a Java array; when saving
	 * locally it also writes the display image and thumbnail into folderLocation. The DIB is freed
	 * on every path, so callers must not use hdib after this returns.
	 */
	private byte[] getByteArrayFromDib(int hdib, boolean isLocalSave, boolean isColorImage, StringBuffer folderLocation,
			String fileName) {
		logger.info("Inside getByteArrayFromDib for file " + fileName + "  inside folder  " + folderLocation + "  with HDIB  " + hdib);
		byte[] imageByteArr = null;
		Pointer imagePointer = null;
		int maxMemmorySize = 214748364;
		int bufferSize;
		int thumbHdib = -1;
		if (hdib != 0) {

			try {
				int byteSize = scannerDriverAPI.DIB_Size(hdib);
				// A reported size of 0 falls back to the fixed maximum buffer in maxMemmorySize.
				if (byteSize == 0) {
					byteSize = maxMemmorySize;
				}
				imagePointer = new Memory(byteSize);
				bufferSize = scannerDriverAPI.DIB_WriteToBuffer(hdib, ScannerDriverAPI.FF_TIFF, imagePointer, byteSize);
				logger.info("Inside getByteArrayFromDib for file " + fileName + "  inside folder  " + folderLocation + "  bufferSize  "
						+ bufferSize + " byteSize " + byteSize);
				// When the driver needs more than was given, the buffer is rebuilt at twice the
				// needed size: given 1000 and needing 1500, the second buffer holds 3000 bytes.
				if (bufferSize > byteSize) {
					logger.info("Inside getByteArrayFromDib buffer size is greater than byte size for file " + fileName + "  inside folder  "
							+ folderLocation + "  bufferSize  " + bufferSize + " byteSize " + byteSize);
					((Memory) imagePointer).clear();
					imagePointer = new Memory(bufferSize * 2);
					bufferSize = scannerDriverAPI.DIB_WriteToBuffer(hdib, ScannerDriverAPI.FF_TIFF, imagePointer, bufferSize * 2);
				}
				logger.info("Inside getByteArrayFromDib for file " + fileName + "  inside folder  " + folderLocation + " final  bufferSize  "
						+ bufferSize + " byteSize " + byteSize);
				// Only the bytes the driver reported are copied; a result of 0 or less leaves
				// null, which processScannedImage treats as failure.
				if (bufferSize > 0)
					imageByteArr = imagePointer.getByteArray(0, bufferSize);

				if (isLocalSave) {
					String displayURL = folderLocation + File.separator + fileName + JPG_FILE_EXTENSION;
					String thumbURL = folderLocation + File.separator + fileName + THUMB_JPG_EXTENSION;
					// BW images are written as PNG data under the .jpg name; the thumbnail is a
					// separate 200 by 150 DIB from THUMBNAIL_IMAGE_WIDTH and
					// THUMBNAIL_IMAGE_HEIGHT.
					if (isColorImage) {
						scannerDriverAPI.DIB_writeToJpeg(hdib, displayURL);
						thumbHdib = scannerDriverAPI.DIB_thumbnail(hdib, THUMBNAIL_IMAGE_WIDTH,THUMBNAIL_IMAGE_HEIGHT);
						scannerDriverAPI.DIB_writeToJpeg(thumbHdib, thumbURL);
					} else {
						scannerDriverAPI.DIB_writeToPng(hdib, displayURL);
						thumbHdib = scannerDriverAPI.DIB_thumbnail(hdib, THUMBNAIL_IMAGE_WIDTH,THUMBNAIL_IMAGE_HEIGHT);
						scannerDriverAPI.DIB_writeToPng(thumbHdib, thumbURL);
					}

					// The local display copy counts as a finished JPEG here, because no JPEG
					// upload task is queued for local saves.
					totalUploadedJpgImages = totalUploadedJpgImages + 1;
				}
			} catch (final Exception exception) {
				logger.error("Exception :" + exception);
			} finally {
				((Memory) imagePointer).clear();
				imagePointer = null;
				if (isLocalSave) {
					// The thumbnail DIB is only created on the local-save path, so it is only
					// freed there.
					scannerDriverAPI.DIB_Free(thumbHdib);
					thumbHdib = 0;
				}
				scannerDriverAPI.DIB_Free(hdib);
				hdib = 0;
			}
		}
		return imageByteArr;
	}

	/**
	 * Left-pads the index with nameLength zeros and keeps the last nameLength characters: (12, 3)
	 * gives 00012 and then 012; an index wider than nameLength loses its leading digits, so (1234,
	 * 3) gives 234.
	 */
	private String reIndexImageName(int imageNameIndex, int nameLength) {
		StringBuffer imageIndexBuffer = new StringBuffer();
		for (int i = 0; i < nameLength; i++) {
			imageIndexBuffer.append(0);
		}
		imageIndexBuffer.append(imageNameIndex);
		String changedImageIndex = imageIndexBuffer.toString().substring((imageIndexBuffer.length()) - nameLength,
				imageIndexBuffer.length());
		return changedImageIndex;
	}

	/**
	 * Decodes the JPEG bytes, scales them to the exact given size without keeping the aspect
	 * ratio, draws them onto an RGB canvas over black and writes a JPEG file at thumbUrl. A read
	 * or write IOException sets uploadUsingJAI to FALSE and no thumbnail is written.
	 */
	private void uploadThumbnailImage(byte[] jpgImageArray, int thumbImageWidth, int thumbImageHeight, String thumbUrl) {
		ByteArrayInputStream in = new ByteArrayInputStream(jpgImageArray);
		try {
			final BufferedImage img = ImageIO.read(in);
			Image scaledImage = img.getScaledInstance(thumbImageWidth, thumbImageHeight, Image.SCALE_SMOOTH);
			final BufferedImage imageBuff = new BufferedImage(thumbImageWidth, thumbImageHeight, BufferedImage.TYPE_INT_RGB);
			imageBuff.getGraphics().drawImage(scaledImage,0, 0, new Color(0, 0, 0), null);
			ImageIO.write(imageBuff, "jpg", new File(thumbUrl));
		} catch (IOException ioException) {
			scannerProperty.setUploadUsingJAI(FALSE);
			logger.error("Not able to create thumbnail:  ERROR: " + ioException.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException ioException) {
				logger.error("Exception occured while closing input stream in resizeImageAsJPG method:  ERROR: " + ioException.getMessage());
			}
		}		
	}
	/**
	 * Converts a TIFF image to JPEG.
	 * 
	 * @param byteArray TIFF image bytes
	 * @return JPEG image bytes, or null if the conversion failed
	 */
	private byte[] getJPGConvertedByteArray(byte[] byteArray) {
		byte[] convertedByteArray = null;
		try {
			OutputStream outputStream = null;
			InputStream inputStream = null;
			SeekableStream skeabaleStream = null;
			if (null != byteArray && byteArray.length > 0) {
				try {
					inputStream = new ByteArrayInputStream(byteArray);
					ImageDecodeParam param = new TIFFDecodeParam();
					// The TIFF decoder needs random access; FileCacheSeekableStream provides it by
					// caching the byte stream in a temporary file.
					skeabaleStream = new  FileCacheSeekableStream(inputStream);
					TIFFImageDecoder imageDecoder = new TIFFImageDecoder(skeabaleStream, param);
					RenderedImage img = imageDecoder.decodeAsRenderedImage();
					outputStream = new ByteArrayOutputStream(byteArray.length);
					// The decoded TIFF is re-encoded as JPEG through ImageIO into a buffer sized
					// to the input length.
					ImageIO.write(img, JAI_ENCODE_FORMAT_JPEG, outputStream);
					convertedByteArray = ((ByteArrayOutputStream) outputStream).toByteArray();
				}  finally {
					if (null != outputStream) {
						outputStream.flush();
						outputStream.close();
					}
					if (null != inputStream) {
						inputStream.close();
					}
					if (null != skeabaleStream) {
						skeabaleStream.close();
					}
				}
			}
		} catch (Exception exception) {
			// Any failure sets uploadUsingJAI to FALSE and returns null, which the JPEG task
			// treats as a failed conversion.
			scannerProperty.setUploadUsingJAI(FALSE);
			logger.error("Exception in converting jpg image: " + exception.getMessage());
		}
		return convertedByteArray;
	}

	public Map<String, Boolean> getScannerStatusMap() {
		return scannerStatusMap;
	}

	/**
	 * @return the scanningDoneMap
	 */
	public Map<String, Boolean> getScanningDoneMap() {
		return scanningDoneMap;
	}

	/**
	 * @param scanningDoneStatus
	 *            the scanningDone to set
	 */
	public void setScanningDoneStatus(boolean scanningDoneStatus) {
		// Only the field changes; scanningDoneMap, which pollers read, keeps its old value.
		this.scanningDone = scanningDoneStatus;
	}

	public void setScannerStatusMap(Map<String, Boolean> scannerStatusMap) {
		this.scannerStatusMap = scannerStatusMap;
	}

	/**
	 * Lists the job folder sorted by name and builds one entry per _thumb.jpg file:
	 * Image0000002_thumb.jpg gives name Image0000002 and the display path Image0000002.jpg in the
	 * same folder, with backslashes turned into forward slashes. Zero-padded indices make the name
	 * sort follow scan order.
	 */
	public List<ScannedImages> getScannedImageList(UserInfo userInfo) {
		List<ScannedImages> scannedImageList = new ArrayList<ScannedImages>();
		try {
			StringBuffer directoryName = getDirectoryName();
			File directory = new File(directoryName.toString());
			if (directory.exists()) {
				String[] files = directory.list();
				Arrays.sort(files);
				if (files.length > 0) {
					for (String fileName : files) {
						if (fileName.contains(THUMB_JPG_EXTENSION)) {
							ScannedImages scannedImagesObj = new ScannedImages();
							StringBuffer fileNameWOE = new StringBuffer(fileName.substring(0, fileName.indexOf(THUMB_JPG_EXTENSION)));
							scannedImagesObj.setImageName(fileNameWOE.toString());
							StringBuffer thumbImagePath = new StringBuffer(directory.getAbsolutePath())
							.append(File.separatorChar).append(fileName);
							String thumbPath = thumbImagePath.toString().replace("\\", "/");
							scannedImagesObj.setThumbImagePath(thumbPath);
							StringBuffer jpgImagePath = new StringBuffer(directory.getAbsolutePath())
							.append(File.separatorChar).append(fileNameWOE).append(JPG_EXTENSION);
							String jpgPath = jpgImagePath.toString().replace("\\", "/");
							scannedImagesObj.setJpgImagePath(jpgPath);
							scannedImageList.add(scannedImagesObj);
						}
					}
				}
			}
		} catch (Exception exception) {
			// Failures yield the images collected so far.
		}
		return scannedImageList;
	}

	/**
	 * Sends the bytes as the raw request body with a multipart content type and the user's session
	 * id as a JSESSIONID cookie. Success means the response stream opened without an exception;
	 * the response body is never read.
	 */
	public boolean uploadImageToServer(String uploadURL, byte[] finalImageByteArr) {
		boolean isUploaded = false;
		URLConnection urlConn = null;
		DataInputStream dataInputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			URL url = new URL(uploadURL);
			urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("If-Modified-Since", "01 Jan 1970 00:00:00 GMT");
			urlConn.setRequestProperty("Content-Type", "multipart/form-data");
			urlConn.setRequestProperty("Cookie", "JSESSIONID=" + scannerProperty.getUserSessionID());
			dataOutputStream = new DataOutputStream(urlConn.getOutputStream());
			dataOutputStream.write(finalImageByteArr);
			dataInputStream = new DataInputStream(urlConn.getInputStream());
			isUploaded = true;
		} catch (Exception exception) {
			logger.error("Exception " + exception.getMessage());
		} finally {
			if (null != dataOutputStream) {
				try {
					dataOutputStream.flush();
					dataOutputStream.close();
					dataOutputStream = null;
				} catch (IOException exception) {
					logger.error("Exception " + exception.getMessage());
				}
			}

			if (null != dataInputStream) {
				try {
					dataInputStream.close();
					dataInputStream = null;
				} catch (IOException exception) {
					logger.error("Exception " + exception.getMessage());
				}
			}
		}
		return isUploaded;
	}
	
	/**
	 * @param uploadURL
	 * @param finalImageByteArray
	 * @param fileName
	 */
	private void uploadToLocalMachine(String uploadURL, byte[] finalImageByteArray, String fileName) {
		// Writes the bytes to uploadURL/fileName, treating uploadURL as a folder path; for a .jpg
		// name it also writes a thumbnail whose name replaces .jpg with _thumb.jpg, so
		// Image0000001.jpg gives Image0000001_thumb.jpg.
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			StringBuffer jpgUploadUrl = new StringBuffer(uploadURL);
			jpgUploadUrl.append(File.separator).append(fileName);
			fileOutputStream = new FileOutputStream(new File(jpgUploadUrl.toString()));
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(finalImageByteArray);
			logger.info("JPG URL  " + jpgUploadUrl.toString() + "   SIZE IS   " + finalImageByteArray.length);
			if (fileName.contains(JPG_FILE_EXTENSION)) {
				logger.info("Creating Thumbnail for: " + fileName);
				// replaceAll takes a regular expression, so the dot in JPG_FILE_EXTENSION matches
				// any character before jpg.
				String thumbnailImageName = fileName.replaceAll(JPG_FILE_EXTENSION, THUMB_JPG_EXTENSION);
				logger.info("Creating Thumbnail with name: " + thumbnailImageName);
				StringBuffer thumbUploadUrl = new StringBuffer(uploadURL);
				thumbUploadUrl.append(File.separator).append(thumbnailImageName);
				uploadThumbnailImage(finalImageByteArray, THUMBNAIL_IMAGE_WIDTH, THUMBNAIL_IMAGE_HEIGHT,thumbUploadUrl.toString());
				logger.info("THUMB  JPG URL  " + thumbUploadUrl.toString());
			}
			logger.info("File Uploaded");
		} catch (FileNotFoundException fileNotFoundException) {
			logger.error("The path created for uploading file doesnot exist." + fileNotFoundException);
		} catch (IOException ioException) {
			logger.error("Error occurred while writing bytes." + ioException);
		} finally {
			try {
				// The buffered stream is closed first so its pending bytes reach the file.
				bufferedOutputStream.close();
				fileOutputStream.close();
				
			} catch (IOException ioException) {
				logger.error("IO Exception occured while closing file output stream in uploadToLocalMachine method ");
			}
		}

	}

	/**
	 * @return the scanningUploadStatusMap
	 */
	public Map<String, Boolean> getScanningUploadStatusMap() {
		return scanningUploadStatusMap;
	}

	/**
	 * @param scanningUploadStatusMap
	 *            the scanningUploadStatusMap to set
	 */
	public void setScanningUploadStatusMap(Map<String, Boolean> scanningUploadStatusMap) {
		this.scanningUploadStatusMap = scanningUploadStatusMap;
	}

	/**
	 * Deletes only the direct entries and then the folder; a subfolder that still holds files
	 * stays, and File.delete then fails on the non-empty parent without an error.
	 */
	private static void deleteDirAndContent(File dir) {
		String[] files = dir.list();
		for (String temp : files) {
			File fileDelete = new File(dir, temp);
			fileDelete.delete();
		}
		dir.delete();
	}

	/**
	 * Compares canonical paths, so .. segments and links are resolved first; adding the separator
	 * keeps a sibling such as /a/bc from passing as inside /a/b, and the folder itself does not
	 * count as inside. An IOException yields false.
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			String basePath = directory.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException ioException) {
			return false;
		}
	}

	/**
	 * Builds a new buffer on every call from the base directory, the scanned-images directory and
	 * the current directoryName.
	 */
	private StringBuffer getDirectoryName() {
		StringBuffer directoryPath = new StringBuffer(WebScannerToolKitConstants.baseDirectory).append(File.separator).append(WebScannerToolKitConstants.scannedImagesDirectory).append(File.separator)
				.append(directoryName);
		return directoryPath;
	}

	/**
	 * This will reorder the pages . Drag image to it's drop position
	 * 
	 * @param reorderImage
	 * @return Boolean . true if operation successful
	 */
	public Boolean reorderImage(ReorderImage reorderImage) {
		// Renames the drop image to its name plus the DROPIMAGE appender, then the drag image to
		// the drop name plus the DRAGIMAGE appender. With drop Image0000003 and drag Image0000007
		// the results are Image0000003_2002 and Image0000003_2001, so the sorted list shows the
		// dragged page just before the drop target. If the first rename fails the drag image is
		// left alone.
		boolean isReorder = false;
		if (null != reorderImage) {
			UserInfo userInfo = reorderImage.getUserInfo();
			String dropImageName = reorderImage.getDropImageName();
			// Rename drop image
			String newDropImageName = dropImageName.concat(ImageRenameAppender.DROPIMAGE.getAppender());
			isReorder = renameImageAPI(userInfo, dropImageName, newDropImageName);
			if (isReorder) {
				logger.info("Drop Image :- " + dropImageName + "  rename to  " + newDropImageName);
				// Rename drag image
				String dragImageName = reorderImage.getDragImageName();
				String newDragImageName = dropImageName.concat(ImageRenameAppender.DRAGIMAGE.getAppender());
				isReorder = renameImageAPI(userInfo, dragImageName, newDragImageName);
				if (isReorder) {
					logger.info("Drag Image :- " + dragImageName + "  rename to  " + newDragImageName);
				}
			}
		}
		return isReorder;
	}
	
	/**
	 * This will rename the image after final rescan or 2nd insert if any .
	 * 
	 * @param imageInputDetails
	 * @return Boolean . true if operation successful
	 */
	public boolean renameImage(final ImageInputDetails imageInputDetails) {
		// RESCAN adds the RESCAN appender and INSERT the INSERTFINAL appender, so Image0000004
		// becomes Image0000004_3000 after a rescan; any other operation adds nothing and renames
		// the files to their own names.
		boolean isRenamed = false;
		if (null != imageInputDetails) {
			String imageNameAppender = EMPTY_STRING;
			if (imageInputDetails.getScanOperation().equals(ScanAction.RESCAN.toString())) {
				imageNameAppender = ImageRenameAppender.RESCAN.getAppender();
			} else if (imageInputDetails.getScanOperation().equals(ScanAction.INSERT.toString())) {
				imageNameAppender = ImageRenameAppender.INSERTFINAL.getAppender();
			}
			String imageName = imageInputDetails.getImageName();
			String newImageName = imageName.concat(imageNameAppender);
			isRenamed = renameImageAPI(imageInputDetails.getUserInfo(), imageInputDetails.getImageName(), newImageName);
		}
		return isRenamed;
	}

	/**
	 * This will rename the image .
	 * 
	 * @param userInfo
	 * @param imageName
	 * @param newImageName
	 * @return boolean . true if operation successful
	 */
	private boolean renameImageAPI(UserInfo userInfo, String imageName, String newImageName) {
		// Renames the .jpg display file and then the _thumb.jpg file inside the job folder, each
		// only when both paths stay inside it. A missing folder returns true; if the thumbnail
		// rename fails the display file keeps its new name.
		boolean result = true;
		StringBuffer directoryName = getDirectoryName();
		File directory = new File(directoryName.toString());
		if (directory.exists()) {
			// Rename Original JPG
			String originalFileName = new StringBuffer(directoryName).append(File.separator).append(imageName).append(JPG_EXTENSION)
					.toString();
			File originalFile = new File(originalFileName);
			String newFileName = new StringBuffer(directoryName).append(File.separator).append(newImageName).append(JPG_EXTENSION)
					.toString();
			File newFile = new File(newFileName);
			result = isInsideDirectory(directory, originalFile) && isInsideDirectory(directory, newFile) && originalFile.renameTo(newFile);
			if (result) {
				logger.info("Display image renamed.");
				// Rename Original _thumb.jpg
				originalFileName = new StringBuffer(directoryName).append(File.separator).append(imageName).append(THUMB_JPG_EXTENSION)
						.toString();
				originalFile = new File(originalFileName);
				newFileName = new StringBuffer(directoryName).append(File.separator).append(newImageName).append(THUMB_JPG_EXTENSION)
						.toString();
				newFile = new File(newFileName);
				result = isInsideDirectory(directory, originalFile) && isInsideDirectory(directory, newFile) && originalFile.renameTo(newFile);
				if (result) {
					logger.info("Thumbnail image renamed");
				}
			}
		}
		return result;
	}

	/**
	 * Both files are checked to be inside the job folder before either is rotated; the rotation is
	 * written over the files and then they are renamed to newImageName, so a failed rename leaves
	 * rotated files under the old name.
	 */
	public Boolean rotateImage(RotateImage rotateImage) {
		boolean result = false;
		UserInfo userInfo = rotateImage.getUserInfo();
		StringBuffer directoryName = getDirectoryName();
		File directory = new File(directoryName.toString());
		// Rotate Image
		String imageName = rotateImage.getImageName();
		String newImageName = rotateImage.getNewImageName();
		String clockWiseString = rotateImage.getClockWise();
		// Only the exact string TRUE means clockwise; any other value turns the image
		// anticlockwise, while a null value throws before the folder is checked.
		boolean isClockWise = clockWiseString.equals(TRUE) ? true : false; 
		if (directory.exists()) {
			String originalJPGFileName = new StringBuffer(directoryName).append("/").append(imageName).append(JPG_EXTENSION).toString();
			String originalThumbFileName = new StringBuffer(directoryName).append("/").append(imageName).append(THUMB_JPG_EXTENSION).toString();
			if (isInsideDirectory(directory, new File(originalJPGFileName)) && isInsideDirectory(directory, new File(originalThumbFileName))) {
				int degree = isClockWise ? 90 : -90;
				rotateImageAPI(originalJPGFileName, degree);
				logger.info("Display image rotated. Image Name :-  " + originalJPGFileName);
				rotateImageAPI(originalThumbFileName, degree);
				logger.info("Thumbnail image rotated . Image Name :-  " + originalThumbFileName);
				result = renameImageAPI(userInfo, imageName, newImageName);
			}
		}
		return result;
	}

	/**
	 * This will rotate the image by 90/-90 degree.
	 * 
	 * @param filename
	 *            full path of the image file
	 * @param degree
	 *            can be 90 or -90 depending upon whether to rotate clockwise or anticlockwise respectively.
	 */
	private void rotateImageAPI(String filename, int degree) {
		// Draws the image onto a canvas with width and height swapped, rotated about the canvas
		// centre and shifted to centre the old image: a 400 by 300 image gets a 300 by 400 canvas
		// and a shift of (-50, 50). The result is written as JPEG over the same file.
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(filename);
			BufferedImage oldImage = ImageIO.read(fileInputStream);
			BufferedImage newImage = new BufferedImage(oldImage.getHeight(), oldImage.getWidth(), oldImage.getType());
			Graphics2D graphics = (Graphics2D) newImage.getGraphics();
			graphics.rotate(Math.toRadians(degree), newImage.getWidth() / 2, newImage.getHeight() / 2);
			graphics.translate((newImage.getWidth() - oldImage.getWidth()) / 2, (newImage.getHeight() - oldImage.getHeight()) / 2);
			graphics.drawImage(oldImage, 0, 0, oldImage.getWidth(), oldImage.getHeight(), null);
			ImageIO.write(newImage, "JPG", new File(filename));
		} catch (FileNotFoundException fileNotFoundException) {
			logger.error("File Not Found exception occured while rotating Image  for file  " + filename);
		} catch (IOException ioException) {
			logger.error("IO exception occured while rotating Image  for file  " + filename);
		} finally {
			try {
				if (null != fileInputStream) {
					fileInputStream.close();
				}
			} catch (IOException ioException) {
				logger.error("IO exception occured while closing file input stream in rotating Image  for file  " + filename);
			}
		}
	}

	/**
	 * The Methods give the total number of images uploaded till now .
	 * 
	 * @return int
	 */
	public int getImageScanCount() {
		// Counts the pages passed to processScannedImage in the current scanning call, since
		// startScanning resets it to 0 before each loop.
		return imageScanCount;
	}

	/**
	 * Delete the User Folder to make memory space free for the next scan job.
	 * 
	 * @param userInfo
	 */
	public void removeUserScanFolder(UserInfo userInfo) {
		StringBuffer directoryName = getDirectoryName();
		File directory = new File(directoryName.toString());
		if (directory.exists()) {
			deleteDirAndContent(directory);
		}

	}

	private void bringScannerUIinFront() {
		StringBuffer directoryName = new StringBuffer(WebScannerToolKitConstants.baseDirectory).append("\\").append("scanneruienabler");
		// The executable is looked up in a scanneruienabler folder under the base directory, with
		// Windows separators.
		ProcessBuilder builder = new ProcessBuilder(directoryName + "\\ScannerUIEnabler.exe").redirectInput(ProcessBuilder.Redirect.INHERIT)
				.redirectOutput(ProcessBuilder.Redirect.INHERIT).redirectError(ProcessBuilder.Redirect.INHERIT);
		try {
			final Process process = builder.start();
			// Waiting happens on a separate thread so the caller is not blocked; because output is
			// inherited, the process input stream is empty and the read loop ends at once before
			// waitFor.
			new Thread(new Runnable() {
				@Override
				public void run() {
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					try {
						while (reader.readLine() != null) {

						}
						process.waitFor();
					} catch (Exception e) {
						logger.error("Exception occured in internal bringScannerUIinFront method . Exception is  " + e.getLocalizedMessage());
					}
				}
			}).start();
		} catch (Exception e) {
			logger.error("Exception occured in bringScannerUIinFront method . Exception is  " + e.getLocalizedMessage());
		}
	}

	/**
	 * The list of actions which can be performed on the scanner from UI.
	 * 
	 */
	public enum ScanAction {

		/**
		 * Action names are matched with valueOf, so callers must use these exact upper-case names;
		 * STOP, FINISH and SELECT_SOURCE have no case in setStartScan and do nothing there.
		 */
		START, STOP, FINISH, RESCAN, RESUME, SELECT_SOURCE, INITIALIZE, INSERT
	}

	/**
	 * The List of Appender used in changing the name of the image . When image rotated , this appender get changed .
	 * 
	 * 
	 */
	public enum ImageRenameAppender {

		/**
		 * Suffixes appended to image names on rename; the sorted listing in getScannedImageList
		 * orders files by these suffixes.
		 */
		ROTATECLOCKWISE("_1001"), ROTATEANTICLOCKWISE("_1002"), DRAGIMAGE("_2001"), DROPIMAGE("_2002"), RESCAN("_3000"), INSERTBASE("_4"), INSERTFINAL(
				"_4999");

		private String appender;

		ImageRenameAppender(String appender) {
			this.setAppender(appender);
		}

		public String getAppender() {
			return appender;
		}

		public void setAppender(String appender) {
			this.appender = appender;
		}
	}

	/**
	 * The Method get appender associated with action of rescan and insert.
	 * 
	 * @param scanAction
	 *            : String
	 * @return appender : String
	 */
	private String getRenameAppender(final String scanAction) {
		// Maps RESCAN to the RESCAN appender and INSERT to INSERTFINAL, returning an empty string
		// for other actions; an unknown name makes valueOf throw.
		String appender = EMPTY_STRING;
		switch (ScanAction.valueOf(scanAction)) {

		case RESCAN:
			appender = ImageRenameAppender.RESCAN.getAppender();
			break;

		case INSERT:
			appender = ImageRenameAppender.INSERTFINAL.getAppender();
			break;

		default:
			break;
		}
		return appender;
	}

	/**
	 * Delete Images from the User Folder
	 * 
	 * @param imageInputDetails
	 * @return true if all images were deleted
	 */
	public Boolean deleteImages(ImageInputDetails imageInputDetails) {
		// Deletes the display and thumbnail file of each listed image, stopping at the first
		// failure; images after that are skipped and false is returned. A missing folder or an
		// empty list also gives false.
		boolean result = true;
		StringBuffer directoryName = getDirectoryName();
		File directory = new File(directoryName.toString());
		if (directory.exists()) {
			List<String> images = imageInputDetails.getImageIdList();
			if (null != images && !images.isEmpty()) {
				for (String imageName : images) {
					if (result) {
						// Delete Original JPG
						String originalFileName = new StringBuffer(directoryName).append("/").append(imageName).append(JPG_EXTENSION)
								.toString();
						File originalFile = new File(originalFileName);
						result = result && isInsideDirectory(directory, originalFile) && originalFile.delete();
						if (result) {
							logger.info("Display image Deleted  " + originalFileName);
							// Delete Original _thumb.jpg
							originalFileName = new StringBuffer(directoryName).append("/").append(imageName).append(THUMB_JPG_EXTENSION)
									.toString();
							originalFile = new File(originalFileName);
							result = result && isInsideDirectory(directory, originalFile) && originalFile.delete();
							if (result) {
								logger.info("Thumbnail image Deleted " + originalFileName);
								// Only images with both files removed are counted; this count
								// widens the scan limit and lowers the file count expected by
								// checkAllImagePresent.
								numberOfDeletedImages++;
							}else{
								logger.error("Thumbnail image Nottt Deleted " + originalFileName);	
							}
						}else{
							logger.error("Display image Nottt Deleted  " + originalFileName);
						}
					}
				}
			} else {
				result = false;
				logger.error("No Images Exist in the Directory to delete images . Directory Name :-   " + directoryName.toString());
			}
		} else {
			result = false;
			logger.error("No Directory Exist to delete images . Directory Name :-   " + directoryName.toString());

		}
		return result;
	}

	/**
	 * Server saving returns true without looking at files; otherwise the folder must hold exactly
	 * two files, display and thumbnail, per kept page. With 5 kept pages and 1 deleted, 8 files
	 * are expected.
	 */
	public boolean checkAllImagePresent(final UserInfo userInfo) {
		boolean isAllPresent = false;
		if (TRUE.equalsIgnoreCase(scannerProperty.getSaveOnServerFlag())) {
			isAllPresent = true;
		} else {
			StringBuffer directoryName = getDirectoryName();
			File directory = new File(directoryName.toString());
			if (directory.exists()) {
				String[] files = directory.list();
				if (null != files) {
					int totalFiles = files.length;
					int totalDisplayFiles = actualImageCount - numberOfDeletedImages;
					if (totalFiles == (2 * totalDisplayFiles)) {
						isAllPresent = true;
					}
				}
			}
		}
		return isAllPresent;
	}

	/**
	 * initialiseUploadThreadPool
	 */
	private void initialiseUploadThreadPool() {
		final int actualProcessors = Runtime.getRuntime().availableProcessors();
		// Machines with fewer than 4 processors get one upload thread, others half their
		// processors: 8 gives 4 and 6 gives 3. The size must be set before the pool is built,
		// because the pool constructor reads this field.
		uploadThreadPoolSize = (actualProcessors < LOGGING_THREADPOOL_SIZE) ? 1 : actualProcessors / 2;
		uploadThreadPool = new TelrinexWebScannerThreadPool();
	}

	public String getLastErrorCode() {
		return lastErrorCode;
	}

	/**
	 * Waits until every scanned image has been uploaded, giving up once the upload counts stop changing for too long.
	 * 
	 * @param action
	 */
	private void checkUploadingComplete(String action) {
		// Waits until imageScanCount equals both the TIFF and the JPEG counter. Unchanged counters
		// cost one 2-second sleep per check, up to 50 in a row, about 100 seconds; any change in
		// either counter resets that allowance. Giving up sets the images-not-created code and
		// stopScan; in both outcomes stopScan is published for the user.
		int previousJPGImageCount = 0,  previousTiffImageCount = 0;
		int retryAttemptCount = 0;
		while(true) {
			if(previousTiffImageCount == totalUploadedImages && previousJPGImageCount == totalUploadedJpgImages)
			{
				// Every page needs both its TIFF upload and its JPEG output before the job counts
				// as complete.
				if (imageScanCount == totalUploadedImages && imageScanCount == totalUploadedJpgImages) {
					previousTiffImageCount = 0;
					previousJPGImageCount = 0;
					retryAttemptCount = 0;
					scannerStatusMap.put(scannerProperty.getUser(), stopScan);
				} else {
					if (retryAttemptCount < MAX_RETRY_ATTEMPT) {
						retryAttemptCount++;
						try {
							Thread.sleep(2000L);
						} catch (final InterruptedException e) {
							logger.error("Exception occured while Thread Sleeping in checkUploadingComplete Method while performing action : " + action);
						}
						continue;
					}
					lastErrorCode = ErrorCodes.IMAGES_NOT_CREATED.getErrorCode();
					stopScan = true;
					scannerStatusMap.put(scannerProperty.getUser(), stopScan);
					previousTiffImageCount = 0;
					previousJPGImageCount = 0;
					retryAttemptCount = 0;
					logger.error("Explicity Terminating Scanning as images are not forming even after 5 mins of scan operation in checkUploadingComplete Method while performing action : " + action);
				}
				break;
			}
			// Uploads progressed, so restart the wait.
			previousTiffImageCount = totalUploadedImages;
			previousJPGImageCount = totalUploadedJpgImages;
			retryAttemptCount = 0;
		}
	}

	/**
	 * webScannerImageUploader
	 * 
	 */
	private class WebScannerImageUploader implements Runnable {

		/**
		 * MAXIMUM_NUMBER_OF_RETRIES.
		 */
		private static final int MAXIMUM_NUMBER_OF_RETRIES = 3;

		/**
		 * numberOfRetries.
		 */
		private int numberOfRetries;

		/**
		 * RETRYING.
		 */
		private static final String RETRYING = ". Retrying....";

		/**
		 * SUCCESSFULLY_UPLOADED.
		 */
		private static final String SUCCESSFULLY_UPLOADED = "Successfully Uploaded: ";

		/**
		 * UPLOADING.
		 */
		private static final String UPLOADING = "Uploading: ";

		/**
		 * UNABLE_TO_UPLOAD_IMAGE_AS_IMAGE_NAME_NOT_SPECIFIED.
		 */
		private static final String UNABLE_TO_UPLOAD_IMAGE_AS_IMAGE_NAME_NOT_SPECIFIED = "Unable to upload image. Image name not specified.";

		/**
		 * RESPONSE_FROM_SERVER.
		 */
		private static final String RESPONSE_FROM_SERVER = "Response from server: ";

		/**
		 * RETURN_VALUE_FOR_UPLOAD_ATTEMPT.
		 */
		private static final String RETURN_VALUE_FOR_UPLOAD_ATTEMPT = "Return Value for upload attempt: ";

		/**
		 * UPLOAD_UNSUCCESSFULL_FOR.
		 */
		private static final String UPLOAD_UNSUCCESSFULL_FOR = "Upload Unsuccessfull for: ";

		/**
		 * DOT.
		 */
		private static final String DOT = ".";

		/**
		 * File.
		 */
		private static final String FILE = "file";

		/**
		 * SPACE.
		 */
		private static final String SPACE = " ";

		/**
		 * UNABLE_TO_UPLOAD_IMAGE.
		 */
		private static final String UNABLE_TO_UPLOAD_IMAGE = "Unable to upload image: ";

		/**
		 * SUCCESSFUL_BUFFER_IMAGE.
		 */
		private static final String SUCCESSFUL_BUFFER_IMAGE = "Buffer image successfully written for: ";

		/**
		 * BUFFER_SIZE.
		 */
		private static final String BUFFER_SIZE = " with buffer size: ";

		/**
		 * IMAGE_BYTE_ARRAY_LENGTH.
		 */
		private static final String IMAGE_BYTE_ARRAY_LENGTH = "image byte array length: ";

		/**
		 * imageByteArray is byte array of input image
		 */
		private byte[] imageByteArray;

		/**
		 * URL where image has to be uploaded.
		 */
		private String uploadURL;

		/**
		 * Name of the image which has to be uploaded.
		 */
		private String imageName;

		/**
		 * Type of image: FF_TIFF for TIFF, FF_JFIF for JPG.
		 */
		private final int fileType;

		/**
		 * Holds -1 and is not read by any code shown.
		 */
		private final int thumbFileType = -1;

		/**
		 * WebScannerImageUploader.
		 * 
		 * @param uploadURL
		 *            String
		 * @param imageName
		 *            String
		 * @param fileType
		 *            int
		 * @param imageByteArray
		 *            byte[]
		 */
		public WebScannerImageUploader(String uploadURL, String imageName, int fileType, byte[] imageByteArray) {
			this.uploadURL = uploadURL;
			this.imageName = imageName;
			this.numberOfRetries = 0;
			this.fileType = fileType;
			this.imageByteArray = imageByteArray;
		}

		/**
		 * run.
		 * 
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			// A task for a JPEG first converts the TIFF bytes it was given and appends .jpg; a
			// TIFF task only appends .tif. It then writes locally or sends to the server and
			// raises the matching counter on success.
			if (!imageName.isEmpty()) {
				try {
					logger.info(UPLOADING + imageName);
					boolean success = false;
					if (null != imageByteArray && imageByteArray.length > 0) {
						if (this.fileType == ScannerDriverAPI.FF_JFIF) 
						{
							logger.info("webScannerImageUploader Thread of JPG for : " + imageName);
							imageByteArray = getJPGConvertedByteArray(imageByteArray);
							logger.info("webScannerImageUploader Thread of JPG Image Byte size : " + (null == imageByteArray ? 0 : imageByteArray.length));
							if (null != imageByteArray && imageByteArray.length > 0) {
								imageName = imageName + JPG_EXTENSION;
								success = true;
								logger.info("Starting thread for Thumb Nail of JPG: " + imageName);
							} else {
								// A failed conversion sets uploadUsingJAI to TRUE and skips the
								// upload, so the JPEG counter is not raised and
								// checkUploadingComplete eventually times out.
								scannerProperty.setUploadUsingJAI(TRUE);
								logger.error("Not able to create byte array of jpg");
							}
						} else {
							logger.info("webScannerImageUploader Thread of Tiff for : " + imageName);
							imageName = imageName + TIF_EXTENSION;
							success = true;
						}

						if (success) {
							if (FALSE.equalsIgnoreCase(scannerProperty.getSaveOnServerFlag()) && this.fileType == ScannerDriverAPI.FF_JFIF) {
								uploadToLocalMachine(uploadURL, imageByteArray, imageName);
							} else {
								// The query gains filename=<name with extension> and
								// uploadUsingJAI=<current flag>, for example
								// filename=Image0000001.tif.
								StringBuffer imageNameBuffer = new StringBuffer(uploadURL);
								imageNameBuffer.append(AMPERSCAND);
								imageNameBuffer.append(FILENAME);
								imageNameBuffer.append(EQUALS);
								imageNameBuffer.append(imageName);
								imageNameBuffer.append(AMPERSCAND);
								imageNameBuffer.append(UPLOAD_USING_JAI);
								imageNameBuffer.append(EQUALS);
								imageNameBuffer.append(scannerProperty.getUploadUsingJAI());
								uploadURL = imageNameBuffer.toString();
								success = uploadImageToServer(uploadURL, imageByteArray);
							}
							
							// Pool threads update these counters concurrently, so the increments
							// run under the outer instance's lock to avoid losing counts.
							synchronized (TelrinexWebScanner.this) {
								if(success && ScannerDriverAPI.FF_TIFF == this.fileType)
								{
									totalUploadedImages = totalUploadedImages + 1;
								}
								else if(success && ScannerDriverAPI.FF_JFIF == this.fileType)
								{
									totalUploadedJpgImages = totalUploadedJpgImages + 1;
								}
							}
							logger.info("total image upload count: " + totalUploadedImages + " actual image number to be uploaded :" + imageScanCount + " total jpg upload image count: " + totalUploadedJpgImages);
						}
					} else {
						String uploadResponse = scannerDriverAPI.UPLOAD_Response();
						if (uploadResponse != null && !uploadResponse.isEmpty()) {
							logger.info("Response From Server" + uploadResponse);
						}
						logger.info("Retring to upload the image");
						// Empty bytes are retried by calling run again; the pre-increment allows
						// three runs in all (counts 1 and 2 retry, 3 stops).
						if (++numberOfRetries < MAXIMUM_NUMBER_OF_RETRIES) {
							run();
						} else {
							logger.error("Image can not be uploaded" + imageName);
						}
					}
				} catch (final Exception exception) {
					logger.error(UNABLE_TO_UPLOAD_IMAGE + imageName + exception.getMessage());
				}
			} else {
				logger.error(UNABLE_TO_UPLOAD_IMAGE_AS_IMAGE_NAME_NOT_SPECIFIED);
			}
		}
	}

	/**
	 * Thread pool running the image uploads.
	 * 
	 */
	private class TelrinexWebScannerThreadPool extends ThreadPoolExecutor {

		/**
		 * MAX_POOL_SIZE.
		 */
		private static final int MAX_POOL_SIZE = Integer.MAX_VALUE;
		/**
		 * CORE_POOL_SIZE.
		 */
		private static final int CORE_POOL_SIZE = 10;
		/**
		 * KEEP_ALIVE_TIME.
		 */
		private static final long KEEP_ALIVE_TIME = 15000L;

		/**
		 * TelrinexWebScannerThreadPool.
		 */
		public TelrinexWebScannerThreadPool() {
			// Core and maximum size are both uploadThreadPoolSize, with an unbounded queue, so
			// extra tasks wait in the queue rather than being rejected while the pool runs.
			super(uploadThreadPoolSize, uploadThreadPoolSize, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		/**
		 * TelrinexWebScannerThreadPool.
		 * 
		 * @param corePoolSize
		 *            int
		 */
		public TelrinexWebScannerThreadPool(final int corePoolSize) {
			super(corePoolSize, corePoolSize, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}

		/**
		 * addTask.
		 * 
		 * @param runnable
		 *            Runnable
		 * @throws RejectedExecutionException
		 */
		public void addTask(final Runnable runnable) throws RejectedExecutionException {
			// execute throws RejectedExecutionException once the pool is shut down, which
			// processScannedImage avoids by replacing a shut pool first.
			execute(runnable);
		}

	}

}
