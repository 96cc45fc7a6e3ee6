/*
 * Holds shared directory names, header names and timing values; as interface fields they are all
 * implicitly public, static and final.
 */
package com.telrinex.scannertoolkit.constants;

import java.io.File;

public interface WebScannerToolKitConstants {

	String scannedImagesDirectory = "temp"; 

	String DLLDirectory = "DriverDLL"; 

	/**
	 * Resolved once, when the interface is first initialized, to the JVM's working directory.
	 */
	String baseDirectory = new File("").getAbsolutePath(); 

	String BASE_PATH_VARIABLE = "BASE_PATH_VARIABLE"; 

	int MAX_WAITING_TIME_FOR_IMAGE_IN_MS = 5000;

	int SLEEP_TIME_FOR_IMAGE_IN_MS = 800;

	/**
	 * Starts with the platform separator, for example a backslash on Windows.
	 */
	String ENCRYPTED_FILE_PATH = File.separator + "obj"; 
	
	String JPG_FILE = "JPG"; 
	
	String REFERER_HEADER="referer";
	
	String UPGRADE_INSECURE_REQUESTS_HEADER="Upgrade-Insecure-Requests"; 
	
	String DCMA_APPLICATION_URI=""; 
}
