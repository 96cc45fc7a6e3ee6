/*
 * Shared fixture of the scanner tests. The Spring Boot test context runs the real service on its
 * defined ports with MockMvc, and each test class starts its own upload server process for scans
 * to upload to. Helpers build ScannerProperty settings and request wrappers for alice (authCode
 * a1), post them to /webscanner/ endpoints expecting 200, and read back the image list. feed draws
 * pages into the feeder folder. startUploadServer must set the upload port before property() runs,
 * and feed must run before a scan, since it replaces the feeder's contents.
 */
package com.telrinex.scannertoolkit;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
import com.telrinex.scannertoolkit.model.ScannedImages;
import com.telrinex.scannertoolkit.model.ScannerProperty;
import com.telrinex.scannertoolkit.model.ScannerRequestWrapper;
import com.telrinex.scannertoolkit.model.UserInfo;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.util.FileSystemUtils;

/**
 * Starts the whole service once (both connectors, with the EZTwain stand-in that surefire puts on LD_LIBRARY_PATH)
 * for every test class, and the upload server stand-in for each class; posts requests and feeds the stand-in pages.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT, properties = "cors.allowed.origins=http://dcma.example")
@AutoConfigureMockMvc
public abstract class ScannerServiceTestBase {

	/** The stand-in's feeder folder (EZTWAIN_FEEDER). */
	protected static final File FEEDER = new File(System.getenv("EZTWAIN_FEEDER"));

	/** Where the upload server stand-in stores what it receives. */
	protected static final File UPLOADS = new File("target/uploads");

	/**
	 * JSON userInfo of alice; a1 is the key under which the service keeps her in its user map, as
	 * EditingTest checks.
	 */
	protected static final String USER = "{\"userName\":\"alice\",\"authCode\":\"a1\"}";

	/**
	 * One mapper for all tests, used both to write request bodies and to read JSON answers.
	 */
	protected static final ObjectMapper JSON = new ObjectMapper();

	private static Process uploadServer;

	private static int uploadPort;

	@Autowired
	protected MockMvc mockMvc;

	@BeforeClass
	public static void startUploadServer() throws Exception {
		FileSystemUtils.deleteRecursively(UPLOADS);
		// Asks the OS for an unused port and frees it again so the upload server can bind it;
		// another process could take it in between.
		try (ServerSocket socket = new ServerSocket(0)) {
			uploadPort = socket.getLocalPort();
		}
		// Launches UploadServer.java as a single-file source program with the running JVM's java,
		// passing the port and the folder to store uploads in; stderr is merged into stdout.
		uploadServer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/upload-server/UploadServer.java",
				String.valueOf(uploadPort), UPLOADS.getPath()).redirectErrorStream(true).start();
		// Blocks until the server prints its first line, so no test uploads before it listens.
		new BufferedReader(new InputStreamReader(uploadServer.getInputStream())).readLine(); // "listening"
	}

	@AfterClass
	public static void stopUploadServer() {
		// Stops the process; uploaded files stay in target/uploads until the next class deletes
		// them on start.
		uploadServer.destroy();
	}

	/**
	 * A String body goes out as given and any other object as Jackson JSON; a status other than
	 * 200 fails the test before the body is read.
	 */
	protected String post(final String path, final Object body) throws Exception {
		return mockMvc.perform(MockMvcRequestBuilders.post("/webscanner/" + path).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content(body instanceof String ? (String) body : JSON.writeValueAsString(body)))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	/** Posts from another thread, failing when no answer comes within the seconds given. */
	protected String postWithin(final int seconds, final String path, final Object body) throws Exception {
		// The request runs on a daemon thread, so a hang ends in a TimeoutException after the
		// given seconds and does not keep the JVM alive.
		final FutureTask<String> request = new FutureTask<>(() -> post(path, body));
		final Thread thread = new Thread(request);
		thread.setDaemon(true);
		thread.start();
		return request.get(seconds, TimeUnit.SECONDS);
	}

	/** Settings of a scan by alice into the upload folder, saving locally unless saveOnServer. */
	protected ScannerProperty property(final String action, final String uploadFolder, final boolean saveOnServer) {
		// Colour 2 and duplex off are defaults that tests override; the upload URL points at this
		// class's server.
		final ScannerProperty property = new ScannerProperty();
		property.setUser("alice");
		property.setAction(action);
		property.setFolderName(uploadFolder);
		property.setUploadServerURL("http://127.0.0.1:" + uploadPort + "/");
		property.setSaveOnServerFlag(saveOnServer ? "TRUE" : "FALSE");
		property.setColor("2");
		property.setEnableDuplex("false");
		return property;
	}

	protected String scan(final ScannerProperty property) throws Exception {
		// The third wrapper argument is the scanner selection, which only the selectscanner call
		// fills in.
		return post("startscanner", new ScannerRequestWrapper(property, new UserInfo("alice", "a1", null), null));
	}

	protected String initialize(final ScannerProperty property) throws Exception {
		return post("initilizescan", new ScannerRequestWrapper(property, new UserInfo("alice", "a1", null), null));
	}

	protected List<ScannedImages> scannedImages() throws Exception {
		return Arrays.asList(JSON.readValue(post("scannedimages", USER), ScannedImages[].class));
	}

	/** alice's newest scan folder. */
	protected static File scanFolder() {
		// Takes the last of alice's folders in name order as the newest, so the code relies on
		// names sorting in creation order; with no such folder the index -1 throws.
		final File[] folders = new File(WebScannerToolKitConstants.baseDirectory, "temp").listFiles((dir, name) -> name.startsWith("alice"));
		Arrays.sort(folders);
		return folders[folders.length - 1];
	}

	/**
	 * Puts paper in the feeder, one page per entry: white with a black block in its top left corner, or all white
	 * where the entry is true (blank).
	 */
	protected static void feed(final int width, final int height, final boolean... blank) throws Exception {
		// Old pages are removed first, so each call replaces the paper instead of adding to it.
		FileSystemUtils.deleteRecursively(FEEDER);
		FEEDER.mkdirs();
		for (int page = 0; page < blank.length; page++) {
			// For example, feed(200, 300, false, true) writes page0.jpg with a 100x60 black block
			// and page1.jpg all white.
			final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			final Graphics2D graphics = image.createGraphics();
			graphics.setColor(Color.WHITE);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(Color.BLACK);
			if (!blank[page]) {
				graphics.fillRect(0, 0, width / 2, height / 5);
			}
			graphics.dispose();
			ImageIO.write(image, "jpg", new File(FEEDER, "page" + page + ".jpg"));
		}
	}

	protected static boolean isDark(final BufferedImage image, final int x, final int y) {
		// Takes the blue byte of the packed RGB value; below 100 out of 255 counts as dark, which
		// leaves room for JPEG noise.
		return (image.getRGB(x, y) & 0xff) < 100;
	}
}
