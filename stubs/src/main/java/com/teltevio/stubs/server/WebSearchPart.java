/*
 * Part of the stand-in server (see StandInServer), which stands in for the program's server here.
 */
package com.teltevio.stubs.server;

/**
 * STAND-IN part: the web module paths of the program's server (see WebSearchStandIn), over the
 * data file "web_recipes.json" of the server's data folder.
 */
public class WebSearchPart {

	public WebSearchPart(StandInServer server) {
		WebSearchStandIn standIn;
		try {
			standIn = new WebSearchStandIn(server.getDataDir().resolve("web_recipes.json"));
		} catch (Exception e) {
			throw new IllegalStateException("Can't read web_recipes.json", e);
		}
		StandInServer.Handler handler = request -> {
			byte[] body = standIn.handle(request.path, request.params, request.baseUrl());
			return body == null ? StandInServer.Reply.status(404, "No such page: " + request.path)
					: StandInServer.Reply.bytes(WebSearchStandIn.contentType(request.path), body);
		};
		for (String path : new String[] {"/web_search/home.html", "/webapi/get_websearch_initial_data", "/webapi/search_web_recipes", "/webapi/auto_import_recipe_v2"}) {
			server.handle(path, handler);
		}
		server.handlePrefix("/web_images/", handler);
	}
}
