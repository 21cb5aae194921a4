// Stand-in for the game server and the analytics collector
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;
import org.msgpack.type.Value;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small HTTP server on this machine that keeps what it is sent in memory. Endpoints are
 * handlers registered under "METHOD path-prefix" (the longest matching prefix wins), so more
 * endpoints are added with {@link #route}. Run: java standin.server.GameServer [port] (default 18080).
 */
public class GameServer {

    /** One HTTP request. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange, String method, URI uri, byte[] body) {
            this.exchange = exchange;
            this.method = method;
            this.path = uri.getPath();
            this.query = uri.getRawQuery();
            this.body = body;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The JSON body as an object ({} when empty). */
        public JsonObject json() {
            return body.length == 0 ? new JsonObject() : GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        }

        /** A query parameter, URL-decoded, or null. */
        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) return kv.length < 2 ? "" : java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
            }
            return null;
        }

        /** The path's segments, e.g. "/v3/games/MINIGOLF/7" gives [v3, games, MINIGOLF, 7]. */
        public String[] segments() {
            return path.replaceAll("^/+|/+$", "").split("/+");
        }
    }

    /** One HTTP answer. */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body == null ? new byte[0] : body;
        }
    }

    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final int DEFAULT_PORT = 18080;
    static final String MSGPACK = "application/x-msgpack";
    static final String JSON = "application/json";
    static final Gson GSON = new Gson();
    static final String AUTH_HEADER = "x-cydero-titan-auth";

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final MessagePack msgpack = new MessagePack();
    private HttpServer server;

    /** Collector: the devices registered, by the token they were given (their sys.* properties). */
    public final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    /** Collector: every event received, flattened with its batch's token, sequence and session. */
    public final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    /** Every request received, as "METHOD path", batched ones included. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Users by id, as the JSON objects the client is answered with (UpperCamelCase fields). */
    public final Map<Long, JsonObject> users = new ConcurrentHashMap<>();
    /** Session tokens (the client's "SessionToken" query parameter) to user ids. */
    public final Map<String, Long> sessions = new ConcurrentHashMap<>();
    /** Ids for everything the server makes: users, games, messages... */
    public final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(1000);
    /** The server-side settings that GET /v3/config/{GAME} hands out. */
    public final Map<String, String> settings = new ConcurrentHashMap<>();

    public GameServer() {
        route("POST /register", this::register);
        route("POST /event", this::event);
        route("POST /batch", this::batch);
        route("GET /v3/config/", r -> ok(Map.of("Settings", settings)));
        // The server's operators set its settings: {Settings: {name: value}}, as GET hands them out.
        route("PUT /v3/config/", r -> {
            for (Map.Entry<String, JsonElement> e : r.json().getAsJsonObject("Settings").entrySet()) settings.put(e.getKey(), e.getValue().getAsString());
            return ok(Map.of("Settings", settings));
        });
        // The server's operators set up its catalog: PUT /operator/{collection}, see operator().
        route("PUT /operator/", this::operator);
        // The help screen's page (HELP_URL).
        route("GET /help", r -> new Response(200, "text/html", "<html><body><h1>Help</h1><p>Putt the ball into the hole in as few strokes as you can.</p></body></html>".getBytes(StandardCharsets.UTF_8)));
        StoreEndpoints.register(this);
        AdEndpoints.register(this);
        UserEndpoints.register(this);
        GameEndpoints.register(this);
        SocialEndpoints.register(this);
        TournamentEndpoints.register(this);
        PlayEndpoints.register(this);
    }

    /**
     * An operator's entry into a collection: a JSON object added to a list, or {key: value...} put into
     * a map; content (?path=) and promo files (?promo=&file=) as the raw body.
     */
    private Response operator(Request r) {
        StoreEndpoints store = StoreEndpoints.of(this);
        TournamentEndpoints t = TournamentEndpoints.of(this);
        String collection = r.segments()[1];
        if (collection.equals("content")) PlayEndpoints.content.put(r.param("path"), r.body);
        else if (collection.equals("promoContent")) SocialEndpoints.promoContent.computeIfAbsent(r.param("promo"), k -> new ConcurrentHashMap<>()).put(r.param("file"), r.body);
        else if (collection.equals("levels")) PlayEndpoints.levels.add(r.json());
        else if (collection.equals("promos")) SocialEndpoints.promos.add(r.json());
        else if (collection.equals("incentives")) SocialEndpoints.incentives.add(r.json());
        else if (collection.equals("products")) store.products.add(r.json());
        else if (collection.equals("bonusSchedule")) store.bonusSchedule.add(r.json());
        else if (collection.equals("achievements")) t.achievements.add(r.json());
        else for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            if (collection.equals("tournaments")) t.tournaments.put(e.getKey(), e.getValue().getAsJsonObject());
            else if (collection.equals("offers")) SocialEndpoints.offers.put(e.getKey(), e.getValue().getAsJsonObject());
            else if (collection.equals("tournamentResults")) SocialEndpoints.tournamentResults.put(e.getKey(), e.getValue().getAsJsonObject());
            else if (collection.equals("commodities")) store.commodities.put(Integer.valueOf(e.getKey()), e.getValue().getAsString());
            else if (collection.equals("facebookFriends")) {
                for (JsonElement f : e.getValue().getAsJsonArray()) {
                    SocialEndpoints.facebookFriends.computeIfAbsent(e.getKey(), k -> Collections.synchronizedList(new ArrayList<>())).add(f.getAsJsonObject());
                }
            } else return error(404, 404, "No such collection");
        }
        return ok(null);
    }

    /** The user whose session signed the request, or null. */
    public JsonObject userOf(Request request) {
        Long id = request.param("SessionToken") == null ? null : sessions.get(request.param("SessionToken"));
        return id == null ? null : users.get(id);
    }

    /** The client's envelope {Data, Error, IsSuccess, StatusCode} around a success. */
    public static Response ok(Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Data", data);
        body.put("IsSuccess", true);
        body.put("StatusCode", 200);
        return new Response(200, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope around an error with the program's error code. */
    public static Response error(int status, int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("Error", Map.of("Code", code, "HttpCode", status, "Message", message));
        body.put("IsSuccess", false);
        body.put("StatusCode", status);
        return new Response(status, JSON, GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    public void route(String methodAndPathPrefix, Handler handler) {
        routes.put(methodAndPathPrefix, handler);
    }

    /** Starts on the port, 0 for a free one; returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try (InputStream in = exchange.getRequestBody()) {
            response = handle(new Request(exchange, exchange.getRequestMethod(), exchange.getRequestURI(), in.readAllBytes()));
        } catch (Exception e) {
            response = new Response(500, "text/plain", String.valueOf(e).getBytes());
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response handle(Request request) throws IOException {
        requests.add(request.method + " " + request.path);
        Handler handler = null;
        int best = -1;
        for (Map.Entry<String, Handler> route : routes.entrySet()) {
            String[] key = route.getKey().split(" ", 2);
            // A "*" in a prefix stands for one path segment, e.g. "GET /v2/users/*/blocklist/";
            // a "$" at the end asks for the whole path, not a prefix.
            java.util.regex.Matcher pattern = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(key[1].replaceAll("\\$$", ""))
                    .replace("*", "\\E[^/]+\\Q")).matcher(request.path);
            boolean matches = key[1].endsWith("$") ? pattern.matches() : pattern.lookingAt();
            if (key[0].equals(request.method) && matches && key[1].length() > best) {
                handler = route.getValue();
                best = key[1].length();
            }
        }
        return handler == null ? new Response(404, "text/plain", "Not found".getBytes()) : handler.handle(request);
    }

    /**
     * Body {Requests: {id: {Method, Url, Body, DependsOn}}}, a request run after the one it depends on;
     * answer {Responses: {id: {Content, HttpStatusCode}}}.
     */
    private Response batch(Request request) throws IOException {
        Map<String, Object> responses = new LinkedHashMap<>();
        List<Map.Entry<String, JsonElement>> waiting = new ArrayList<>(request.json().getAsJsonObject("Requests").entrySet());
        while (!waiting.isEmpty()) {
            Map.Entry<String, JsonElement> entry = waiting.remove(0);
            JsonObject element = entry.getValue().getAsJsonObject();
            String dependsOn = element.has("DependsOn") && !element.get("DependsOn").isJsonNull() ? element.get("DependsOn").getAsString() : null;
            if (dependsOn != null && !responses.containsKey(dependsOn) && waiting.stream().anyMatch(e -> e.getKey().equals(dependsOn))) {
                waiting.add(entry);
                continue;
            }
            String body = element.has("Body") && !element.get("Body").isJsonNull() ? element.get("Body").getAsString() : "";
            Response answer = handle(new Request(request.exchange, element.get("Method").getAsString(),
                    URI.create(element.get("Url").getAsString()), body.getBytes(StandardCharsets.UTF_8)));
            responses.put(entry.getKey(), Map.of("Content", new String(answer.body, StandardCharsets.UTF_8), "HttpStatusCode", answer.status));
        }
        return new Response(200, JSON, GSON.toJson(Map.of("Responses", responses)).getBytes(StandardCharsets.UTF_8));
    }

    // ---- analytics collector ----

    /** Body: map of device properties. Answer: RegistrationResult [token], or BaseResult [error]. */
    private Response register(Request request) throws IOException {
        if (request.header(AUTH_HEADER) == null || request.header(AUTH_HEADER).isEmpty()) {
            return msgpackArray(401, "Missing api key");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> properties = (Map<String, Object>) toJava(msgpack.read(request.body));
        String token = UUID.randomUUID().toString();
        devices.put(token, properties);
        return msgpackArray(200, token);
    }

    /**
     * Body: MessageDto [deviceToken, sequence, session, buildType, events], each event
     * [time, priority, eventType, name, duplicateIndex, properties]. Answer: 202.
     */
    private Response event(Request request) throws IOException {
        if (request.header(AUTH_HEADER) == null || request.header(AUTH_HEADER).isEmpty()) {
            return msgpackArray(401, "Missing api key");
        }
        List<?> message = (List<?>) toJava(msgpack.read(request.body));
        for (Object e : (List<?>) message.get(4)) {
            List<?> event = (List<?>) e;
            Map<String, Object> received = new LinkedHashMap<>();
            received.put("deviceToken", message.get(0));
            received.put("sequence", message.get(1));
            received.put("session", message.get(2));
            received.put("buildType", message.get(3));
            received.put("time", event.get(0));
            received.put("priority", event.get(1));
            received.put("eventType", event.get(2));
            received.put("name", event.get(3));
            received.put("duplicateIndex", event.get(4));
            received.put("properties", event.get(5));
            events.add(received);
        }
        return new Response(202, null, null);
    }

    private Response msgpackArray(int status, String value) throws IOException {
        BufferPacker packer = msgpack.createBufferPacker();
        packer.writeArrayBegin(1);
        packer.write(value);
        packer.writeArrayEnd();
        return new Response(status, MSGPACK, packer.toByteArray());
    }

    /** A msgpack value as String, Long, Double, Boolean, List, Map or null. */
    static Object toJava(Value v) {
        if (v.isNilValue()) return null;
        if (v.isRawValue()) return v.asRawValue().getString();
        if (v.isIntegerValue()) return v.asIntegerValue().getLong();
        if (v.isFloatValue()) return v.asFloatValue().getDouble();
        if (v.isBooleanValue()) return v.asBooleanValue().getBoolean();
        if (v.isArrayValue()) {
            List<Object> list = new ArrayList<>();
            for (Value item : v.asArrayValue()) list.add(toJava(item));
            return list;
        }
        Map<Object, Object> map = new LinkedHashMap<>();
        for (Map.Entry<Value, Value> entry : v.asMapValue().entrySet()) {
            map.put(toJava(entry.getKey()), toJava(entry.getValue()));
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new GameServer().start(port);
        System.out.println("Game server stand-in on http://127.0.0.1:" + port);
    }
}
