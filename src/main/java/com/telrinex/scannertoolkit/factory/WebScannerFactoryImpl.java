package com.telrinex.scannertoolkit.factory;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
import com.telrinex.scannertoolkit.model.User;
import com.telrinex.scannertoolkit.model.UserInfo;
import com.telrinex.scannertoolkit.service.WebScannerImageService;
import com.telrinex.scannertoolkit.service.WebScannerService;
import com.telrinex.scannertoolkit.util.FileUtils;
import com.telrinex.scannertoolkit.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * WebScannerFactoryImpl is used for getting the WebScannerService object of a user. This is Spring Managed Bean.
 * 
 */
@Component
public class WebScannerFactoryImpl extends WebScannerFactory implements ApplicationContextAware {

    /**
     * Map to store logged user details along with their WebScannerService object.
     */
    private Map<String, User> userMap = null;

    /**
     * Object of Application context.
     */
    private ApplicationContext applicationContext;

    /**
     * Object of Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(WebScannerFactoryImpl.class);

    /**
     * Folder of the driver libraries: a base of C:\app gives C:\app\DriverDLL.
     */
    private static final String DRIVER_DLL_PATH = StringUtil.concatenate(WebScannerToolKitConstants.baseDirectory, File.separator,
            WebScannerToolKitConstants.DLLDirectory);

    /**
     * Constructor to create hashmap and load libraries which are required for scanning.
     */
    public WebScannerFactoryImpl() {
        super();
        userMap = new HashMap<String, User>();
        // Runs during construction, before Spring calls setApplicationContext, so none of these
        // steps can use the application context.
        setJNALibraryPath();
        loadLibraries();
        //Clear scanned image folder on start-up
        clearScannedImageFolder();
    }

    /**
     * This method is used for getting the WebScannerService object for particular user.
     * 
     * @param userInfo {@link UserInfo}
     * @return {@link WebScannerService}
     */
    public synchronized WebScannerService getWebScannerService(final UserInfo userInfo) {

        // The method is synchronized, so two first calls with the same auth code cannot both
        // create a User and a service.
        User user = null;
        WebScannerService webScannerService = null;

        // The emptiness check only skips the lookup; an unknown auth code yields null either way.
        // A null auth code is a legal HashMap key, so all such callers share one entry.
        if (!userMap.isEmpty()) {
            user = userMap.get(userInfo.getAuthCode());
        }

        if (null == user) {
            user = new User();
            user.setUserInfo(userInfo);
            webScannerService = getWebScannerService();
            user.setWebScannerService(webScannerService);
            user.setLastLoginTime(System.currentTimeMillis());
            userMap.put(userInfo.getAuthCode(), user);
        } else {
            // An existing user keeps the same service object, so whatever that service holds
            // carries over between calls.
            webScannerService = user.getWebScannerService();
            //Update the last login time of the user     
            user.setLastLoginTime(System.currentTimeMillis());            
            userMap.put(userInfo.getAuthCode(), user);
        }
        
        return webScannerService;
    }

    /**
     * This method is used for getting ScannerServiceMap.
     * 
     * @return the userMap
     */
    public Map<String, User> getWebScannerServiceMap() {
        // Returns the live map, not a copy, so puts or removals by callers change what
        // getWebScannerService finds next.
        return userMap;
    }

    /**
     * This method is used for setting ScannerServiceMap.
     * 
     * @param userMap the userMap to set
     */
    public void setWebScannerServiceMap(final Map<String, User> userMap) {
        // Replaces the map wholesale; later lookups and removals use only the new map.
        this.userMap = userMap;
    }

    /**
     * @param ac application context for ac object.
     * @throws BeansException in case of any exception
     */
    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        // Stored for the bean lookups in getWebScannerService(); the constructor never uses it.
        applicationContext = ac;
    }

    /**
     * @return the webScannerService
     */
    private WebScannerService getWebScannerService() {

        // Both beans are fetched from the context on every call, then the scanner is wired into
        // the service.
        WebScannerService webScannerService = applicationContext.getBean("webScannerService",
                WebScannerService.class);

        TelrinexWebScanner telrinexWebScanner = applicationContext.getBean("telrinexWebScanner",
                TelrinexWebScanner.class);

        webScannerService.setTelrinexWebScanner(telrinexWebScanner);
        // The returned service always gets a new, empty image map here.
        webScannerService.setScannedImageMap(new HashMap<>());
        return webScannerService;
    }

    /**
     * @return the webScannerImageService, wired with the scanner
     */
    public WebScannerImageService getWebScannerImageService() {
        WebScannerImageService webScannerImageService = applicationContext.getBean(
                "webScannerImageService", WebScannerImageService.class);

        TelrinexWebScanner telrinexWebScanner = applicationContext.getBean("telrinexWebScanner",
                TelrinexWebScanner.class);

        webScannerImageService.setTelrinexWebScanner(telrinexWebScanner);
        return webScannerImageService;
    }

    public synchronized void removeUserEntry(final UserInfo userInfo) {
    	final String authCode = userInfo.getAuthCode();
    	// Nothing happens when the auth code has no entry.
    	final boolean isUserExist = userMap.containsKey(authCode);
    	if(isUserExist) {
    		userMap.remove(authCode);
    	}
    }

    /**
     * Method to load all the libraries.
     */
    private void loadLibraries() {
        // Each library loads on its own; an UnsatisfiedLinkError or exception in one is logged,
        // and the rest still load.
        loadLibrary("EZCurl");
        loadLibrary("EZDcx");
        loadLibrary("EZGif");
        loadLibrary("EZJpeg");
        loadLibrary("EZOcr");
        loadLibrary("EZPdf");
        loadLibrary("EZPng");
        loadLibrary("EZSymbol");
        loadLibrary("EZTiff");
        loadLibrary("Eztwain3");
    }

    /**
     * Set the JNA system property used to find the path of external libraries.
     */
    private void setJNALibraryPath() {
        System.setProperty("jna.library.path", DRIVER_DLL_PATH); // DLL path starting
    }

    /**
     * Method to load library.
     * 
     * @param libName library name.
     */
    private void loadLibrary(final String libName) {
        logger.info("Logging started for loading libraries. ");
        try {
            // EZPdf becomes <base>\DriverDLL\EZPdf.dll (libEZPdf.so on Linux). System.load needs the absolute form.
            File libraryFile = new File(DRIVER_DLL_PATH, System.mapLibraryName(libName));
            try {
                logger.info("Starting installation of file :" + libraryFile.getAbsolutePath());
                logger.info("Installation of " + libName + " file is successful. ");
                System.load(libraryFile.getAbsolutePath());
            } catch (UnsatisfiedLinkError err) {
                // A missing or unloadable file is only logged, so construction goes on without
                // that library.
                logger.error(err.getMessage());
            } catch (Exception e) {
                libraryFile = File.createTempFile(libName, ".dll");
                logger.info("Starting installation of file :" + libName);
                libraryFile.deleteOnExit();
                System.load(libraryFile.getAbsolutePath());
            }
        } catch (Exception ioe) {
            logger.error(ioe.getMessage());
        }
    }
    
    /**
     * Method to delete '<BASE_DIR>/temp' folder on application start-up.
     */
    private void clearScannedImageFolder() {
        try {
            final String scannedImagesDirectoryPath = StringUtil.concatenate(
                    WebScannerToolKitConstants.baseDirectory, File.separator, WebScannerToolKitConstants.scannedImagesDirectory);
            FileUtils.deleteDirectoryAndContentsRecursive(new File(scannedImagesDirectoryPath), false);
        } catch (IOException ioEx) {
            // A failed delete is logged, and startup continues with whatever was left in the
            // folder.
            logger.error("IOException occured while clearing scanned image folder on application start-up. Error is ", ioEx);
            ioEx.printStackTrace();
        }
    }
}
