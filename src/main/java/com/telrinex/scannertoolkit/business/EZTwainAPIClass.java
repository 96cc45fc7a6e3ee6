/*
 * Adapts the native scanning binding to the ScannerDriverAPI interface. Each override passes its
 * arguments unchanged to one method of the EZTwain object held in a field and returns that
 * method's result. No override adds checks, conversion or state of its own. Callers reach the
 * TWAIN source, the image handles (DIB_*) and the upload helpers (UPLOAD_*) only through this
 * wrapper, so the order of calls a scan needs is left entirely to them and to the native side.
 */
package com.telrinex.scannertoolkit.business;

import com.sun.jna.Pointer;

/**
 * Several overrides rename the native call they forward to: protocolState goes to TWAIN_State,
 * scanningDone to TWAIN_IsDone, duplexEnabledStatus to TWAIN_IsDuplexEnabled and lastErrorCode to
 * TWAIN_LastErrorCode, so search by the native name when tracing a call.
 */
public class EZTwainAPIClass implements ScannerDriverAPI {

	/**
	 * The field has no initializer, so it is still null when the constructor runs and the check
	 * always passes; every instance therefore ends up holding the same static EZTwain.INSTANCE.
	 */
	public EZTwainAPIClass() {

		if (null == ezTwain) {
			ezTwain = EZTwain.INSTANCE;
		}
	}

	/**
	 * Every override dereferences this field, so it must be set before any call; only the
	 * constructor assigns it.
	 */
	private EZTwain ezTwain;

	@Override
	public int DIB_InUseCount() {
		return ezTwain.DIB_InUseCount();
	}

	@Override
	public int lastErrorCode() {
		return ezTwain.TWAIN_LastErrorCode();
	}

	@Override
	public boolean setCurrentPixelType(int pixelType) {
		return ezTwain.TWAIN_SetCurrentPixelType(pixelType);
	}

	@Override
	public boolean setUnits(int units) {
		return ezTwain.TWAIN_SetUnits(units);
	}

	@Override
	public boolean setResolution(double resolution) {
		return ezTwain.TWAIN_SetResolution(resolution);
	}

	@Override
	public boolean setPixelType(int pixelType) {
		return ezTwain.TWAIN_SetPixelType(pixelType);
	}

	@Override
	public boolean setPaperSize(int paperSize) {
		return ezTwain.TWAIN_SetPaperSize(paperSize);
	}

	@Override
	public boolean setBitDepth(int bitDepth) {
		return ezTwain.TWAIN_SetBitDepth(bitDepth);
	}

	/**
	 * Unlike most setters here, this one returns void, as do setHideUI, setStopOnEmpty, DIB_Free
	 * and shutdown, so the caller gets no success flag from them.
	 */
	@Override
	public void setMultiTransfer(boolean multiTransfer) {
		ezTwain.TWAIN_SetMultiTransfer(multiTransfer);
	}

	@Override
	public boolean setAutoScan(boolean autoScan) {
		return ezTwain.TWAIN_SetAutoScan(autoScan);
	}

	@Override
	public void setHideUI(boolean hideUI) {
		ezTwain.TWAIN_SetHideUI(hideUI);
	}

	@Override
	public boolean getHideUI() {
		return ezTwain.TWAIN_GetHideUI();
	}

	@Override
	public boolean selectFeeder(boolean selectFeeder) {
		return ezTwain.TWAIN_SelectFeeder(selectFeeder);
	}

	@Override
	public boolean enableDuplex(boolean enableDuplex) {
		return ezTwain.TWAIN_EnableDuplex(enableDuplex);
	}

	@Override
	public boolean setCapability(int capability, double value) {
		return ezTwain.TWAIN_SetCapability(capability, value);
	}

	@Override
	public boolean enableSource(int sourceIndex) {
		return ezTwain.TWAIN_EnableSource(sourceIndex);
	}

	@Override
	public boolean setXferMech(int transferMech) {
		return ezTwain.TWAIN_SetXferMech(transferMech);
	}

	@Override
	public int xferMech() {
		return ezTwain.TWAIN_XferMech();
	}

	@Override
	public boolean setXferCount(int transferCount) {
		return ezTwain.TWAIN_SetXferCount(transferCount);
	}

	@Override
	public boolean UPLOAD_IsAvailable() {
		return ezTwain.UPLOAD_IsAvailable();
	}

	@Override
	public int protocolState() {
		return ezTwain.TWAIN_State();
	}

	@Override
	public boolean viewClose() {
		return ezTwain.TWAIN_ViewClose();
	}

	@Override
	public void DIB_Free(int imageDIB) {
		ezTwain.DIB_Free(imageDIB);
	}

	@Override
	public void shutdown() {
		ezTwain.TWAIN_Shutdown();
	}

	@Override
	public boolean unloadSourceManager() {
		return ezTwain.TWAIN_UnloadSourceManager();
	}

	@Override
	public boolean closeSource() {
		return ezTwain.TWAIN_CloseSource();
	}

	@Override
	public String UPLOAD_Response() {
		return ezTwain.UPLOAD_Response();
	}

	@Override
	public void setStopOnEmpty(boolean stopOnEmpty) {
		ezTwain.TWAIN_SetStopOnEmpty(stopOnEmpty);
	}

	@Override
	public boolean getStopOnEmpty() {
		return ezTwain.TWAIN_GetStopOnEmpty();
	}

	/**
	 * The JPEG and PNG writers pass the handle and the target string straight through and return
	 * the native int result unchanged; its meaning is decided by the native side.
	 */
	@Override
	public int DIB_writeToJpeg(int hDib, String displayURL) {
		return ezTwain.DIB_WriteToJpeg(hDib, displayURL);
	}

	@Override
	public int DIB_writeToPng(int hDib, String displayURL) {
		return ezTwain.DIB_WriteToPng(hDib, displayURL);
	}

	@Override
	public int DIB_thumbnail(int dibHandle, int width, int height) {
		return ezTwain.DIB_Thumbnail(dibHandle, width, height);
	}

	/**
	 * lpBuf is a JNA Pointer to memory the caller supplies, and iBufSize is passed alongside it;
	 * nothing here checks that the pointer is non-null or that the size matches, so both rest with
	 * the caller.
	 */
	@Override
	public int DIB_WriteToBuffer(int hDib, int iSize, Pointer lpBuf, int iBufSize) {
		return ezTwain.DIB_WriteToBuffer(hDib, iSize, lpBuf, iBufSize);
	}

	@Override
	public int DIB_Size(int dibHandle) {
		return ezTwain.DIB_Size(dibHandle);
	}

	@Override
	public boolean closeSourceManager(int wndHandle) {
		return ezTwain.TWAIN_CloseSourceManager(wndHandle);
	}

	@Override
	public int doSettingsDialog(int wndHandle) {
		return ezTwain.TWAIN_DoSettingsDialog(wndHandle);
	}

	@Override
	public boolean scanningDone() {
		return ezTwain.TWAIN_IsDone();
	}
	
	@Override
	public boolean setViewOption(String toCheck, String withTwainOption) {
		return ezTwain.TWAIN_SetViewOption(toCheck, withTwainOption);
	}

	@Override
	public int acquire(int wndHandle) {
		return ezTwain.TWAIN_Acquire(wndHandle);
	}

	@Override
	public boolean duplexEnabledStatus() {
		return ezTwain.TWAIN_IsDuplexEnabled();
	}

	@Override
	public boolean setTiffCompression(int multiPage, int compression) {
		return ezTwain.TWAIN_SetTiffCompression(multiPage, compression);
	}

	@Override
	public int getTiffCompression(int getFirstPage) {
		return ezTwain.TWAIN_GetTiffCompression(getFirstPage);
	}

	@Override
	public boolean DIB_InPlaceRotate90(int imageDIB, int times) {
		return ezTwain.DIB_InPlaceRotate90(imageDIB, times);
	}

	@Override
	public boolean DIB_IsBlank(int dibHandle, double thresholdValue) {
		return ezTwain.DIB_IsBlank(dibHandle, thresholdValue);
	}

	@Override
	public boolean UPLOAD_AddFormField(String nameString, String valueString) {
		return ezTwain.UPLOAD_AddFormField(nameString, valueString);
	}
}
