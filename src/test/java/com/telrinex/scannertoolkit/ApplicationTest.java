/*
 * Checks start-up of the service as a whole. The embedded Tomcat must run an HTTPS connector and a
 * plain HTTP connector, each on a port from its configured list. CORS must let only the configured
 * origin through. TomcatConfig must take the first free port of each list or refuse to start.
 * Building the scanner factory must empty the temp folder and load native libraries from
 * DriverDLL, and the scanner list must come from the EZTwain library.
 */
package com.telrinex.scannertoolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telrinex.scannertoolkit.config.TomcatConfig;
import com.telrinex.scannertoolkit.constants.WebScannerToolKitConstants;
import com.telrinex.scannertoolkit.factory.WebScannerFactoryImpl;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.catalina.connector.Connector;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.embedded.EmbeddedWebApplicationContext;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainer;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.StreamUtils;

public class ApplicationTest extends ScannerServiceTestBase {

	@Autowired
	private EmbeddedWebApplicationContext context;

	@Value("${server.https.port}")
	private String[] sslPorts;

	@Value("${server.portinfo}")
	private String[] httpPorts;

	@Test
	public void startsHttpsAndPlainHttpWithCors() throws Exception {
		// The asserts rely on connector order: index 0 must be the HTTPS connector and index 1 the
		// added plain HTTP one, so swapping their order in the configuration breaks this test.
		final Connector[] connectors = ((TomcatEmbeddedServletContainer) context.getEmbeddedServletContainer()).getTomcat().getService()
				.findConnectors();
		assertEquals("https", connectors[0].getScheme());
		assertTrue(Arrays.asList(sslPorts).contains(String.valueOf(connectors[0].getPort())));
		assertEquals("http", connectors[1].getScheme());
		assertTrue(Arrays.asList(httpPorts).contains(String.valueOf(connectors[1].getPort())));

		// Trusts only the certificate in the bundled PKCS12 keystore, so the HTTPS call below
		// succeeds without the JVM's default trust store; KeyStore.load fails if the password does
		// not match the keystore.
		final KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(getClass().getResourceAsStream("/keystore.p12"), "changeit".toCharArray());
		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(keyStore);
		final SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		final HttpsURLConnection https = (HttpsURLConnection) new URL("https://localhost:" + connectors[0].getPort() + "/").openConnection();
		https.setSSLSocketFactory(sslContext.getSocketFactory());
		assertEquals(200, https.getResponseCode());

		final String allowed = getFrom(connectors[1].getPort(), "http://dcma.example");
		assertTrue(allowed, allowed.startsWith("HTTP/1.1 200") && allowed.contains("Access-Control-Allow-Origin: http://dcma.example"));
		final String refused = getFrom(connectors[1].getPort(), "http://other.example");
		assertTrue(refused, refused.startsWith("HTTP/1.1 403") && !refused.contains("Access-Control-Allow-Origin"));
	}

	/** GET / from a page of the origin given, through a plain socket, as HttpURLConnection drops the Origin header. */
	private static String getFrom(final int port, final String origin) throws Exception {
		// Connection: close makes the server end the stream after one response, which is what lets
		// copyToString return instead of waiting on a kept-alive socket.
		try (Socket http = new Socket("localhost", port)) {
			http.getOutputStream().write(("GET / HTTP/1.1\r\nHost: localhost\r\nOrigin: " + origin + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			return StreamUtils.copyToString(http.getInputStream(), StandardCharsets.US_ASCII);
		}
	}

	@Test
	public void takesTheFirstFreePortOfEachList() throws Exception {
		// Two ephemeral ports: taken stays bound to keep one port busy, while free is closed at
		// once so its number is very likely unused when TomcatConfig probes it; the second close
		// by try-with-resources is harmless.
		try (ServerSocket taken = new ServerSocket(0); ServerSocket free = new ServerSocket(0)) {
			final int freePort = free.getLocalPort();
			free.close();
			final TomcatConfig tomcatConfig = new TomcatConfig();
			final String[] ports = { String.valueOf(taken.getLocalPort()), String.valueOf(freePort) };
			// A directly constructed TomcatConfig gets no injection, so both lists are set by
			// reflection; putting the busy port first shows the list is walked in order and busy
			// ports are skipped.
			ReflectionTestUtils.setField(tomcatConfig, "sslPorts", ports);
			ReflectionTestUtils.setField(tomcatConfig, "availablePorts", ports);
			final TomcatEmbeddedServletContainerFactory factory = (TomcatEmbeddedServletContainerFactory) tomcatConfig.servletContainer();
			// getPort is the HTTPS choice and the first additional connector is the plain HTTP
			// one; each list is resolved on its own, so here both come out as freePort.
			assertEquals(freePort, factory.getPort());
			assertEquals(freePort, factory.getAdditionalTomcatConnectors().iterator().next().getPort());

			// With only busy ports in both lists, servletContainer must throw
			// IllegalStateException rather than fall back to a port outside the lists.
			final TomcatConfig noFreePort = new TomcatConfig();
			final String[] takenPorts = { String.valueOf(taken.getLocalPort()) };
			ReflectionTestUtils.setField(noFreePort, "sslPorts", takenPorts);
			ReflectionTestUtils.setField(noFreePort, "availablePorts", takenPorts);
			try {
				noFreePort.servletContainer();
				fail("started on a port out of the lists");
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void clearsTheScanFolderAndLoadsTheDriverLibrariesOnStartUp() throws Exception {
		// Leaves a stale scan folder holding a file under temp, so the factory's start-up cleanup
		// has something to remove.
		final File scanFolder = new File(WebScannerToolKitConstants.baseDirectory, "temp/old1");
		assertTrue(scanFolder.mkdirs() && new File(scanFolder, "Image0000001.jpg").createNewFile());
		final File driverFolder = new File(WebScannerToolKitConstants.baseDirectory, "DriverDLL");
		final File library = new File(driverFolder, "libEZPdf.so");
		driverFolder.mkdirs();
		try {
			// The library from stubs is copied into DriverDLL under another name; constructing the
			// factory must set jna.library.path to that folder and load the copied file by its
			// path.
			Files.copy(Paths.get("stubs/eztwain/libEztwain3.so"), library.toPath(), StandardCopyOption.REPLACE_EXISTING);
			new WebScannerFactoryImpl();
			assertEquals(driverFolder.getPath(), System.getProperty("jna.library.path"));
			// /proc/self/maps lists the files mapped into this JVM, so this check works only on
			// Linux.
			assertTrue(new String(Files.readAllBytes(Paths.get("/proc/self/maps")), StandardCharsets.US_ASCII).contains(library.getPath()));
		} finally {
			// The driver folder is removed even when an assertion fails, so the copied library
			// does not linger for later runs.
			FileSystemUtils.deleteRecursively(driverFolder);
		}
		// The temp folder itself must survive while its old subfolders are deleted.
		assertTrue(scanFolder.getParentFile().isDirectory());
		assertFalse(scanFolder.exists());
	}

	@Test
	public void listsTheScannersOfTheStandIn() throws Exception {
		// The expected list is the EZTWAIN_SOURCES environment variable split on semicolons;
		// assertArrayEquals also checks the order.
		final String json = post("scannerlist", USER);
		assertArrayEquals(System.getenv("EZTWAIN_SOURCES").split(";"), JSON.readValue(json, String[].class));
	}
}
