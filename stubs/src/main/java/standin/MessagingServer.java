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
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An endpoint in GatewayServer's table, so the messages need the gateway's client token as the
 * SDK sends it: POST PATH answers from a messages file, read again on every request:
 * {"cacheSeconds": 3600, "testDevices": ["aaid", ..], "messages": [{"id": .., "triggerEvents": [..],
 * "card"|"picture"|"banner": {..}, ..}]}.
 * Test messages (testFlag 1) go only to the test devices named by the aaId header. The reply's tag
 * is a hash of the messages sent; a request whose tag and testFlag headers still match gets
 * 205070338 (not modified), a device with no message 205070337, a broken file 205062145. Read
 * messages whose id is no longer in the file come back in deletedIds. A picture url without a
 * scheme names a file beside the messages file, which GET IMAGES + name serves on the same port
 * with no token, as image loaders fetch it.
 */
public final class MessagingServer {
    public static final String PATH = "/agc/apigw/ams/app-messaging-service/v1/usage/messages";

    /**
     * The folder beside the messages file, served on the gateway's port.
     */
    public static final String IMAGES = "/images/";

    private MessagingServer() {
    }

    /**
     * Usage: MessagingServer port client_id client_secret messages.json (the client values of the
     * app's agconnect-services.json).
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], new File(args[3]));
        System.out.println("messaging server on port " + server.getAddress().getPort() + ", serving " + args[3]);
    }

    /**
     * Starts a gateway on 127.0.0.1:port (0 picks a free port) that accepts this client and
     * serves the messages file and the images beside it.
     */
    public static HttpServer start(int port, String clientId, String clientSecret, File messages) throws IOException {
        GatewayServer.addEndpoint(PATH, call -> GatewayServer.Reply.of(200, answer(call, messages)));
        HttpServer server = GatewayServer.start(port, clientId, clientSecret);
        server.createContext(IMAGES, exchange -> serveFile(exchange, messages.getAbsoluteFile().getParentFile()));
        return server;
    }

    private static JsonObject answer(GatewayServer.Call call, File file) {
        JsonObject reply = new JsonObject();
        try {
            JsonObject data = JsonParser.parseString(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            String aaId = call.header("aaId");
            int testFlag = 0;
            if (data.has("testDevices")) {
                for (JsonElement device : data.getAsJsonArray("testDevices")) {
                    testFlag = device.getAsString().equals(aaId) ? 1 : testFlag;
                }
            }
            String host = "http://" + call.header("Host") + IMAGES;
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
            if (call.body.has("readMessages") && call.body.get("readMessages").isJsonArray()) {
                for (JsonElement read : call.body.getAsJsonArray("readMessages")) {
                    long id = read.getAsJsonObject().get("id").getAsLong();
                    if (!ids.contains(id)) {
                        deletedIds.add(id);
                    }
                }
            }
            String tag = hash(messages.toString());
            long seconds = data.has("cacheSeconds") ? data.get("cacheSeconds").getAsLong() : 3600;
            boolean unchanged = tag.equals(call.header("tag"))
                    && String.valueOf(testFlag).equals(call.header("testFlag"));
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
        return reply;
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
