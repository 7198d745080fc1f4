// The stand-in promotion server: test and example tooling, not the real backend and not shipped
// with the SDK. A plain-JVM HTTP server on 127.0.0.1 that answers the SDK's core and analytics
// calls. Requests are dispatched on the last segment of their path, so the SDK's base URLs may
// carry any prefix (e.g. http://127.0.0.1:8787/rest/v2/core/app_start). Every API call must carry
// the X-Quaderia-App and X-Quaderia-Secret headers that match this server's handle and secret,
// else it is answered 401. A GET for a path that names no endpoint is served from the data
// directory (default stubs/data), for images, videos and other files that promotions point at.
//
// Run:   mvn -f stubs/pom.xml compile exec:java [-Dexec.args="port [handle secret [dataDir]]"]
// In a test or the example: StandInServer.start(0) ... StandInServer.stop()
package com.quaderia.stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class StandInServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8787;
    public static final String DEFAULT_HANDLE = "demo-handle";
    public static final String DEFAULT_SECRET = "demo-secret";

    static final String HEADER_APP = "X-Quaderia-App";
    static final String HEADER_SECRET = "X-Quaderia-Secret";

    /** Headers printed with each request besides every X-Quaderia-* one. */
    private static final String[] PRINTED_HEADERS = { "Content-Type", "Content-Encoding", "Accept-Encoding", "User-Agent" };

    private static StandInServer shared;

    private final int requestedPort;
    private final String handle;
    private final String secret;
    private final Path dataDir;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private final PrintStream log = System.out;

    private HttpServer server;
    private ExecutorService executor;

    public StandInServer(int port) {
        this(port, DEFAULT_HANDLE, DEFAULT_SECRET, defaultDataDir());
    }

    public StandInServer(int port, String handle, String secret, Path dataDir) {
        this.requestedPort = port;
        this.handle = handle;
        this.secret = secret;
        this.dataDir = dataDir;
        handle("app_start", new AppStartEndpoint(this));
        handle("package", new PackageEndpoint(this));
        handle("load_multi_promotion", new LoadMultiPromotionEndpoint(this));
        handle("load_promotion", new LoadPromotionEndpoint(this));
        handle("recommended_apps_badge", new RecommendedAppsBadgeEndpoint(this));
        handle("promo_present", new AcknowledgeEndpoint(this));
        handle("promo_click", new AcknowledgeEndpoint(this));
        handle("register_push", new AcknowledgeEndpoint(this));
    }

    /** stubs/data when run from the project root, ../stubs/data from example/, else ./data (run from stubs/). */
    static Path defaultDataDir() {
        if (Files.isDirectory(Paths.get("stubs"))) {
            return Paths.get("stubs", "data");
        }
        return Files.isDirectory(Paths.get("..", "stubs")) ? Paths.get("..", "stubs", "data") : Paths.get("data");
    }

    // ---- static API for tests and the example (one shared server per JVM) ----

    /** Starts the shared server with the default handle and secret; port 0 picks a free port. */
    public static synchronized StandInServer start(int port) throws IOException {
        return start(port, DEFAULT_HANDLE, DEFAULT_SECRET);
    }

    public static synchronized StandInServer start(int port, String handle, String secret) throws IOException {
        if (shared != null) {
            throw new IllegalStateException("The stand-in server is already running on port " + shared.port());
        }
        StandInServer s = new StandInServer(port, handle, secret, defaultDataDir());
        s.start();
        shared = s;
        return s;
    }

    /** Stops the shared server, if one runs. */
    public static synchronized void stop() {
        if (shared != null) {
            shared.close();
            shared = null;
        }
    }

    /** The shared server, or null when none runs. */
    public static synchronized StandInServer current() {
        return shared;
    }

    // ---- instance API ----

    /** Adds or replaces the endpoint answering paths whose last segment is {@code name}. */
    public StandInServer handle(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
        return this;
    }

    public synchronized StandInServer start() throws IOException {
        if (server != null) {
            return this;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.createContext("/", this::exchange);
        s.start();
        server = s;
        log.println("[stand-in] listening on http://127.0.0.1:" + port() + " (handle " + handle + ", data " + dataDir.toAbsolutePath() + ")");
        return this;
    }

    @Override
    public synchronized void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** The port listened on (the real one when 0 was asked for). */
    public synchronized int port() {
        return server != null ? server.getAddress().getPort() : requestedPort;
    }

    /** The base URL, e.g. "http://127.0.0.1:8787". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public String handle() {
        return handle;
    }

    public Path dataDir() {
        return dataDir;
    }

    /** Where requests and endpoint notes are printed. */
    PrintStream log() {
        return log;
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        synchronized (received) {
            return new ArrayList<Request>(received);
        }
    }

    /** The requests received so far for one endpoint name, oldest first. */
    public List<Request> requests(String endpointName) {
        List<Request> out = new ArrayList<Request>();
        for (Request r : requests()) {
            if (endpointName.equals(r.endpoint())) {
                out.add(r);
            }
        }
        return out;
    }

    public void clearRequests() {
        received.clear();
    }

    // ---- dispatch ----

    private void exchange(HttpExchange ex) throws IOException {
        Response response;
        try {
            Request request = read(ex);
            received.add(request);
            print(request);
            response = dispatch(request);
        } catch (Exception e) {
            log.println("[stand-in] error: " + e);
            response = Response.json(500, Collections.singletonMap("error", String.valueOf(e)));
        }
        try {
            send(ex, response);
        } finally {
            ex.close();
        }
    }

    private Response dispatch(Request request) throws IOException {
        Endpoint endpoint = endpoints.get(request.endpoint());
        if (endpoint == null) {
            if ("GET".equals(request.method()) || "HEAD".equals(request.method())) {
                return serveFile(request.path());
            }
            return Response.json(404, Collections.singletonMap("error", "No endpoint " + request.endpoint()));
        }
        if (!handle.equals(request.header(HEADER_APP)) || !secret.equals(request.header(HEADER_SECRET))) {
            log.println("[stand-in]   -> 401: app handle or secret doesn't match");
            return Response.json(401, Collections.singletonMap("error", "Invalid app handle or secret"));
        }
        try {
            return endpoint.handle(request);
        } catch (IllegalArgumentException e) {
            log.println("[stand-in]   -> 400: " + e.getMessage());
            return Response.json(400, Collections.singletonMap("error", e.getMessage()));
        }
    }

    private Response serveFile(String path) throws IOException {
        Path base = dataDir.toAbsolutePath().normalize();
        Path file = base.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            return Response.json(404, Collections.singletonMap("error", "No file " + path));
        }
        String type = Files.probeContentType(file);
        return new Response(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }

    private static Request read(HttpExchange ex) throws IOException {
        byte[] raw;
        try (InputStream in = ex.getRequestBody()) {
            raw = in.readAllBytes();
        }
        Headers h = ex.getRequestHeaders();
        boolean gzip = raw.length >= 2 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b;
        String encoding = h.getFirst("Content-Encoding");
        if (gzip || (encoding != null && encoding.toLowerCase().contains("gzip"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(raw))) {
                raw = in.readAllBytes();
            }
        }
        String path = ex.getRequestURI().getRawPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        return new Request(ex.getRequestMethod(), path, ex.getRequestURI().getRawQuery(), endpoint, h,
                new String(raw, StandardCharsets.UTF_8));
    }

    private void print(Request request) {
        StringBuilder sb = new StringBuilder();
        sb.append("[stand-in] ").append(request).append('\n');
        Map<String, String> shown = new LinkedHashMap<String, String>();
        for (String name : PRINTED_HEADERS) {
            if (request.header(name) != null) {
                shown.put(canonical(name), String.join(", ", request.headers().get(name)));
            }
        }
        for (Map.Entry<String, List<String>> e : request.headers().entrySet()) {
            if (e.getKey().toLowerCase().startsWith("x-quaderia-")) {
                shown.put(canonical(e.getKey()), String.join(", ", e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : shown.entrySet()) {
            sb.append("[stand-in]   ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
        }
        if (!request.body().isEmpty()) {
            sb.append("[stand-in]   body: ").append(request.body().strip()).append('\n');
        }
        log.print(sb);
        log.flush();
    }

    /** "x-quaderia-app" -> "X-Quaderia-App". */
    private static String canonical(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        boolean upper = true;
        for (char c : name.toCharArray()) {
            sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
            upper = c == '-';
        }
        return sb.toString();
    }

    private void send(HttpExchange ex, Response response) throws IOException {
        byte[] body = response.body;
        Headers out = ex.getResponseHeaders();
        if (response.contentType != null) {
            out.set("Content-Type", response.contentType);
        }
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (body.length > 0 && accept != null && accept.toLowerCase().contains("gzip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (OutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(body);
            }
            body = bytes.toByteArray();
            out.set("Content-Encoding", "gzip");
        }
        boolean noBody = body.length == 0 || response.status == 204 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(response.status, noBody ? -1 : body.length);
        if (!noBody) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        // Files such as images are summed up rather than printed, so the log stays text.
        boolean text = response.contentType == null || response.contentType.startsWith("text/") || response.contentType.contains("json");
        log.println("[stand-in]   -> " + response.status + (noBody ? "" : " " + (text ? response.bodyText()
                : response.body.length + " bytes of " + response.contentType)));
    }

    // ---- command line ----

    /** Arguments: [port [handle secret [dataDir]]]; runs until the process is stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String handle = args.length > 2 ? args[1] : DEFAULT_HANDLE;
        String secret = args.length > 2 ? args[2] : DEFAULT_SECRET;
        Path dataDir = args.length > 3 ? Paths.get(args[3]) : defaultDataDir();
        StandInServer s = new StandInServer(port, handle, secret, dataDir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        s.start();
    }
}
