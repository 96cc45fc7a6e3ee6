/*
 * Exercises the page-editing endpoints on three pages scanned before each test: renaming for a
 * rescan or insert, rotating, deleting, reordering, and finishing or removing a user. Each test
 * reads the results back through scannedimages and the files in alice's newest scan folder. The
 * expected names show the service's numbering scheme.
 */
package com.telrinex.scannertoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrinex.scannertoolkit.factory.WebScannerFactory;
import com.telrinex.scannertoolkit.model.ScannedImageStatus;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannerProperty;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class EditingTest extends ScannerServiceTestBase {

	@Autowired
	private WebScannerFactory webScannerFactory;

	@Before
	public void scanThreePages() throws Exception {
		// Three 200x300 pages, each with a black block at the top left; the START scan turns them
		// into Image0000001 to Image0000003.
		feed(200, 300, false, false, false);
		scan(property("START", "editing", false));
	}

	private List<String> names() throws Exception {
		final List<String> names = new ArrayList<>();
		for (final ScannedImages image : scannedImages()) {
			names.add(image.getImageName());
		}
		return names;
	}

	/**
	 * Wraps the endpoint fields together with alice's userInfo, for example
	 * {"imageName":"Image0000001","scanOperation":"RESCAN","userInfo":{...}}.
	 */
	private static String request(final String fields) {
		return "{" + fields + ",\"userInfo\":" + USER + "}";
	}

	@Test
	public void renamesAfterARescanOrAnInsert() throws Exception {
		assertEquals("true", post("renameImage", request("\"imageName\":\"Image0000001\",\"scanOperation\":\"RESCAN\"")));
		assertEquals("true", post("renameImage", request("\"imageName\":\"Image0000002\",\"scanOperation\":\"INSERT\"")));
		// A RESCAN rename appends _3000 and an INSERT rename appends _4999, while the list keeps
		// page order; the thumbnail is renamed along with the image.
		assertEquals(Arrays.asList("Image0000001_3000", "Image0000002_4999", "Image0000003"), names());
		assertTrue(new File(scanFolder(), "Image0000001_3000_thumb.jpg").exists());
	}

	@Test
	public void rotatesClockwiseAndAnticlockwise() throws Exception {
		// clockWise goes as the string TRUE or FALSE, and the rotated page is saved under
		// newImageName.
		assertEquals("true", post("rotateImage", request("\"imageName\":\"Image0000001\",\"newImageName\":\"Image0000001_1001\",\"clockWise\":\"TRUE\"")));
		assertEquals("true", post("rotateImage", request("\"imageName\":\"Image0000002\",\"newImageName\":\"Image0000002_1002\",\"clockWise\":\"FALSE\"")));
		final BufferedImage clockwise = ImageIO.read(new File(scanFolder(), "Image0000001_1001.jpg"));
		final BufferedImage anticlockwise = ImageIO.read(new File(scanFolder(), "Image0000002_1002.jpg"));
		// A quarter turn makes the 200x300 page 300 wide. A clockwise turn moves the 100x60
		// top-left block to the top right, checked at (295,5). An anticlockwise turn moves it to
		// the bottom left, checked at (5,195) in the 200-high result.
		assertEquals(300, clockwise.getWidth());
		assertTrue(isDark(clockwise, 295, 5) && !isDark(clockwise, 5, 5));
		assertEquals(300, anticlockwise.getWidth());
		assertTrue(isDark(anticlockwise, 5, 195) && !isDark(anticlockwise, 5, 5));
		// The thumbnail of the rotated page is made for its new name, 150 wide, which is half its
		// longer side of 300.
		assertEquals(150, ImageIO.read(new File(scanFolder(), "Image0000001_1001_thumb.jpg")).getWidth());
	}

	@Test
	public void deletesImagesAndCountsThemAsDeleted() throws Exception {
		// An empty id list answers false rather than true.
		assertEquals("false", post("deleteImages", request("\"imageIdList\":[]")));
		assertEquals("true", post("deleteImages", request("\"imageIdList\":[\"Image0000002\"]")));
		assertEquals(Arrays.asList("Image0000001", "Image0000003"), names());
		// stopscanner counts two images after one of the three was deleted.
		final ScannedImageStatus stopped = JSON.readValue(post("stopscanner", USER), ScannedImageStatus.class);
		assertEquals("2", stopped.getNoOfImage());

		// three scanned, one deleted: a limit of three lets one more page in
		final ScannerProperty resume = property("RESUME", "editing", false);
		resume.setMaxCount("3");
		// Numbering continues from the highest number used, so the new page is Image0000004 and
		// the freed number 0000002 is not reused.
		scan(resume);
		assertEquals(Arrays.asList("Image0000001", "Image0000003", "Image0000004"), names());
	}

	@Test
	public void reordersTheDragPageBeforeTheDropPage() throws Exception {
		assertEquals("true", post("reorderImage", request("\"dragImageName\":\"Image0000003\",\"dropImageName\":\"Image0000001\"")));
		// The dragged page becomes Image0000001_2001 and the drop page Image0000001_2002, so both
		// sort before Image0000002 and the dragged page leaves its old number behind.
		assertEquals(Arrays.asList("Image0000001_2001", "Image0000001_2002", "Image0000002"), names());
	}

	@Test
	public void reportsRescanStatusFinishesAndRemovesTheUser() throws Exception {
		final ScannerProperty rescan = property("RESCAN", "editing", false);
		rescan.setImageName("Image0000002");
		scan(rescan);
		// After a RESCAN of one page, the status counts only that page and reports status true.
		final ScannedImageStatus status = JSON.readValue(post("rescanInsertScannedstatus", USER), ScannedImageStatus.class);
		assertEquals("1", status.getNoOfImage());
		assertTrue(status.isStatus());

		final File folder = scanFolder();
		// finishedScanning deletes the scan folder and clears the image list; removeUser also
		// deletes the newer folder and takes the a1 entry out of the factory's map, which is keyed
		// by authCode.
		assertEquals("true", post("finishedScanning", USER));
		assertFalse(folder.exists());
		assertEquals("[]", post("scannedimages", USER));

		scan(property("START", "editing", false));
		final File next = scanFolder();
		assertTrue(webScannerFactory.getWebScannerServiceMap().containsKey("a1"));
		assertEquals("true", post("removeUser", USER));
		assertFalse(next.exists());
		assertFalse(webScannerFactory.getWebScannerServiceMap().containsKey("a1"));
	}
}
