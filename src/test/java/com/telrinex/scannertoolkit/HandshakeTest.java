/*
 * Checks the handshake. GET endpoints hand out a numeric token, and verifyEncrytedString answers
 * with a HandShakeOutPut whose code is a HandShakeError code. A token the service made must be
 * accepted with an auth code, and one with its last digit changed must be refused as
 * INVALID_STRING.
 */
package com.telrinex.scannertoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.telrinex.dcma.secure.encrypt.HandShakeError;
import com.telrinex.scannertoolkit.controller.ToolkitController;
import com.telrinex.scannertoolkit.model.HandShakeOutPut;

import org.junit.Test;

public class HandshakeTest extends ScannerServiceTestBase {

	private String token(final String path) throws Exception {
		final String token = mockMvc.perform(get(path)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
		// A token must contain only digits and be at least 100 of them long.
		assertTrue(token, token.matches("[0-9]{100,}"));
		return token;
	}

	private HandShakeOutPut verify(final String token) throws Exception {
		return JSON.readValue(post("verifyEncrytedString", token), HandShakeOutPut.class);
	}

	@Test
	public void acceptsTheTokensItMadeWithTheKeyFile() throws Exception {
		// Both the dedicated endpoint and /webscanner/ must hand out tokens that verify.
		for (final String path : new String[] { "/webscanner/getEncrytedString", "/webscanner/" }) {
			final long before = System.currentTimeMillis();
			final HandShakeOutPut output = verify(token(path));
			assertEquals(HandShakeError.AUTH_CODE.getCode(), output.getCode());
			final long authCode = Long.parseLong(output.getMessage());
			// The message must parse as a long but fall outside the time window of the call, so
			// the auth code may not be the current time in milliseconds.
			assertFalse("the auth code is the time", authCode >= before && authCode <= System.currentTimeMillis());
		}
	}

	@Test
	public void refusesATokenNotMadeWithTheKey() throws Exception {
		final String token = token("/webscanner/getEncrytedString");
		// Changes only the last digit, to 2 when it was 1 and to 1 otherwise, so the token differs
		// from the issued one by one character.
		final HandShakeOutPut output = verify(token.substring(0, token.length() - 1) + (token.endsWith("1") ? "2" : "1"));
		assertEquals(HandShakeError.INVALID_STRING.getCode(), output.getCode());
		assertEquals(HandShakeError.INVALID_STRING.getMessage(), output.getMessage());
	}

	@Test
	public void answersTheHomePage() throws Exception {
		// The root page must equal the string that a newly constructed ToolkitController's home()
		// returns.
		mockMvc.perform(get("/")).andExpect(status().isOk()).andExpect(content().string(new ToolkitController().home()));
	}
}
