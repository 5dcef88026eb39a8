/*
 * Replacement for the Picasa Web Albums server and its ClientLogin, which are gone: a small
 * in-memory HTTP server on loopback, started in-process by the tests and the start command.
 * ClientLogin gives a token to any non-empty account and password. It serves the album feed
 * (with ?tag=), the user feed (all albums' photos), photo upload into an album (multipart
 * related: the Atom entry and the image), tag insert on the photo's feed link, PATCH of title
 * and summary on the edit link, and the images under /images/<id>/<name> and
 * /images/<id>/s<size>/<name>, as application/octet-stream. Feed order is upload order.
 */
package com.lanleria.stubs.picasa;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Routes every request through one handler by its path. ClientLogin and the images need no token,
 * while each /data/ request needs an Authorization header naming a token this server issued
 * earlier. The photo list and the id counter are shared by all requests, and both are read or
 * changed only while holding the server's lock. The token set is a concurrent set instead.
 */
public class PicasaServer implements HttpHandler {
	private static final String ATOM = "application/atom+xml; charset=UTF-8";
	private static final String NAMESPACES = " xmlns='http://www.w3.org/2005/Atom'"
			+ " xmlns:media='http://search.yahoo.com/mrss/' xmlns:gd='http://schemas.google.com/g/2005'";

	private final HttpServer server;
	private final String url;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final List<Photo> photos = new ArrayList<Photo>();
	private long nextId = 1000;

	private static class Photo {
		long id;
		String albumId;
		String title;
		String summary;
		String updated;
		List<String> tags = new ArrayList<String>();
		byte[] image;
	}

	private PicasaServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "picasa-server");
			thread.setDaemon(true);
			return thread;
		}));
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.start();
	}

	public static PicasaServer start() throws IOException {
		return new PicasaServer();
	}

	/** The server's address, for the system property picasa.server. */
	public String getUrl() {
		return url;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/accounts/ClientLogin")) {
				clientLogin(exchange);
			} else if (path.startsWith("/images/")) {
				image(exchange, path.substring("/images/".length()).split("/"));
			} else if (!path.startsWith("/data/")) {
				send(exchange, 404, "text/plain", "Not found");
			} else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))
					.replace("GoogleLogin auth=", ""))) {
				send(exchange, 401, "text/plain", "Token invalid");
			} else {
				data(exchange, path.substring("/data/".length()).split("/"));
			}
		} catch (Exception e) {
			send(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	private void clientLogin(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8));
		if (isEmpty(form.get("Email")) || isEmpty(form.get("Passwd"))) {
			send(exchange, 403, "text/plain", "Error=BadAuthentication\n");
			return;
		}
		String token = UUID.randomUUID().toString();
		tokens.add(token);
		send(exchange, 200, "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
	}

	/** feed|entry/api/user/default[/albumid/A[/photoid/P]] */
	private synchronized void data(HttpExchange exchange, String[] parts) throws Exception {
		String method = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
		if (method == null) {
			method = exchange.getRequestMethod();
		}
		// After the split on '/', parts[5] holds the album id and parts[7] the photo id. The user
		// segment, parts[3], is never read, so every valid token sees every album, unlike the real
		// service, whose feeds belong to the named or signed-in user.
		String albumId = parts.length > 5 ? parts[5] : null;
		Photo photo = parts.length > 7 ? find(Long.parseLong(parts[7])) : null;
		if (parts.length > 7 && photo == null) {
			send(exchange, 404, "text/plain", "No such photo");
		} else if (method.equals("GET") && parts[0].equals("feed") && photo == null) {
			String tag = parseQuery(exchange.getRequestURI().getRawQuery()).get("tag");
			StringBuilder feed = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><feed" + NAMESPACES + ">");
			for (Photo each : photos) {
				if ((albumId == null || albumId.equals(each.albumId)) && (tag == null || each.tags.contains(tag))) {
					feed.append(entry(each, ""));
				}
			}
			send(exchange, 200, ATOM, feed.append("</feed>").toString());
		} else if (method.equals("POST") && albumId != null && photo == null) {
			upload(exchange, albumId);
		} else if (method.equals("POST") && photo != null) {
			String tag = text(parseXml(readBody(exchange)), "title");
			photo.tags.add(tag);
			send(exchange, 201, ATOM, "<entry" + NAMESPACES + "><title>" + escape(tag) + "</title><updated>"
					+ Instant.now() + "</updated></entry>");
		} else if (method.equals("PATCH") && photo != null) {
			Document patch = parseXml(readBody(exchange));
			String title = text(patch, "title");
			String summary = text(patch, "summary");
			photo.title = title != null ? title : photo.title;
			photo.summary = summary != null ? summary : photo.summary;
			photo.updated = Instant.now().toString();
			send(exchange, 200, ATOM, entry(photo, NAMESPACES));
		} else {
			send(exchange, 405, "text/plain", "Not supported");
		}
	}

	private void upload(HttpExchange exchange, String albumId) throws Exception {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
				.getBytes(StandardCharsets.UTF_8);
		List<byte[]> parts = splitMultipart(readBody(exchange), boundary);
		Document metadata = parseXml(parts.get(0));
		Photo photo = new Photo();
		photo.id = nextId++;
		photo.albumId = albumId;
		photo.title = text(metadata, "title");
		photo.summary = text(metadata, "summary");
		photo.updated = Instant.now().toString();
		photo.image = parts.get(1);
		photos.add(photo);
		send(exchange, 201, ATOM, entry(photo, NAMESPACES));
	}

	/** The body of each part: what follows its headers, less the line break before the next boundary. */
	private static List<byte[]> splitMultipart(byte[] body, byte[] boundary) {
		List<byte[]> parts = new ArrayList<byte[]>();
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int next = indexOf(body, boundary, start + boundary.length);
			if (next < 0) {
				break;
			}
			int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), start) + 4;
			int end = next - 2;
			byte[] part = new byte[end - content];
			System.arraycopy(body, content, part, 0, part.length);
			parts.add(part);
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** <id>/<name> or <id>/s<size>/<name> */
	private void image(HttpExchange exchange, String[] parts) throws IOException {
		Photo photo;
		synchronized (this) {
			photo = find(Long.parseLong(parts[0]));
		}
		if (photo == null) {
			send(exchange, 404, "text/plain", "No such image");
			return;
		}
		byte[] image = photo.image;
		if (parts.length == 3) {
			image = scaled(image, Integer.parseInt(parts[1].substring(1)));
		}
		send(exchange, 200, "application/octet-stream", image);
	}

	/** The image with its longer side scaled down to size, or as it is when it is smaller or unreadable. */
	private static byte[] scaled(byte[] image, int size) throws IOException {
		BufferedImage original = ImageIO.read(new ByteArrayInputStream(image));
		if (original == null || Math.max(original.getWidth(), original.getHeight()) <= size) {
			return image;
		}
		double scale = (double) size / Math.max(original.getWidth(), original.getHeight());
		BufferedImage scaled = new BufferedImage(Math.max(1, (int) (original.getWidth() * scale)),
				Math.max(1, (int) (original.getHeight() * scale)), BufferedImage.TYPE_INT_ARGB);
		scaled.createGraphics().drawImage(original, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}

	private String entry(Photo photo, String namespaces) {
		String path = "/api/user/default/albumid/" + photo.albumId + "/photoid/" + photo.id;
		return "<entry" + namespaces + "><title>" + escape(photo.title) + "</title><summary>"
				+ escape(photo.summary) + "</summary><updated>" + photo.updated + "</updated>"
				+ "<link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='" + url
				+ "/data/feed" + path + "'/><link rel='edit' type='application/atom+xml' href='" + url
				+ "/data/entry" + path + "'/><media:group><media:content url='" + url + "/images/" + photo.id
				+ "/photo.jpg' medium='image'/></media:group></entry>";
	}

	private Photo find(long id) {
		for (Photo photo : photos) {
			if (photo.id == id) {
				return photo;
			}
		}
		return null;
	}

	private static Document parseXml(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	/** The text of the entry's own element, or null when the entry has none. */
	private static String text(Document entry, String name) {
		NodeList nodes = entry.getDocumentElement().getElementsByTagNameNS("http://www.w3.org/2005/Atom", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static byte[] readBody(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
