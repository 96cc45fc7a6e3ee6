/*
 * Contract for injecting the scanner, reading an image's bytes by path and checking whether image
 * encryption is enabled.
 */
package com.telrinex.scannertoolkit.service;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.model.ScannerProperty;

public interface WebScannerImageService {

	void setTelrinexWebScanner(TelrinexWebScanner telrinexWebScanner);

	byte[] getImageBytes(String imagePath);

	boolean isImageEcrypted(ScannerProperty scannerProperty);

}
