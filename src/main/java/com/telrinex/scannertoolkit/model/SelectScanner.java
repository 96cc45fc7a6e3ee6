package com.telrinex.scannertoolkit.model;

/**
 * Holds the name of the scanner to select. The name is stored as given, so null or empty values
 * pass through.
 */
public class SelectScanner {

	/**
	 * Variable to store name of the scanner.
	 */
	private String scannerName;

	/**
	 * DEfault constructor.
	 */
	public SelectScanner() {

	}

	/**
	 * Constructor to set SelectScanner details.
	 * 
	 * @param scannerName - Name of the scanner.
	 */
	public SelectScanner(String scannerName) {
		this.scannerName = scannerName;
	}

	/**
	 * @return the scannerName
	 */
	public String getScannerName() {
		return scannerName;
	}

	/**
	 * @param scannerName
	 *            the scannerName to set
	 */
	public void setScannerName(String scannerName) {
		this.scannerName = scannerName;
	}

}
