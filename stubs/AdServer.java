/*
 * Stand-in for the outside ad service that AdServerClient asks for ads; not the real service.
 * It answers GET /getadservice?token=<Base64 app token> with the next ad of its list file in turn
 * when the token names a UID and an APPID, and {"success":false} otherwise or when the list is
 * empty; it serves the ads' images under /media/.
 * Run it on its own: java stubs/AdServer.java [port] [list file]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class AdServer {
	private static final Pattern UID = Pattern.compile("\"UID\"\\s*:\\s*\"[^\"]+\"");
	private static final Pattern APPID = Pattern.compile("\"APPID\"\\s*:\\s*\"[^\"]+\"");

	/** How many ads have been answered; the next answer is ad number served modulo the list size. */
	public final AtomicInteger served = new AtomicInteger();
	private final List<String[]> ads = new ArrayList<>();
	private final Path folder;
	private final HttpServer server;

	/** Starts serving on localhost:port the ads of a list file: a line an ad, "image seconds destination". */
	public AdServer(int port, Path list) throws IOException {
		folder = list.toAbsolutePath().getParent();
		for (String line : Files.readAllLines(list)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				ads.add(line.trim().split("\\s+"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/getadservice", this::answerAd);
		server.createContext("/media/", this::sendMedia);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void answerAd(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String token = "";
		try {
			token = new String(Base64.getDecoder().decode(query.substring(query.indexOf('=') + 1)),
					StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			// No token or not Base64: answered as a failure below.
		}
		String answer = "{\"success\":false}";
		if (UID.matcher(token).find() && APPID.matcher(token).find() && !ads.isEmpty()) {
			String[] ad = ads.get(served.getAndIncrement() % ads.size());
			answer = String.format("{\"success\":true,\"media\":\"http://localhost:%d/media/%s\","
					+ "\"displayTime\":%s,\"destinationURL\":\"%s\"}",
					server.getAddress().getPort(), ad[0], ad[1], ad[2]);
		}
		send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	/** Serves an image as application/octet-stream, so that URL.getContent() gives a stream. */
	private void sendMedia(HttpExchange exchange) throws IOException {
		Path file = folder.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
		if (Files.isRegularFile(file)) {
			send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new AdServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/ads/ads.txt"));
		System.out.println("Ad stand-in on http://localhost:" + port + "/getadservice");
	}
}
