/*
 * Covers two housekeeping paths. UserCleanJob must drop users from the factory's shared map by
 * idle time. The image service must return file bytes as stored, or Base64-decoded when the last
 * initialize turned encryption on. The first test works on the live map of the running service, so
 * it clears the map before and after.
 */
package com.telrinex.scannertoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telrinex.scannertoolkit.Jobs.UserCleanJob;
import com.telrinex.scannertoolkit.factory.WebScannerFactory;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.model.User;
import com.telrinex.scannertoolkit.model.UserInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class HousekeepingTest extends ScannerServiceTestBase {

	@Autowired
	private WebScannerFactory webScannerFactory;

	@Autowired
	private UserCleanJob userCleanJob;

	/**
	 * Builds a user whose last login lies idleMillis in the past, with its timeout given in
	 * minutes as a string.
	 */
	private static User user(final String timeoutMinutes, final long idleMillis) {
		final User user = new User();
		user.setUserInfo(new UserInfo("bob", "b", timeoutMinutes));
		user.setLastLoginTime(System.currentTimeMillis() - idleMillis);
		return user;
	}

	@Test
	public void expiresUsersIdleLongerThanTheirTimeout() throws Exception {
		final Map<String, User> users = webScannerFactory.getWebScannerServiceMap();
		users.clear();
		// A 1-minute timeout with 2 idle minutes expires, while 10 minutes does not. With a null
		// or empty timeout the job's expirationTime applies, so a minute past it expires and 2
		// idle minutes stay.
		users.put("past-own-timeout", user("1", 120000L));
		users.put("within-own-timeout", user("10", 120000L));
		users.put("past-job-timeout", user(null, UserCleanJob.expirationTime + 60000L));
		users.put("within-job-timeout", user("", 120000L));
		userCleanJob.cleanUser();
		assertEquals(new TreeSet<>(Arrays.asList("within-job-timeout", "within-own-timeout")), new TreeSet<>(users.keySet()));
		users.clear();
	}

	@Test
	public void readsImageBytesDecodingThemWhenEncryptionIsOn() throws Exception {
		final byte[] image = "image bytes".getBytes(StandardCharsets.US_ASCII);
		final File file = new File("target/encrypted-image");
		// The file holds MIME Base64 text of the bytes: with encryption on, the service must
		// return the original bytes, and with it off, the stored text unchanged.
		Files.write(file.toPath(), Base64.getMimeEncoder().encode(image));
		final ScannerProperty property = property("INITIALIZE", "bytes", false);
		property.setIsEncryptionEnabled("true");
		initialize(property);
		assertArrayEquals(image, webScannerFactory.getWebScannerImageService().getImageBytes(file.getPath()));

		property.setIsEncryptionEnabled("false");
		initialize(property);
		assertArrayEquals(Files.readAllBytes(file.toPath()), webScannerFactory.getWebScannerImageService().getImageBytes(file.getPath()));
	}
}
