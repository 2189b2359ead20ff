// Part of the backend stand-in (see BackendServer): the web pages the app opens under the web base
// URL (web views, help and dashboard pages). Each path answers a plain HTML page naming it; the data
// file's "web_pages" may give a path its title and text.
package backend;

import com.google.gson.JsonObject;

final class WebPages {

    private WebPages() {
    }

    static void register(BackendServer server) {
        BackendState state = server.state();
        server.route("GET", "/{page*}", request -> page(state, request));
    }

    private static BackendServer.Reply page(BackendState state, Request request) {
        JsonObject pages = state.object("web_pages");
        JsonObject page = pages != null && pages.has(request.path) ? pages.getAsJsonObject(request.path) : null;
        String title = page != null && page.has("title") ? page.get("title").getAsString() : request.path;
        String text = page != null && page.has("text") ? page.get("text").getAsString() : "Page " + request.path;
        return BackendServer.Reply.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                + escape(title) + "</title></head>\n<body><h1>" + escape(title) + "</h1>\n<p>"
                + escape(text) + "</p></body></html>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
