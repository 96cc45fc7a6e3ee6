package com.telrinex.scannertoolkit.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image file helpers of the scanner service.
 */
public final class TelrinexWebScannerUtil {

	private static final Logger logger = LoggerFactory.getLogger(TelrinexWebScannerUtil.class);

	private TelrinexWebScannerUtil() {
	}

	/**
	 * @param imagePath path of the image file
	 * @return the bytes of the file, or null when it could not be read
	 */
	public static byte[] getImageByteArray(final String imagePath) {
		try {
			return Files.readAllBytes(Paths.get(imagePath));
		} catch (IOException ioException) {
			logger.error("Could not read image " + imagePath + ": " + ioException.getMessage());
			return null;
		}
	}

	/**
	 * @param imageBytes Base64 text
	 * @return the decoded bytes
	 */
	public static byte[] decodeImageBase64(final byte[] imageBytes) {
		return Base64.getMimeDecoder().decode(imageBytes);
	}
}
