/*
 * STAND-IN for the program's own web server, which can't be had here. A small HTTP server on this
 * machine (JDK com.sun.net.httpserver) answering only the calls the program makes: session and
 * account, e-mail, licence activation (always refused), web pages, update info and files, web
 * search, sync and friends. State is kept in memory, plus a data folder given at start: "outbox/" receives every
 * e-mail the server would send (access codes, recipes, grocery lists), "updates/" holds the
 * released installers ("<name>-<version>.<ext>").
 *
 * Start (after mvn install): mvn -q -pl stubs exec:java -Dexec.mainClass=com.teltevio.stubs.server.StandInServer
 * -Dexec.args="[port] [dataDir]" (defaults: 8765, ./standin-data), listening on 127.0.0.1.
 *
 * A part of the server is a class whose constructor takes the server and registers its handlers
 * (handle, handlePrefix); it is added with one line in PARTS.
 */
package com.teltevio.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public class StandInServer {

	/** The parts of the server; each registers its handlers in its constructor. */
	private static final List<Consumer<StandInServer>> PARTS = List.of(
			AccountPart::new,
			SitePart::new,
			WebSearchPart::new,
			SyncFriendsPart::new);

	public static final int DEFAULT_PORT = 8765;
	private static final String SESSION_COOKIE = "SID";

	private final HttpServer _httpServer;
	private final Path _dataDir;
	private final Map<String, Handler> _handlers = new ConcurrentHashMap<>();
	private final Map<String, Handler> _prefixHandlers = new ConcurrentHashMap<>();
	/** Accounts by lower-case e-mail. */
	private final Map<String, Account> _accounts = new ConcurrentHashMap<>();
	/** Session id to lower-case e-mail. */
	private final Map<String, String> _sessions = new ConcurrentHashMap<>();
	private final AtomicInteger _mailCount = new AtomicInteger();
	private final SecureRandom _random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Path dataDir = Paths.get(args.length > 1 ? args[1] : "standin-data");
		StandInServer server = start(port, dataDir);
		System.out.println("Stand-in server on http://localhost:" + server.getPort() + ", data in " + dataDir.toAbsolutePath());
	}

	/** @param port 0 picks a free port */
	public static StandInServer start(int port, Path dataDir) throws IOException {
		StandInServer server = new StandInServer(port, dataDir);
		server._httpServer.start();
		return server;
	}

	private StandInServer(int port, Path dataDir) throws IOException {
		_dataDir = dataDir;
		Files.createDirectories(outboxDir());
		_httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_httpServer.setExecutor(Executors.newCachedThreadPool());
		_httpServer.createContext("/", this::dispatch);
		PARTS.forEach(part -> part.accept(this));
	}

	public int getPort() {
		return _httpServer.getAddress().getPort();
	}

	public void stop() {
		_httpServer.stop(0);
	}

	public Path getDataDir() {
		return _dataDir;
	}

	public Path outboxDir() {
		return _dataDir.resolve("outbox");
	}

	/** Answers requests for exactly this path. */
	public void handle(String path, Handler handler) {
		_handlers.put(path, handler);
	}

	/** Answers requests for every path under this prefix (ending with "/") without a handler of its own. */
	public void handlePrefix(String prefix, Handler handler) {
		_prefixHandlers.put(prefix, handler);
	}

	public Map<String, Account> accounts() {
		return _accounts;
	}

	/** @return the account, or null when the e-mail has none */
	public Account account(String email) {
		return email == null ? null : _accounts.get(email.trim().toLowerCase());
	}

	public String newAccessCode() {
		return String.format("%06d", _random.nextInt(1_000_000));
	}

	/** @return the cookie header that carries the new session */
	public String openSession(Account account) {
		String sessionId = Long.toHexString(_random.nextLong()) + Long.toHexString(_random.nextLong());
		_sessions.put(sessionId, account.email.toLowerCase());
		return SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly";
	}

	public void closeSession(Request request) {
		String sessionId = request.cookie(SESSION_COOKIE);
		if (sessionId != null) {
			_sessions.remove(sessionId);
		}
	}

	/**
	 * Writes the e-mail the server would send into the outbox folder, one file per message.
	 */
	public Path sendMail(String to, String from, String subject, String body) throws IOException {
		String name = String.format("%05d-%s.txt", _mailCount.incrementAndGet(), to.replaceAll("[^A-Za-z0-9@._-]", "_"));
		String text = "To: " + to + "\nFrom: " + from + "\nSubject: " + subject + "\n\n" + body + "\n";
		return Files.write(outboxDir().resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			String path = request.path;
			Handler handler = _handlers.get(path);
			if (handler == null) {
				handler = longestPrefixHandler(path);
			}
			if (handler == null) {
				reply = Reply.status(404, "No such page: " + path);
			} else if (path.startsWith("/swebapi/") && request.account() == null) {
				reply = Reply.status(403, "Not logged in");
			} else {
				reply = handler.handle(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, e.toString());
		}
		reply._headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
		exchange.getResponseHeaders().set("Content-Type", reply._contentType);
		exchange.sendResponseHeaders(reply._status, reply._body.length == 0 ? -1 : reply._body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply._body);
		}
	}

	private Handler longestPrefixHandler(String path) {
		String best = null;
		for (String prefix : _prefixHandlers.keySet()) {
			if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
				best = prefix;
			}
		}
		return best == null ? null : _prefixHandlers.get(best);
	}

	@FunctionalInterface
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	public static class Account {
		public final String email;
		public volatile String accessCode;
		public volatile String publicName;

		public Account(String email, String accessCode, String publicName) {
			this.email = email;
			this.accessCode = accessCode;
			this.publicName = publicName;
		}
	}

	/**
	 * One request: query and form parameters merged, the raw body kept for binary posts.
	 */
	public class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new HashMap<>();
		public final byte[] body;
		public final HttpExchange exchange;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				in.transferTo(buffer);
				body = buffer.toByteArray();
			}
			parseParams(exchange.getRequestURI().getRawQuery());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseParams(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parseParams(String encoded) {
			if (encoded == null || encoded.isEmpty()) {
				return;
			}
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				params.put(name, value);
			}
		}

		/** @return the parameter, trimmed; "" when absent */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value.trim();
		}

		public String cookie(String name) {
			List<String> headers = exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>());
			for (String header : headers) {
				for (String part : header.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						return kv[1];
					}
				}
			}
			return null;
		}

		/** @return the account of the request's session, or null when not logged in */
		public Account account() {
			String sessionId = cookie(SESSION_COOKIE);
			String email = sessionId == null ? null : _sessions.get(sessionId);
			return StandInServer.this.account(email);
		}

		/** "http://host:port" as the client addressed this server. */
		public String baseUrl() {
			String host = exchange.getRequestHeaders().getFirst("Host");
			return "http://" + (host != null ? host : "localhost:" + getPort());
		}
	}

	public static class Reply {
		final int _status;
		final String _contentType;
		final byte[] _body;
		final Map<String, String> _headers = new LinkedHashMap<>();

		public Reply(int status, String contentType, byte[] body) {
			_status = status;
			_contentType = contentType;
			_body = body;
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(String contentType, byte[] data) {
			return new Reply(200, contentType, data);
		}

		public static Reply status(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public Reply header(String name, String value) {
			_headers.put(name, value);
			return this;
		}
	}
}
