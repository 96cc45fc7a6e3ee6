package com.telrinex.scannertoolkit.business;

import com.sun.jna.Pointer;

/**
 * This interface is used to define method and interfaces used for the scanner driver implementation.
 * 
 * @see EZTwainAPIClass
 */
public interface ScannerDriverAPI {

	/**
	 * TWAIN pixel types
	 */
	int BW = 0;
	int GRAY = 1;
	int RGB = 2;
	int PALETTE = 3;
	int CMY = 4;
	int CMYK = 5;

	/**
	 * TWAIN transfer mechanisms
	 */
	int XFERMECH_NATIVE = 0; // TWSX_NATIVE
	int XFERMECH_FILE = 1; // TWSX_FILE
	int XFERMECH_MEMORY = 2; // TWSX_MEMORY

	/**
	 * PROTOCOL STATES
	 */
	int PRESESSION = 1; // pre-session
	int SM_LOADED = 2; // source manager loaded
	int SM_OPEN = 3; // source manager open
	int SOURCE_OPEN = 4; // open source
	int SOURCE_ENABLED = 5; // source enabled
	int TRANSFER_READY = 6; // image info valid
	int TRANSFERRING = 7; // transferring

	/**
	 * TIFF compression types
	 */

	int TIFF_COMP_NONE = 1; // none
	int TIFF_COMP_CCITTRLE = 2; // 1D CCITT Run Length Encoding
	int TIFF_COMP_CCITTFAX3 = 3; // CCITT Group 3 FAX
	int TIFF_COMP_CCITTFAX4 = 4; // CCITT Group 4 FAX
	int TIFF_COMP_LZW = 5; // LZW
	int TIFF_COMP_JPEG = 7; // JPEG
	int TIFF_COMP_PACKBITS = 32773; // PackBits RLE

	/**
	 * FILE FORMATS
	 */

	int FF_TIFF = 0; // TIFF
	int FF_BMP = 2; // BMP
	int FF_JFIF = 4; // JPEG
	int FF_PNG = 7; // Png
	int FF_PDFA = 15; // PDF/A file
	int FF_DCX = 97; // DCX file
	int FF_GIF = 98; // GIF file
	int FF_PDF = 99; // PDF file

	/**
	 * Returns the number of device-independent bitmaps currently in use.
	 * 
	 * @return the number of DIBs in use
	 */
	int DIB_InUseCount();

	/**
	 * Sets the current pixel type. nPixType - One of the TWAIN pixel types.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setCurrentPixelType(final int nPixType);

	/**
	 * Specifies the units of measurement desired to be used in specifying the imaging area.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setUnits(final int nUnits);

	/**
	 * Sets the horizontal and vertical resolution that the source will use during the acquisition.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setResolution(final double dRes);

	/**
	 * Sets the paper size for source default in TWSS_XXXX format.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setPaperSize(final int nPaper);

	/**
	 * Sets the pixel type (ICAP_PIXELTYPE), one of BW, GRAY, RGB, PALETTE, CMY or CMYK.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setPixelType(final int nPixType);

	/**
	 * Sets the bit depth of target image.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setBitDepth(final int nBits);

	/**
	 * Makes it possible for a source to send multiple images per acquisition.
	 * 
	 * @return Nothing
	 */
	void setMultiTransfer(final boolean bYes);

	/**
	 * Enables or disables "auto-scan" on supported scanners.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setAutoScan(final boolean bYes);

	/**
	 * Turns on or off the user interface of the source.
	 * 
	 * @return Nothing
	 */
	void setHideUI(final boolean bHide);

	/**
	 * Determines if the driver will pass onto the source if the UI should be hidden or not.
	 * 
	 * @return true if the UI should be hidden
	 */
	boolean getHideUI();

	/**
	 * Selects the document feeder (true) or the flatbed (false) as the source of pages.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean selectFeeder(final boolean bYes);

	/**
	 * Turns duplex transfers on or off on a source.
	 * 
	 * @return TRUE, if operation is successful.
	 */
	boolean enableDuplex(final boolean bYes);

	/**
	 * Sets the given capability to the given value.
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setCapability(final int cap, final double dValue);

	/**
	 * Enables the current source.
	 * 
	 * @return false if there was an error.
	 */
	boolean enableSource(final int hwnd);

	/**
	 * Selects the method the source will use to transfer images to the application
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setXferMech(final int mech);

	/**
	 * Returns the current setting for the transfer mechanism to be used.
	 * 
	 * @return one of the XFERMECH_XXX constants
	 */
	int xferMech();

	/**
	 * Sets the number of images to transfer if possible
	 * 
	 * @return TRUE, if operation is successful
	 */
	boolean setXferCount(final int nXfers);

	/**
	 * Returns true if the TWAIN Upload protocol is available.
	 * 
	 * @return TRUE if the protocol is available.
	 */
	boolean UPLOAD_IsAvailable();
	
	/**
	 * Obtains the current state of the TWAIN protocol.
	 * 
	 * @return the state of the TWAIN protocol
	 */
	int protocolState();

	/**
	 * Puts up the source's settings dialog.
	 * 
	 * @return the result of the dialog
	 */
	int doSettingsDialog(int hwnd);

	/**
	 * Acquires an image or images from the current source using the current transfer mechanism.
	 * 
	 * @return the result of the acquisition
	 */
	int acquire(final int hwndApp);

	/**
	 * Sets the value of one of the form fields that will be included in the multipart request body sent during a HTTP or HTTPS upload.
	 * 
	 * @return TRUE on success
	 */
	boolean UPLOAD_AddFormField(final String fieldName, final String fieldValue);

	/**
	 * Checks whether the scanning operation is completed.
	 * 
	 * @return true if scanning is finished.
	 */
	boolean scanningDone();

	/**
	 * Checks whether duplex scanning is enabled.
	 * 
	 * @return true if duplex is enabled.
	 */
	boolean duplexEnabledStatus();

	/**
	 * Sets an option of the way images are viewed.
	 * 
	 * @return false if an error occurred.
	 */
	boolean setViewOption(final String sOption, final String sValue);

	/**
	 * Closes the image view.
	 * 
	 * @return true if successful.
	 */
	boolean viewClose();

	/**
	 * Rotates the image in place by nSteps steps of 90 degrees.
	 * 
	 * @return false, if the image could not be rotated.
	 */
	boolean DIB_InPlaceRotate90(final int hdib, final int nSteps);

	/**
	 * Tests an image to determine if it is blank within a specified darkness threshold.
	 * 
	 * @return TRUE, if the image is blank
	 */
	boolean DIB_IsBlank(final int hdib, final double dDarkness);

	/**
	 * Frees a device-independent bitmap hDIB.
	 * 
	 * @return nothing
	 */
	void DIB_Free(final int hdib);

	/**
	 * Returns the code to the last error that occurred.
	 * 
	 * @return errorCode
	 */
	int lastErrorCode();

	/**
	 * Sets the type of TIFF compression to be used for the given pixel type.
	 * 
	 * @return TRUE, if the operation was successful
	 */
	boolean setTiffCompression(final int nPT, final int nComp);

	/**
	 * Gets the type of TIFF compression currently set for the given pixel type.
	 * 
	 * @return the currently set compression technique.
	 */
	int getTiffCompression(final int nPT);

	/**
	 * Shuts down the library and releases its resources.
	 * 
	 * @return nothing
	 */
	void shutdown();

	/**
	 * unloadSourceManager: Closes the currently open TWAIN Source Manager and attempts to unload the library.
	 * 
	 * @return true if successful
	 */
	boolean unloadSourceManager();

	/**
	 * closeSourceManager: Closes the currently open TWAIN Source Manager.
	 * 
	 * @return true if successfully closed
	 */
	boolean closeSourceManager(final int hwnd);

	/**
	 * closeSource: Disables the currently selected source and closes it.
	 * 
	 * @return TRUE, if the operation completed successfully
	 */
	boolean closeSource();

	/**
	 * UPLOAD_Response: Returns the response to the most recent HTTP or HTTPS upload attempt.
	 * 
	 * @return the response of the upload
	 */

	String UPLOAD_Response();

	/**
	 * DIB_Size: Returns the total number of bytes allocated for a device-independent bitmap.
	 * 
	 * @return the size in bytes
	 */
	int DIB_Size(final int hdib);

	/**
	 * DIB_WriteToBuffer: Writes a device-independent bitmap hdib in format nFormat to the memory pointed to by pBuffer, at most nbMax
	 * bytes.
	 * 
	 * @return number of bytes written to the buffer.
	 */
	int DIB_WriteToBuffer(final int hdib, final int nFormat, final Pointer pBuffer, final int nbMax);

	/**
	 * setStopOnEmpty: Sets the stop-on-empty parameter.
	 */
	void setStopOnEmpty(final boolean bYes);

	/**
	 * getStopOnEmpty: Gets the stop-on-empty parameter status.
	 * 
	 * @return the stop-on-empty setting
	 */
	boolean getStopOnEmpty();

	/**
	 * DIB_writeToJpeg: Writes the image to a JPEG file at the given location.
	 * 
	 * @return the result of the library call
	 */
	int DIB_writeToJpeg(final int hdib, final String displayURL);

	/**
	 * DIB_thumbnail: Creates a thumbnail of the image with the given width and height.
	 * 
	 * @return the result of the library call
	 */
	int DIB_thumbnail(final int hdib, final int width, final int height);

	/**
	 * DIB_writeToPng: Writes the image to a PNG file at the given location.
	 * 
	 * @return the result of the library call
	 */
	int DIB_writeToPng(final int hdib, final String displayURL);

}
