/*
 * Declares the contract for obtaining scanning services: a WebScannerService chosen per UserInfo,
 * a map of users keyed by String, removal of a user's entry, and a single WebScannerImageService;
 * subclasses supply all behavior.
 */
package com.telrinex.scannertoolkit.factory;

import com.telrinex.scannertoolkit.model.User;
import com.telrinex.scannertoolkit.model.UserInfo;
import com.telrinex.scannertoolkit.service.WebScannerImageService;
import com.telrinex.scannertoolkit.service.WebScannerService;

import java.util.Map;

public abstract class WebScannerFactory {

	public abstract WebScannerService getWebScannerService(UserInfo userInfo);

	public abstract Map<String, User> getWebScannerServiceMap();

	public abstract void removeUserEntry(UserInfo userInfo);

	public abstract WebScannerImageService getWebScannerImageService();

	/**
	 * A static field of this abstract class, separate from the counter of the same name in
	 * ToolkitController.
	 */
	public static int requestCount;
}
