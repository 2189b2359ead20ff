// Stand-in for the app's backend: its REST API (under /api/v1/, which the Retrofit services nested in
// com.syvafen.android.data.repository.*Repository call) and its web pages (under the web base URL).
// That server can't be had; this one runs on 127.0.0.1 on a free port and answers from a small data
// file (stubs/backend/data.json) plus in-memory state, one state per server instance, so that what a
// request writes shows in what the next one reads. Endpoints are rows of one routing table
// (method + path pattern with {params} -> handler); each *Endpoints class adds its rows.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Path prefix of the REST API; Retrofit's base URL is {@link #apiBaseUrl()}. */
    public static final String API_PREFIX = "/api/v1/";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Answers one request: a {@link Reply}, null (204) or anything Gson writes as JSON (200). */
    public interface Handler {
        Object handle(Request request);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names;
        final int literalSegments;
        final boolean wildcard;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            this.names = new ArrayList<>();
            StringBuilder regex = new StringBuilder();
            int literals = 0;
            boolean rest = false;
            for (String segment : path.substring(1).split("/", -1)) {
                regex.append('/');
                if (segment.startsWith("{") && segment.endsWith("*}")) {
                    // {name*}: the rest of the path, slashes included (web pages).
                    names.add(segment.substring(1, segment.length() - 2));
                    regex.append("(.*)");
                    rest = true;
                } else if (segment.startsWith("{") && segment.endsWith("}")) {
                    names.add(segment.substring(1, segment.length() - 1));
                    regex.append("([^/]+)");
                } else {
                    literals++;
                    regex.append(Pattern.quote(segment));
                }
            }
            this.pattern = Pattern.compile(regex.toString());
            this.literalSegments = literals;
            this.wildcard = rest;
        }
    }

    /** One request as the stand-in received it; tests read them through {@link #received()}. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String body;

        Received(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private final BackendState state;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    /** A server over the project's data file, stubs/backend/data.json. */
    public BackendServer() {
        this(defaultDataFile());
    }

    public BackendServer(Path dataFile) {
        this.state = new BackendState(dataFile);
        StartEndpoints.register(this);
        SearchEndpoints.register(this);
        CarEndpoints.register(this);
        OrderEndpoints.register(this);
        PaymentEndpoints.register(this);
        CardEndpoints.register(this);
        OwnerEndpoints.register(this);
        AccountEndpoints.register(this);
        RentalEndpoints.register(this);
        AgreementEndpoints.register(this);
        OpenAgreementEndpoints.register(this);
        CommunicationEndpoints.register(this);
        MatchEndpoints.register(this);
        GeocodingEndpoints.register(this);
        Images.register(this);
        WebPages.register(this);
    }

    /**
     * The data file: the system property backend.data if set, else stubs/backend/data.json under
     * the project root (Maven's basedir in tests, the working directory for a start command).
     */
    public static Path defaultDataFile() {
        String file = System.getProperty("backend.data");
        if (file != null) return Paths.get(file);
        String root = System.getProperty("basedir", System.getProperty("user.dir"));
        return Paths.get(root, "stubs", "backend", "data.json");
    }

    /**
     * Adds a row to the routing table: method and path with {params} (one segment each) or a last
     * {name*} (the rest of the path), e.g. "/api/v1/users/{id}". Where several rows match, the one
     * with the most literal segments answers.
     */
    public BackendServer route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
        return this;
    }

    /** Adds an API row; the path is relative to /api/v1/, as in the Retrofit annotations. */
    public BackendServer api(String method, String path, Handler handler) {
        return route(method, API_PREFIX + path, handler);
    }

    public BackendState state() {
        return state;
    }

    /** Starts listening on 127.0.0.1 on a free port; returns the base URL (no trailing slash). */
    public synchronized String start() {
        if (server != null) return baseUrl;
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // One thread: requests are answered in turn, so the state needs no locking.
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public String baseUrl() {
        if (baseUrl == null) throw new IllegalStateException("backend stand-in not started");
        return baseUrl;
    }

    /** Base URL of the REST API, with its trailing slash (Retrofit needs it). */
    public String apiBaseUrl() {
        return baseUrl() + API_PREFIX;
    }

    /** Base URL of the web pages. */
    public String webBaseUrl() {
        return baseUrl();
    }

    /** Requests received so far, oldest first. */
    public List<Received> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(readAll(in), StandardCharsets.UTF_8);
        }
        received.add(new Received(method, path, query, body));
        try {
            reply = dispatch(exchange, method, path, query, body);
        } catch (Reply thrown) {
            reply = thrown;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "internal_error", "Stand-in failed: " + e);
        }
        byte[] bytes = reply.body;
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        boolean empty = bytes.length == 0 || "HEAD".equals(method);
        exchange.sendResponseHeaders(reply.status, empty ? -1 : bytes.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply dispatch(HttpExchange exchange, String method, String rawPath, String query, String body) {
        String path = decode(rawPath);
        Route best = null;
        Matcher bestMatch = null;
        for (Route route : routes) {
            if (!route.method.equals(method)) continue;
            // A path under the API never falls to a catch-all row: it gets the API's 404.
            if (route.wildcard && path.startsWith(API_PREFIX)) continue;
            Matcher matcher = route.pattern.matcher(path);
            if (matcher.matches() && (best == null || route.literalSegments > best.literalSegments)) {
                best = route;
                bestMatch = matcher;
            }
        }
        if (best == null) {
            System.err.println("backend stand-in: no endpoint for " + method + " " + path);
            return Reply.error(404, "not_found", "No stand-in endpoint for " + method + " " + path);
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < best.names.size(); i++) {
            params.put(best.names.get(i), bestMatch.group(i + 1));
        }
        Request request = new Request(state, method, path, params, query,
                exchange.getRequestHeaders(), body);
        Object result = best.handler.handle(request);
        if (result instanceof Reply) return (Reply) result;
        if (result == null) return Reply.noContent();
        return Reply.json(result);
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** An HTTP answer; thrown by handlers to end early (errors, 401). */
    public static final class Reply extends RuntimeException {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            super(null, null, false, false);
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, Object body) {
            String text = body instanceof JsonElement ? GSON.toJson((JsonElement) body) : GSON.toJson(body);
            return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply json(Object body) {
            return json(200, body);
        }

        public static Reply noContent() {
            return new Reply(204, "application/json; charset=utf-8", new byte[0]);
        }

        public static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(200, contentType, body);
        }

        /** The API's error body: {"errors": [{"code", "localized_description"}]}. */
        public static Reply error(int status, String code, String description) {
            return error(status, code, description, null);
        }

        /** An error about one field of the request (attribute), e.g. a taken email. */
        public static Reply error(int status, String code, String description, String attribute) {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("localized_description", description);
            if (attribute != null) error.addProperty("attribute", attribute);
            JsonObject root = new JsonObject();
            com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
            errors.add(error);
            root.add("errors", errors);
            return json(status, root);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Runs the stand-in alone: prints its base URLs and serves until killed. Argument: a data file. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = args.length > 0 ? new BackendServer(Paths.get(args[0])) : new BackendServer();
        server.start();
        System.out.println("API " + server.apiBaseUrl());
        System.out.println("web " + server.webBaseUrl());
        Thread.currentThread().join();
    }

    static JsonObject parseObject(String text) {
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }
}
