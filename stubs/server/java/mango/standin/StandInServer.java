// Stand-in of the app's backend server (the real one commands bikes and is not rebuilt): a plain
// HTTP server on loopback that keeps in-memory state seeded from standin/seed/*.json and answers the
// endpoints the app calls, in plain JSON shaped like the app's beans.
package mango.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Routes are registered by the Api classes of this package (one per area of the app); each answers
 * from and changes {@link #state}. Settings: standin.server.port (default 8090; 0 picks a free port).
 */
public class StandInServer {
    public static final Gson GSON = new Gson();
    private static final byte[] JWT_SECRET = "stand-in-jwt-secret".getBytes(StandardCharsets.UTF_8);

    /** The server's data: the seed's collections (operators, bikes, ...) plus what requests add. */
    public final JsonObject state = new JsonObject();
    /** Each request as "METHOD path", in order, for tests and the console. */
    public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<>());
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        AccountApi.register(this);
        BikeApi.register(this);
        TaskApi.register(this);
        BatteryApi.register(this);
        DetainApi.register(this);
        PlaceApi.register(this);
        WorkApi.register(this);
        LightApi.register(this);
        ServiceApi.register(this);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on the port given by standin.server.port. */
    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(Integer.getInteger("standin.server.port", 8090));
        System.out.println("stand-in server on " + s.baseUrl());
    }

    /**
     * Back to the seed data, with no requests recorded. The seed is every JSON file of standin/seed/
     * (one per area of the app); a collection (array) or table (object) named in several files gets
     * the items of all of them.
     */
    public void reset() throws IOException {
        JsonObject seed = new JsonObject();
        try {
            File dir = new File(StandInServer.class.getResource("/standin/seed").toURI());
            File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
            java.util.Arrays.sort(files);
            for (File f : files) {
                try (InputStream in = new java.io.FileInputStream(f)) {
                    JsonObject part = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : part.entrySet()) {
                        JsonElement had = seed.get(e.getKey());
                        if (had != null && had.isJsonArray() && e.getValue().isJsonArray()) had.getAsJsonArray().addAll(e.getValue().getAsJsonArray());
                        else if (had != null && had.isJsonObject() && e.getValue().isJsonObject()) {
                            for (Map.Entry<String, JsonElement> item : e.getValue().getAsJsonObject().entrySet()) had.getAsJsonObject().add(item.getKey(), item.getValue());
                        } else seed.add(e.getKey(), e.getValue());
                    }
                }
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
        synchronized (state) {
            for (String k : new ArrayList<>(state.keySet())) state.remove(k);
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) state.add(e.getKey(), e.getValue());
        }
        synchronized (requests) {
            requests.clear();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- routing ----

    /** A request as a handler sees it. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> parts = new LinkedHashMap<>();
        public JsonElement body;
        /** The request headers (case-insensitive names). */
        public com.sun.net.httpserver.Headers headers;
        /** The signed-in operator's id from the Bearer token, or null. */
        public String operatorId;

        public JsonObject bodyObject() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }

        public String bodyString(String key) {
            JsonElement e = bodyObject().get(key);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** A handler's answer: an HTTP status and a JSON (or plain text) body. */
    public static class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public interface Handler {
        Response handle(Request r) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final boolean signedIn;
        final Handler handler;

        Route(String method, String template, boolean signedIn, Handler handler) {
            this.method = method;
            this.signedIn = signedIn;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(template);
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(template.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(template.substring(last)));
            pattern = Pattern.compile(re.toString());
        }
    }

    /** Hands the requests under path to a handler of its own (no JSON routing, no state lock held). */
    public void context(String path, com.sun.net.httpserver.HttpHandler h) {
        http.createContext(path, h);
    }

    /** A route open to everyone; template paths have no leading slash, {name} matches one segment. */
    public void open(String method, String template, Handler h) {
        routes.add(new Route(method, template, false, h));
    }

    /** A route that answers 401 without a valid token. */
    public void signedIn(String method, String template, Handler h) {
        routes.add(new Route(method, template, true, h));
    }

    /** A route for operators only: 401 without a valid token, 403 for an account that is no operator. */
    public void staff(String method, String template, Handler h) {
        routes.add(new Route(method, template, true, r -> {
            JsonObject op = operator(r);
            if (op.get("operator") == null || !op.get("operator").getAsBoolean()) return error(403, "Forbidden");
            return h.handle(r);
        }));
    }

    public static Response ok(Object body) {
        return new Response(200, body instanceof String ? (String) body : GSON.toJson(body));
    }

    public static Response ok() {
        return new Response(200, "{}");
    }

    /** A refusal with the server's reason, as the app reads it ({"error": reason}). */
    public static Response error(int status, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("error", reason);
        return new Response(status, o.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        Request req = new Request();
        try {
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    req.query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
                }
            }
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                readParts(type, raw, req.parts);
            } else if (raw.length > 0) {
                try {
                    req.body = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    req.body = null;
                }
            }
            req.headers = ex.getRequestHeaders();
            req.operatorId = operatorOf(ex.getRequestHeaders().getFirst("Authorization"));
            synchronized (requests) {
                requests.add(req.method + " " + req.path);
            }
            res = dispatch(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, "服务器内部错误: " + e);
        }
        byte[] out = res.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(res.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Response dispatch(Request req) throws Exception {
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(req.method)) continue;
            for (int i = 0; i < r.names.size(); i++) req.params.put(r.names.get(i), decode(m.group(i + 1)));
            synchronized (state) {
                if (r.signedIn && operator(req) == null) return error(401, "Unauthorized");
                return r.handler.handle(req);
            }
        }
        return pathKnown ? error(405, "Method Not Allowed") : error(404, "Not Found: " + req.path);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Splits a multipart body into its named parts (file parts are kept as their byte count). */
    private static void readParts(String type, byte[] raw, Map<String, String> parts) {
        String boundary = "--" + type.replaceFirst(".*boundary=", "").replace("\"", "");
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, head));
            if (!name.find()) continue;
            String value = part.substring(head + 4).replaceFirst("\r\n$", "");
            boolean file = part.substring(0, head).contains("filename=");
            parts.put(name.group(1), file ? "file:" + value.length() : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    // ---- state helpers ----

    public JsonArray list(String collection) {
        synchronized (state) {
            if (!state.has(collection)) state.add(collection, new JsonArray());
            return state.getAsJsonArray(collection);
        }
    }

    /** The object of the collection whose field equals value, or null. */
    public JsonObject find(String collection, String field, String value) {
        synchronized (state) {
            for (JsonElement e : list(collection)) {
                JsonObject o = e.getAsJsonObject();
                JsonElement v = o.get(field);
                if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) return o;
            }
            return null;
        }
    }

    /** The signed-in operator, or null. */
    public JsonObject operator(Request req) {
        return req.operatorId == null ? null : find("operators", "_id", req.operatorId);
    }

    /** The Bike bean of "bikes" whose stock has this _id, or null (an item without "stock" is no Bike bean). */
    public JsonObject bike(String stockId) {
        for (JsonElement e : list("bikes")) {
            JsonObject stock = e.getAsJsonObject().getAsJsonObject("stock");
            if (stock != null && stockId != null && stockId.equals(str(stock, "_id"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The Bike bean of "bikes" whose stock.number.custom is number, or null. */
    public JsonObject bikeByNumber(String number) {
        for (JsonElement e : list("bikes")) {
            JsonObject stock = e.getAsJsonObject().getAsJsonObject("stock");
            JsonElement n = stock == null ? null : stock.get("number");
            if (n != null && n.isJsonObject() && number.equals(str(n.getAsJsonObject(), "custom"))) return e.getAsJsonObject();
        }
        return null;
    }

    /** The items from skip on, at most limit of them. */
    public static JsonArray page(List<? extends JsonElement> items, int skip, int limit) {
        JsonArray out = new JsonArray();
        for (int i = skip; i < items.size() && i - skip < limit; i++) out.add(items.get(i));
        return out;
    }

    // ---- uploads ----

    /**
     * A new upload record {name: prefix, a new id and extension; size} of the request's multipart part
     * "file", or null when it sent no file (or an empty one). The caller keeps it where its area does.
     */
    public static JsonObject newUpload(Request r, String prefix, String extension) {
        String file = r.parts.get("file");
        if (file == null || !file.startsWith("file:") || file.equals("file:0")) return null;
        JsonObject up = new JsonObject();
        up.addProperty("name", prefix + newId() + extension);
        up.addProperty("size", Integer.parseInt(file.substring(5)));
        return up;
    }

    /** Where an upload is served. */
    public String fileUrl(JsonObject upload) {
        return baseUrl() + "files/" + upload.get("name").getAsString();
    }

    /** The answer to an upload (ImgUpLoad): {cdnUrl}. */
    public Response uploaded(JsonObject upload) {
        JsonObject answer = new JsonObject();
        answer.addProperty("cdnUrl", fileUrl(upload));
        return ok(answer);
    }

    // ---- reading values ----

    /** The member k of o as text; "" when o or k is missing or null. */
    public static String str(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** The member k of o as a number; 0 when o or k is missing or null. */
    public static int num(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    /** The member k of o as a flag; false when o or k is missing or null. */
    public static boolean bool(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    public static boolean empty(String v) {
        return v == null || v.isEmpty();
    }

    /** A JSON text [lng, lat] (a query parameter) as two numbers, or null when it is not one. */
    public static double[] lngLatParam(String json) {
        try {
            JsonArray a = JsonParser.parseString(json).getAsJsonArray();
            return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Metres between two points (haversine). */
    public static double meters(double lng1, double lat1, double lng2, double lat2) {
        double rad = Math.PI / 180, dLat = (lat2 - lat1) * rad, dLng = (lng2 - lng1) * rad;
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Times as the app's server writes them (ISO 8601 in UTC with milliseconds). */
    public static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    public static String now() {
        return ISO.format(Instant.now());
    }

    private static int idCounter = 1000;

    public static synchronized String newId() {
        return String.format("5f%022x", ++idCounter);
    }

    // ---- tokens ----

    /** A signed JWT whose payload the app decodes (id, tel, exp, hasVerified). */
    public static String jwt(JsonObject payload) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + b64.encodeToString(sign(head + "." + body));
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_SECRET, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The operator id of a valid, unexpired "Bearer <jwt>", or null. */
    static String operatorOf(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) return null;
        String[] p = authorization.substring(7).trim().split("\\.");
        if (p.length != 3) return null;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        if (!b64.encodeToString(sign(p[0] + "." + p[1])).equals(p[2])) return null;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (payload.get("exp").getAsLong() * 1000 < System.currentTimeMillis()) return null;
        return payload.get("id").getAsString();
    }
}
