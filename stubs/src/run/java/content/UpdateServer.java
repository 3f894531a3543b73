package content;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's update server: serves the files of one folder over HTTP on this
 * machine, at the port the app's strings name (the build fills target/server: the self-update
 * answer, version.xml and the files it names). It keeps the requests it was asked for.
 */
public class UpdateServer {

	public static final int PORT = 8360;

	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer server;

	public UpdateServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The folder the build fills. */
	public static File builtFolder() {
		return new File(System.getProperty("server.dir", "target/server"));
	}

	public void stop() {
		server.stop(0);
	}
}
