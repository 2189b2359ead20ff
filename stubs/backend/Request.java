// Part of the backend stand-in (see BackendServer): one request to the app's REST API or web pages,
// with its path params, query, form fields, JSON body and the user its session token names.
package backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {

    private static final Pattern TOKEN = Pattern.compile("Token token=\"([^\"]*)\"");
    private static final Pattern AUTH_COOKIE = Pattern.compile("(?:^|;)\\s*auth_token=([^;]*)");

    public final String method;
    public final String path;
    public final String body;
    private final BackendState state;
    private final Map<String, String> params;
    private final Map<String, List<String>> query;
    private final Headers headers;
    private Map<String, List<String>> form;
    private JsonObject json;

    Request(BackendState state, String method, String path, Map<String, String> params, String rawQuery,
            Headers headers, String body) {
        this.state = state;
        this.method = method;
        this.path = path;
        this.params = params;
        this.query = parsePairs(rawQuery);
        this.headers = headers;
        this.body = body;
    }

    /** A path param named in the route, e.g. {userId}. */
    public String param(String name) {
        return params.get(name);
    }

    public long longParam(String name) {
        try {
            return Long.parseLong(params.get(name));
        } catch (NumberFormatException e) {
            throw BackendServer.Reply.error(404, "not_found", "No " + name + " " + params.get(name));
        }
    }

    /** First value of a query parameter, or null. */
    public String query(String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** All values of a query parameter (e.g. picked_car_ids[]). */
    public List<String> queries(String name) {
        List<String> values = query.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    public Map<String, List<String>> query() {
        return Collections.unmodifiableMap(query);
    }

    /** First value of a form field (@FormUrlEncoded bodies), or null. */
    public String form(String name) {
        List<String> values = forms(name);
        return values.isEmpty() ? null : values.get(0);
    }

    public List<String> forms(String name) {
        if (form == null) form = parsePairs(body);
        List<String> values = form.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    /** The JSON body (@Body), or an empty object. */
    public JsonObject json() {
        if (json == null) {
            json = body == null || body.isBlank() ? new JsonObject() : BackendServer.parseObject(body);
        }
        return json;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The stand-in's base URL as the app reached it (for links and pictures in answers). */
    public String baseUrl() {
        return "http://" + header("Host");
    }

    /** The session token the app sends as Authorization: Token token="...", or null. */
    public String apiToken() {
        String authorization = header("Authorization");
        if (authorization == null) return null;
        Matcher matcher = TOKEN.matcher(authorization);
        return matcher.find() ? matcher.group(1) : null;
    }

    /** The user whose session token came with the request, or null when logged out. */
    public JsonObject user() {
        return state.userByToken(apiToken());
    }

    /**
     * The user of a web page: whose one-time token (profile/tott, taken once) came as the tott query
     * parameter, or whose auth token (profile/auth_token) came as the auth_token cookie; or null.
     */
    public JsonObject webUser() {
        for (JsonObject token : state.all("one_time_tokens")) {
            if (!BackendState.str(token, "tott").equals(query("tott"))) continue;
            state.remove("one_time_tokens", token.get("id").getAsLong());
            return state.find("users", token.get("user_id").getAsLong());
        }
        Matcher matcher = AUTH_COOKIE.matcher(header("Cookie") == null ? "" : header("Cookie"));
        if (!matcher.find()) return null;
        for (JsonObject user : state.all("users")) {
            if (matcher.group(1).equals(BackendState.str(user, "auth_token"))) return user;
        }
        return null;
    }

    /** The logged-in user; answers 401 when there is none. */
    public JsonObject requireUser() {
        JsonObject user = user();
        if (user == null) {
            throw BackendServer.Reply.error(401, "unauthorized", "You need to log in to continue.");
        }
        return user;
    }

    private static Map<String, List<String>> parsePairs(String text) {
        Map<String, List<String>> pairs = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return pairs;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = formDecode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : formDecode(pair.substring(eq + 1));
            pairs.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return pairs;
    }

    private static String formDecode(String s) {
        return java.net.URLDecoder.decode(s, java.nio.charset.StandardCharsets.UTF_8);
    }
}
