/*
 * Exposes one REST endpoint at the root path that returns a fixed message string, using no input
 * or state.
 */
package com.telrinex.scannertoolkit.controller;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ToolkitController {

	private static final String homeMessage = "".intern(); 

	@RequestMapping("/")
	public String home() {
		return homeMessage;
	}

	/**
	 * Static and public, so one counter is shared by every instance and any class may change it.
	 */
	public static int requestCount;
}
