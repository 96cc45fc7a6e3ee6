/*
 * Declares the native functions of the EZTwain library for calls through JNA; the single INSTANCE
 * proxy sends each method call to the exported function of the same name. The functions cover
 * loading and opening the TWAIN source manager and a source, scan settings, acquisition and
 * transfer, upload form fields, and images, which are handed around as int DIB handles.
 */
package com.telrinex.scannertoolkit.business;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * JNA binding of the EZTwain library (Eztwain3). BOOL maps to boolean, image (DIB) and window handles to int.
 */
public interface EZTwain extends Library {

	/**
	 * Native.load runs when the interface is first initialized, so a missing Eztwain3 library
	 * fails on first use of INSTANCE; on Linux JNA looks for libEztwain3.so, among other places in
	 * jna.library.path.
	 */
	EZTwain INSTANCE = Native.load("Eztwain3", EZTwain.class);

	void TWAIN_ApplicationLicense(String licensee, int registrationCode);

	boolean TWAIN_IsAvailable();

	boolean TWAIN_LoadSourceManager();

	boolean TWAIN_OpenSourceManager(int hwnd);

	boolean TWAIN_CloseSourceManager(int hwnd);

	boolean TWAIN_UnloadSourceManager();

	void TWAIN_DisableParent(boolean disable);

	String TWAIN_DefaultSourceName();

	boolean TWAIN_GetSourceList();

	String TWAIN_NextSourceName();

	boolean TWAIN_OpenSource(String sourceName);

	boolean TWAIN_CloseSource();

	boolean TWAIN_EnableSource(int hwnd);

	boolean TWAIN_IsFeederLoaded();

	int TWAIN_Acquire(int hwnd);

	boolean TWAIN_IsDone();

	int TWAIN_State();

	int TWAIN_LastErrorCode();

	void TWAIN_Shutdown();

	int TWAIN_DoSettingsDialog(int hwnd);

	boolean TWAIN_SetCurrentPixelType(int pixelType);

	boolean TWAIN_SetPixelType(int pixelType);

	boolean TWAIN_SetUnits(int units);

	boolean TWAIN_SetResolution(double resolution);

	boolean TWAIN_SetPaperSize(int paperSize);

	boolean TWAIN_SetBitDepth(int bits);

	void TWAIN_SetMultiTransfer(boolean multiTransfer);

	boolean TWAIN_SetAutoScan(boolean autoScan);

	void TWAIN_SetHideUI(boolean hide);

	boolean TWAIN_GetHideUI();

	boolean TWAIN_SelectFeeder(boolean feeder);

	boolean TWAIN_EnableDuplex(boolean duplex);

	boolean TWAIN_IsDuplexEnabled();

	boolean TWAIN_SetCapability(int capability, double value);

	boolean TWAIN_SetXferMech(int mechanism);

	int TWAIN_XferMech();

	boolean TWAIN_SetXferCount(int count);

	boolean TWAIN_SetTiffCompression(int pixelType, int compression);

	int TWAIN_GetTiffCompression(int pixelType);

	void TWAIN_SetStopOnEmpty(boolean stopOnEmpty);

	boolean TWAIN_GetStopOnEmpty();

	boolean TWAIN_SetViewOption(String option, String value);

	boolean TWAIN_ViewClose();

	boolean UPLOAD_IsAvailable();

	boolean UPLOAD_AddFormField(String name, String value);

	String UPLOAD_Response();

	int DIB_Size(int hdib);

	int DIB_WriteToBuffer(int hdib, int format, Pointer buffer, int bufferSize);

	int DIB_WriteToJpeg(int hdib, String path);

	int DIB_WriteToPng(int hdib, String path);

	int DIB_Thumbnail(int hdib, int width, int height);

	boolean DIB_InPlaceRotate90(int hdib, int steps);

	boolean DIB_IsBlank(int hdib, double darkness);

	/**
	 * Java sees a DIB handle only as an int, so nothing frees the native image automatically; it
	 * stays allocated until this call.
	 */
	void DIB_Free(int hdib);

	int DIB_InUseCount();
}
