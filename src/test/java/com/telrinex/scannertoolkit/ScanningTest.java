/*
 * Drives scans end to end against the EZTwain library and the upload server. It covers
 * initializing and selecting scanners, error codes, local saving with thumbnails and TIFF uploads,
 * saving on the server, duplex, rotation, blank pages, count limits, colour modes, and resume,
 * rescan and insert numbering. Each test first puts paper in the feeder, then scans through the
 * base class helpers. It checks the answers, alice's newest scan folder and what the upload server
 * stored.
 */
package com.telrinex.scannertoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.telrinex.scannertoolkit.model.ScannedImageStatus;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.model.ScannerRequestWrapper;
import com.telrinex.scannertoolkit.model.SelectScanner;
import com.telrinex.scannertoolkit.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ScanningTest extends ScannerServiceTestBase {

	/**
	 * A null name leaves the scanner name unset, so initialize falls back to the default scanner.
	 */
	private String initializeNamed(final String scannerName) throws Exception {
		final ScannerProperty property = property("INITIALIZE", "init", false);
		property.setScannerName(scannerName);
		return initialize(property);
	}

	private ScannedImageStatus scannedStatus() throws Exception {
		return JSON.readValue(post("scannedstatus", USER), ScannedImageStatus.class);
	}

	private static List<String> uploaded(final String folder) {
		final List<String> names = Arrays.asList(new File(UPLOADS, folder).list());
		Collections.sort(names);
		return names;
	}

	private static BufferedImage read(final File file) throws Exception {
		return ImageIO.read(file);
	}

	@Test
	public void initializesAndSelectsTheNamedOrDefaultScanner() throws Exception {
		feed(200, 300, false);
		assertEquals("true", initializeNamed("Stand-in Scanner B"));
		assertEquals("true", initializeNamed(null));
		// An empty lastErrorCode means the last initialize found no error.
		assertEquals("", scannedStatus().getLastErrorCode());
		assertEquals("true", post("selectscanner",
				new ScannerRequestWrapper(null, new UserInfo("alice", "a1", null), new SelectScanner("Stand-in Scanner B"))));
	}

	@Test
	public void reportsAScannerNotConnectedAndAnEmptyFeeder() throws Exception {
		feed(200, 300, false);
		assertEquals("false", initializeNamed("No Such Scanner"));
		// A scanner name that is not connected gives code 3 and an empty feeder gives code 1; a
		// failed upload gives 2 further down.
		assertEquals("3", scannedStatus().getLastErrorCode());
		// With no blank flags, feed writes no pages and leaves the feeder empty.
		feed(200, 300);
		assertEquals("true", initializeNamed(null));
		assertEquals("1", scannedStatus().getLastErrorCode());
	}

	@Test
	public void scansEveryPageSavesItLocallyAndUploadsItsTiff() throws Exception {
		feed(200, 300, false, false, false);
		assertEquals("true", scan(property("START", "local", false)));

		final ScannedImageStatus status = scannedStatus();
		assertEquals("3", status.getNoOfImage());
		assertEquals("", status.getLastErrorCode());
		// Right after a local scan, isScanningDone is still false, scannerstatus answers true and
		// scanningUploadStatus false.
		assertFalse(status.isScanningDone());
		assertEquals("true", post("scannerstatus", USER));
		assertEquals("false", post("scanningUploadStatus", USER));

		final List<ScannedImages> images = scannedImages();
		assertEquals(3, images.size());
		final File folder = scanFolder();
		// Pages are named Image000000N with a seven-digit number from 1, so this loop is only
		// right up to nine pages; the JPEG keeps the 300 height and the thumbnail is 150 high.
		for (int page = 1; page <= 3; page++) {
			final ScannedImages image = images.get(page - 1);
			assertEquals("Image000000" + page, image.getImageName());
			assertEquals(new File(folder, image.getImageName() + ".jpg").getPath(), image.getJpgImagePath());
			assertEquals(new File(folder, image.getImageName() + "_thumb.jpg").getPath(), image.getThumbImagePath());
			assertEquals(300, read(new File(image.getJpgImagePath())).getHeight());
			assertEquals(150, read(new File(image.getThumbImagePath())).getHeight());
			final BufferedImage tiff = read(new File(UPLOADS, "local/" + image.getImageName() + ".tif"));
			// The TIFF stored by the upload server keeps the black block at the top left and white
			// at the bottom right.
			assertTrue(isDark(tiff, 5, 5) && !isDark(tiff, 195, 295));
		}

		final String path = images.get(1).getJpgImagePath();
		// The test expects the lower-case id image0000002 to find Image0000002, so the lookup
		// ignores case.
		assertEquals(path, JSON.readValue(post("getimagepath", "{\"imageId\":\"image0000002\",\"userInfo\":" + USER + "}"), ScannedImages.class)
				.getJpgImagePath());
		// getImage streams the JPEG at the given path; 200 is the page width.
		final byte[] jpeg = mockMvc.perform(get("/webscanner/getImage").param("path", path)).andExpect(status().isOk()).andReturn()
				.getResponse().getContentAsByteArray();
		assertEquals(200, ImageIO.read(new ByteArrayInputStream(jpeg)).getWidth());
		// A path that climbs out of the scan folder with .. must give 404 rather than the file.
		mockMvc.perform(get("/webscanner/getImage").param("path", folder + "/../../pom.xml")).andExpect(status().isNotFound());
		// An unknown image id answers an empty body, and the 60-second limit turns a hang into a
		// failure.
		assertEquals("", postWithin(60, "getimagepath", "{\"imageId\":\"Image0000009\",\"userInfo\":" + USER + "}"));
	}

	@Test
	public void reportsPagesThatCouldNotBeUploaded() throws Exception {
		feed(200, 300, false);
		final ScannerProperty property = property("START", "refused", false);
		// The port is bound and closed again so nothing listens there; the scan still answers
		// true, but the failed upload sets lastErrorCode to 2.
		try (ServerSocket closed = new ServerSocket(0)) {
			property.setUploadServerURL("http://127.0.0.1:" + closed.getLocalPort() + "/");
		}
		assertEquals("true", scan(property));
		assertEquals("2", scannedStatus().getLastErrorCode());
	}

	@Test
	public void reportsTheStatusOfAUserWhoHasNotScanned() throws Exception {
		feed(200, 300, false);
		scan(property("START", "status", false));
		// bob has not scanned, so scannerstatus is false and scanningUploadStatus true;
		// stopscanner for bob still counts 1 image, the number alice just scanned.
		final String bob = "{\"userName\":\"bob\",\"authCode\":\"b1\"}";
		assertEquals("false", post("scannerstatus", bob));
		assertEquals("true", post("scanningUploadStatus", bob));
		assertFalse(JSON.readValue(post("scannedstatus", bob), ScannedImageStatus.class).isScanningDone());
		assertEquals("1", JSON.readValue(postWithin(60, "stopscanner", bob), ScannedImageStatus.class).getNoOfImage());
	}

	@Test
	public void savesOnServerTheTiffAndJpgOfEachPage() throws Exception {
		feed(200, 300, false, false);
		final File temporary = new File(System.getProperty("java.io.tmpdir"));
		// Counts files in the temp directory whose names start with jai-FCSS-; the count must be
		// the same after the scan, so saving on the server leaves none behind.
		final FilenameFilter conversionCache = (dir, name) -> name.startsWith("jai-FCSS-");
		final int cachedBefore = temporary.list(conversionCache).length;
		assertEquals("true", scan(property("START", "server", true)));
		assertEquals(cachedBefore, temporary.list(conversionCache).length);
		// With saveOnServer, the local folder stays empty while a JPEG and a TIFF of each page
		// reach the upload folder.
		assertEquals(0, scanFolder().list().length);
		assertEquals("true", post("scanningUploadStatus", USER));
		assertEquals(Arrays.asList("Image0000001.jpg", "Image0000001.tif", "Image0000002.jpg", "Image0000002.tif"), uploaded("server"));
		assertEquals(300, read(new File(UPLOADS, "server/Image0000002.jpg")).getHeight());
	}

	@Test
	public void appliesDuplexRotationBlankPagesMaxCountAndColour() throws Exception {
		feed(200, 300, false, false);
		final ScannerProperty duplex = property("START", "duplex", false);
		duplex.setEnableDuplex("true");
		// The 200x300 front page turns 90 degrees to 300 wide, with its block at the top right;
		// the back page turns 180 and stays 200 wide, with its block at the bottom right.
		duplex.setFrontPageRotationMultiple("90");
		duplex.setBackPageRotationMultiple("180");
		scan(duplex);
		final BufferedImage front = read(new File(scanFolder(), "Image0000001.jpg"));
		final BufferedImage back = read(new File(scanFolder(), "Image0000002.jpg"));
		assertEquals(300, front.getWidth());
		assertTrue(isDark(front, 295, 5) && !isDark(front, 5, 5));
		assertEquals(200, back.getWidth());
		assertTrue(isDark(back, 195, 295) && !isDark(back, 5, 5));

		feed(200, 300, false, true, false, false);
		final ScannerProperty blankAndMax = property("START", "blank", false);
		// Blank-page mode 1 with threshold 0.02 drops the all-white second page, and a max count
		// of 2 ends the scan after two kept pages; the kept pages are numbered 1 and 2 despite the
		// dropped one.
		blankAndMax.setBlankPageMode("1");
		blankAndMax.setBlankPageThreshold("0.02");
		blankAndMax.setMaxCount("2");
		scan(blankAndMax);
		assertEquals(2, scannedImages().size());
		assertEquals(Arrays.asList("Image0000001.tif", "Image0000002.tif"), uploaded("blank"));

		feed(200, 300, false);
		final int[] bands = new int[3];
		// Colours 0 and 1 must give one-band JPEGs and colour 2 three bands; every sample of
		// colour 0 must be 0 or 255, that is black or white.
		for (int color = 0; color < 3; color++) {
			final ScannerProperty colour = property("START", "colour", false);
			colour.setColor(String.valueOf(color));
			scan(colour);
			final BufferedImage page = read(new File(scanFolder(), "Image0000001.jpg"));
			bands[color] = page.getRaster().getNumBands();
			if (color == 0) {
				for (final int sample : page.getRaster().getPixels(0, 0, 200, 300, (int[]) null)) {
					assertTrue(sample == 0 || sample == 255);
				}
			}
		}
		assertArrayEquals(new int[] { 1, 1, 3 }, bands);
	}

	@Test
	public void resumesRescansAndInserts() throws Exception {
		feed(200, 300, false, false);
		// RESUME after START continues the numbering, so the fourth image is Image0000004.
		scan(property("START", "actions", false));
		scan(property("RESUME", "actions", false));
		assertEquals("Image0000004", scannedImages().get(3).getImageName());

		feed(120, 120, false);
		final ScannerProperty rescan = property("RESCAN", "actions", false);
		rescan.setImageName("Image0000002");
		// RESCAN replaces Image0000002 in place with the new 120-wide page, leaving four images.
		scan(rescan);
		assertEquals(120, read(new File(scanFolder(), "Image0000002.jpg")).getWidth());
		assertEquals(4, scannedImages().size());

		// the page makes room for the inserted pages by renaming the page they go before
		feed(100, 100, false, false);
		// The INSERT rename turns Image0000003 into Image0000003_4999, and inserting with the
		// prefix Image0000003_4 names the new pages _4001 and _4002, which sort before it.
		assertEquals("true", post("renameImage", "{\"imageName\":\"Image0000003\",\"scanOperation\":\"INSERT\",\"userInfo\":" + USER + "}"));
		final ScannerProperty insert = property("INSERT", "actions", false);
		insert.setImageName("Image0000003_4");
		scan(insert);
		final List<ScannedImages> images = scannedImages();
		assertEquals(6, images.size());
		assertEquals("Image0000003_4001", images.get(2).getImageName());
		assertEquals("Image0000003_4002", images.get(3).getImageName());
		assertEquals("Image0000003_4999", images.get(4).getImageName());
		// Inserted pages are uploaded under their new names.
		assertTrue(new File(UPLOADS, "actions/Image0000003_4002.tif").exists());
	}
}
