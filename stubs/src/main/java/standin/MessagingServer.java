// Stand-in for the in-app messaging server: serves the messages of a JSON file, and the images beside it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * POST /agc/apigw/ams/app-messaging-service/v1/usage/messages answers from a messages file, read
 * again on every request:
 * {"cacheSeconds": 3600, "testDevices": ["aaid", ..], "messages": [{"id": .., "triggerEvents": [..],
 * "card"|"picture"|"banner": {..}, ..}]}.
 * Test messages (testFlag 1) go only to the test devices named by the aaId header. The reply's tag
 * is a hash of the messages sent; a request whose tag and testFlag headers still match gets
 * 205070338 (not modified), a device with no message 205070337, a broken file 205062145. Read
 * messages whose id is no longer in the file come back in deletedIds. A picture url without a
 * scheme names a file beside the messages file, which GET /name serves. POST
 * /agc/apigw/oauth2/v1/token gives a client token.
 */
public final class MessagingServer {
    public static final String PATH = "/agc/apigw/ams/app-messaging-service/v1/usage/messages";

    /**
     * The gateway's client token, which the SDK asks for before its first request.
     */
    public static final String TOKEN_PATH = "/agc/apigw/oauth2/v1/token";

    private MessagingServer() {
    }

    /**
     * Usage: MessagingServer port messages.json
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("messaging server on port " + server.getAddress().getPort() + ", serving " + args[1]);
    }

    public static HttpServer start(int port, File messages) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> answer(exchange, messages));
        server.createContext(TOKEN_PATH, exchange -> send(exchange, 200, "application/json",
                ("{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":3600}").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/", exchange -> serveFile(exchange, messages.getAbsoluteFile().getParentFile()));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File file) throws IOException {
        JsonObject reply = new JsonObject();
        try {
            JsonObject request = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject data = JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            String aaId = exchange.getRequestHeaders().getFirst("aaId");
            int testFlag = 0;
            if (data.has("testDevices")) {
                for (JsonElement device : data.getAsJsonArray("testDevices")) {
                    testFlag = device.getAsString().equals(aaId) ? 1 : testFlag;
                }
            }
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JsonArray messages = new JsonArray();
            Set<Long> ids = new HashSet<>();
            for (JsonElement element : data.getAsJsonArray("messages")) {
                JsonObject message = element.getAsJsonObject();
                ids.add(message.get("id").getAsLong());
                if (testFlag == 1 || !message.has("testFlag") || message.get("testFlag").getAsInt() != 1) {
                    messages.add(withImageHost(message, host));
                }
            }
            JsonArray deletedIds = new JsonArray();
            if (request.has("readMessages") && request.get("readMessages").isJsonArray()) {
                for (JsonElement read : request.getAsJsonArray("readMessages")) {
                    long id = read.getAsJsonObject().get("id").getAsLong();
                    if (!ids.contains(id)) {
                        deletedIds.add(id);
                    }
                }
            }
            String tag = hash(messages.toString());
            long seconds = data.has("cacheSeconds") ? data.get("cacheSeconds").getAsLong() : 3600;
            boolean unchanged = tag.equals(exchange.getRequestHeaders().getFirst("tag"))
                    && String.valueOf(testFlag).equals(exchange.getRequestHeaders().getFirst("testFlag"));
            reply.add("ret", ret(unchanged ? 205070338 : messages.size() == 0 ? 205070337 : 0,
                    unchanged ? "not modified" : "ok"));
            reply.addProperty("tag", tag);
            reply.addProperty("expireTime", System.currentTimeMillis() + seconds * 1000);
            reply.addProperty("testFlag", testFlag);
            reply.add("deletedIds", deletedIds);
            reply.add("messages", unchanged ? new JsonArray() : messages);
        } catch (RuntimeException | IOException e) {
            reply.add("ret", ret(205062145, "cannot read the messages: " + e));
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject withImageHost(JsonObject message, String host) {
        JsonObject copy = message.deepCopy();
        for (String kind : new String[] {"card", "picture", "banner"}) {
            if (copy.has(kind) && copy.get(kind).isJsonObject()) {
                for (Map.Entry<String, JsonElement> field : copy.getAsJsonObject(kind).entrySet()) {
                    String value = field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : "";
                    if (field.getKey().toLowerCase().endsWith("pictureurl") && !value.isEmpty() && !value.contains("://")) {
                        copy.getAsJsonObject(kind).addProperty(field.getKey(), host + value);
                    }
                }
            }
        }
        return copy;
    }

    private static JsonObject ret(int code, String msg) {
        JsonObject ret = new JsonObject();
        ret.addProperty("code", code);
        ret.addProperty("msg", msg);
        return ret;
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serveFile(HttpExchange exchange, File folder) throws IOException {
        File image = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (!"GET".equals(exchange.getRequestMethod()) || !image.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(image.toPath());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(image.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
