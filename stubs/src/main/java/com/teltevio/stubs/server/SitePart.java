/*
 * Part of the stand-in server (see StandInServer): licence activation (the stand-in holds no
 * licence key, so every key is refused), key re-sending, the buy/support/terms/change-history
 * pages, and the releases found in <dataDir>/updates (installer files named "<name>-<version>.<ext>").
 */
package com.teltevio.stubs.server;

import com.teltevio.stubs.server.StandInServer.Reply;
import com.teltevio.stubs.server.StandInServer.Request;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class SitePart {

	private static final Pattern RELEASE_FILE = Pattern.compile(".*[-_]v?(\\d+\\.\\d+(?:\\.\\d+)?)\\.[A-Za-z0-9]+");

	private final StandInServer _server;

	SitePart(StandInServer server) {
		_server = server;
		server.handle("/activate", this::activate);
		server.handle("/resendRegKey", this::resendRegKey);
		server.handle("/buy", request -> page("buy.html", "Buy", "The stand-in server sells no licence key."));
		server.handle("/support", request -> page("support.html", "Support", "The stand-in server offers no support."));
		server.handle("/terms_synch.html", request -> page("terms_synch.html", "Terms of the account",
				"Accounts of the stand-in server live in its memory and are lost when it stops."));
		server.handle("/change_history.html", this::changeHistory);
		server.handle("/webapi/get_app_update_info", this::updateInfo);
		server.handlePrefix("/updates/", this::updateFile);
	}

	/** Plain-text answers read by the program's licence manager. */
	private Reply activate(Request request) {
		if (request.param("e").isEmpty()) {
			return Reply.text("err_noemail");
		}
		if (request.param("k").isEmpty()) {
			return Reply.text("err_nokey");
		}
		return Reply.text("err_invalidkey");
	}

	/** No key was ever sold for any e-mail, so there is none to send. */
	private Reply resendRegKey(Request request) {
		return Reply.json(Json.object("result", false));
	}

	private Reply changeHistory(Request request) throws IOException {
		String items = releases().stream()
				.map(release -> "<li>" + release.version + " (" + release.file.getFileName() + ")</li>")
				.collect(Collectors.joining());
		return page("change_history.html", "Change history", items.isEmpty() ? "No release." : "<ul>" + items + "</ul>");
	}

	private Reply updateInfo(Request request) throws IOException {
		List<Release> releases = releases();
		if (releases.isEmpty()) {
			return Reply.status(404, "No release in " + updatesDir());
		}
		Release latest = releases.get(0);
		return Reply.json(Json.object("version", latest.version,
				"urlUpdate", request.baseUrl() + "/updates/" + latest.file.getFileName()));
	}

	private Reply updateFile(Request request) throws IOException {
		String name = request.path.substring("/updates/".length());
		Path file = updatesDir().resolve(name);
		if (name.contains("/") || name.contains("\\") || !Files.isRegularFile(file)) {
			return Reply.status(404, "No such file: " + name);
		}
		return Reply.bytes("application/octet-stream", Files.readAllBytes(file));
	}

	private Path updatesDir() {
		return _server.getDataDir().resolve("updates");
	}

	/** @return the releases, newest first */
	private List<Release> releases() throws IOException {
		List<Release> releases = new ArrayList<>();
		if (Files.isDirectory(updatesDir())) {
			try (Stream<Path> files = Files.list(updatesDir())) {
				files.forEach(file -> {
					Matcher m = RELEASE_FILE.matcher(file.getFileName().toString());
					if (m.matches()) {
						releases.add(new Release(m.group(1), file));
					}
				});
			}
		}
		releases.sort(Comparator.comparing((Release r) -> r.versionParts[0])
				.thenComparing(r -> r.versionParts[1])
				.thenComparing(r -> r.versionParts[2]).reversed());
		return releases;
	}

	/** A page from <dataDir>/pages when there is one, otherwise a short page of its own. */
	private Reply page(String fileName, String title, String content) throws IOException {
		Path file = _server.getDataDir().resolve("pages").resolve(fileName);
		if (Files.isRegularFile(file)) {
			return Reply.bytes("text/html; charset=utf-8", Files.readAllBytes(file));
		}
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + content + "</p><p><small>Stand-in server on this machine</small></p></body></html>");
	}

	private static class Release {
		final String version;
		final Path file;
		final Integer[] versionParts = {0, 0, 0};

		Release(String version, Path file) {
			this.version = version;
			this.file = file;
			String[] parts = version.split("\\.");
			for (int i = 0; i < parts.length; i++) {
				versionParts[i] = Integer.parseInt(parts[i]);
			}
		}
	}
}
