// Stand-in for the service gateway: issues client tokens and serves the endpoints in its table.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The gateway the SDK's BackendService talks to (option agcgw/url). POST TOKEN_PATH with JSON
 * {grant_type: client_credentials, client_id, client_secret} of a known client answers
 * {access_token, expires_in}, else 401. Every other path is looked up in the endpoint table and
 * needs a client token it issued, sent as "Authorization: Bearer token" (401 otherwise); an
 * unknown path gets 404.
 */
public final class GatewayServer {
    public static final String TOKEN_PATH = "/agc/apigw/oauth2/v1/token";

    /**
     * Seconds a client token stays valid.
     */
    public static final int TOKEN_SECONDS = 3600;

    private static final Gson GSON = new Gson();

    /**
     * The endpoints by path. The auth service's sign-in endpoints are added here.
     */
    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();

    private static final Map<String, String> CLIENTS = new ConcurrentHashMap<>();

    private static final Map<String, Long> CLIENT_TOKENS = new ConcurrentHashMap<>();

    private GatewayServer() {
    }

    /**
     * Usage: GatewayServer port client_id client_secret (the values of the app's
     * agconnect-services.json).
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("gateway on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves on 127.0.0.1:port (0 picks a free port) and accepts this client.
     */
    public static HttpServer start(int port, String clientId, String clientSecret) throws IOException {
        CLIENTS.put(clientId, clientSecret);
        AuthGateway.register();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", GatewayServer::handle);
        server.start();
        return server;
    }

    /**
     * Adds an endpoint (or replaces the one at the path) on every gateway in this process.
     */
    public static void addEndpoint(String path, Endpoint endpoint) {
        ENDPOINTS.put(path, endpoint);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call(exchange);
            Endpoint endpoint = ENDPOINTS.get(call.path);
            if (TOKEN_PATH.equals(call.path)) {
                reply = issueClientToken(call);
            } else if (endpoint == null) {
                reply = Reply.of(404, error(404, "no endpoint " + call.path));
            } else if (!hasClientToken(call)) {
                reply = Reply.of(401, error(401, "missing or invalid client token"));
            } else {
                reply = endpoint.handle(call);
            }
        } catch (RuntimeException e) {
            reply = Reply.of(500, error(500, String.valueOf(e)));
        }
        byte[] body = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Reply issueClientToken(Call call) {
        String id = call.string("client_id");
        if (!"POST".equals(call.method) || !"client_credentials".equals(call.string("grant_type"))
                || id == null || !CLIENTS.containsKey(id) || !CLIENTS.get(id).equals(call.string("client_secret"))) {
            return Reply.of(401, error(401, "invalid client"));
        }
        String token = UUID.randomUUID().toString();
        CLIENT_TOKENS.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000L);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("access_token", token);
        body.put("expires_in", TOKEN_SECONDS);
        return Reply.of(200, body);
    }

    private static boolean hasClientToken(Call call) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        Long expiry = CLIENT_TOKENS.get(header.substring("Bearer ".length()));
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /**
     * A reply body {"ret":{"code":code,"msg":message}}.
     */
    public static Map<String, Object> error(int code, String message) {
        Map<String, Object> ret = new LinkedHashMap<>();
        ret.put("code", code);
        ret.put("msg", message);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ret", ret);
        return body;
    }

    /**
     * The JSON object the text holds; empty when the text is null, blank or no object.
     */
    static JsonObject object(String text) {
        JsonElement json = text == null || text.trim().isEmpty() ? null : JsonParser.parseString(text);
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    /**
     * The object's value at the key as text, or null.
     */
    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * Answers the calls to one path.
     */
    public interface Endpoint {
        Reply handle(Call call);
    }

    /**
     * One request: method, path, query, headers and JSON body (empty when there is none).
     */
    public static final class Call {
        public final String method;

        public final String path;

        public final Map<String, String> query = new LinkedHashMap<>();

        public final Headers headers;

        public final JsonObject body;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int at = pair.indexOf('=');
                    query.put(URLDecoder.decode(at < 0 ? pair : pair.substring(0, at), "UTF-8"),
                            at < 0 ? "" : URLDecoder.decode(pair.substring(at + 1), "UTF-8"));
                }
            }
            body = object(read(exchange.getRequestBody()));
        }

        public String header(String name) {
            return headers.getFirst(name);
        }

        /**
         * The body's value at the key as text, or null.
         */
        public String string(String key) {
            return text(body, key);
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * An HTTP status and a body written as JSON.
     */
    public static final class Reply {
        public final int status;

        public final Object body;

        private Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }

        public static Reply of(int status, Object body) {
            return new Reply(status, body);
        }
    }
}
