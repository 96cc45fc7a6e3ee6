/*
 * Stand-in for the web application's server that receives the scanned pages. It listens on loopback and stores the
 * body of each request to /upload?WEB_SCANNED_DIRECTORY=<folder>&filename=<name> as <root>/<folder>/<name>, answering
 * 200. Run it with the java launcher:  java stubs/upload-server/UploadServer.java <port> <root>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

public class UploadServer {

	public static void main(final String[] args) throws Exception {
		final int port = Integer.parseInt(args[0]);
		final File root = new File(args[1]);
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			final Map<String, String> parameters = new HashMap<>();
			final String query = exchange.getRequestURI().getRawQuery();
			for (final String pair : query == null ? new String[0] : query.split("&")) {
				final int equals = pair.indexOf('=');
				if (equals > 0) {
					parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
			final String folder = parameters.get("WEB_SCANNED_DIRECTORY");
			final String fileName = parameters.get("filename");
			int status = 400;
			if (folder != null && fileName != null) {
				final File file = new File(new File(root, folder), fileName);
				file.getParentFile().mkdirs();
				try (InputStream body = exchange.getRequestBody()) {
					Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				System.out.println("Stored " + file + " (" + file.length() + " bytes)");
				status = 200;
			}
			final byte[] answer = (status == 200 ? "OK" : "WEB_SCANNED_DIRECTORY and filename are needed").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		System.out.println("Upload stand-in listening on http://127.0.0.1:" + port + "/ and storing under " + root.getAbsolutePath());
	}
}
