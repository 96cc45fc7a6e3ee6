package com.telrinex.scannertoolkit.service;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.util.TelrinexWebScannerUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "webScannerImageService")
public class WebScannerImageServiceImpl implements WebScannerImageService {

	/**
	 * Scanner bean injected by Spring.
	 */
	@Autowired
	private TelrinexWebScanner telrinexWebScanner;

	/**
	 * Function to read the bytes of the image at the given path, decoding them when encryption is enabled.
	 * 
	 * @param imagePath - String.
	 * @return byte[].
	 */
	@Override
	public byte[] getImageBytes(String imagePath) {
		byte[] tempBytes = null;
		// The encryption setting comes from the scanner bean's current property, not from the
		// caller. It follows whatever property was last set on that bean.
		if (isImageEcrypted(telrinexWebScanner.getScannerProperty())) {
			tempBytes = TelrinexWebScannerUtil.getImageByteArray(imagePath);
			// When encryption is on, the file holds Base64 text, so the raw bytes are decoded
			// after reading.
			tempBytes = TelrinexWebScannerUtil.decodeImageBase64(tempBytes);
		} else {
			tempBytes = TelrinexWebScannerUtil.getImageByteArray(imagePath);
		}
		return tempBytes;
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

	@Override
	public boolean isImageEcrypted(ScannerProperty scannerProperty) {
		// Only a case-insensitive "true" counts as encrypted. Null or any other text means plain.
		// scannerProperty itself must be non-null.
		return (null != scannerProperty.getIsEncryptionEnabled() && Boolean.TRUE.toString().equalsIgnoreCase(
				scannerProperty.getIsEncryptionEnabled()));
	}
}
