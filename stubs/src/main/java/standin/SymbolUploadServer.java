// Stand-in for the crash service's symbol upload server: stores each uploaded file and answers with what it stored.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Takes POST /analytics/crash/management/upload_mapping/v2 as a multipart form: the part "file" is
 * stored in the upload folder, the other parts are kept as fields. Answers 200 with
 * {"code":0,"name":..,"size":..,"fields":{..}}, or 400 when no file part came.
 */
public final class SymbolUploadServer {
    public static final String PATH = "/analytics/crash/management/upload_mapping/v2";

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private SymbolUploadServer() {
    }

    /**
     * Usage: SymbolUploadServer port [upload folder]
     */
    public static void main(String[] args) throws IOException {
        File folder = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("symbol-upload").toFile();
        HttpServer server = start(Integer.parseInt(args[0]), folder);
        System.out.println("symbol upload server on port " + server.getAddress().getPort() + ", storing in " + folder);
    }

    public static HttpServer start(int port, File folder) throws IOException {
        folder.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, exchange -> handle(exchange, folder));
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, File folder) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        Map<String, String> fields = new LinkedHashMap<>();
        int status = 400;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if ("POST".equals(exchange.getRequestMethod()) && at >= 0) {
            byte[] body = readAll(exchange.getRequestBody());
            String boundary = "--" + type.substring(at + "boundary=".length()).trim();
            // ISO-8859-1 maps each byte to one char, so offsets in the text are offsets in the body.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            int start = text.indexOf(boundary);
            while (start >= 0) {
                int headerStart = start + boundary.length() + 2;
                int next = text.indexOf(boundary, headerStart);
                int headerEnd = text.indexOf("\r\n\r\n", headerStart);
                if (next < 0 || headerEnd < 0 || headerEnd > next) {
                    break;
                }
                String headers = text.substring(headerStart, headerEnd);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2;
                Matcher name = NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                if (fileName.find()) {
                    File stored = new File(folder, new File(fileName.group(1)).getName());
                    try (OutputStream out = Files.newOutputStream(stored.toPath())) {
                        out.write(body, dataStart, dataEnd - dataStart);
                    }
                    reply.put("name", stored.getName());
                    reply.put("size", stored.length());
                    status = 200;
                } else if (name.find()) {
                    fields.put(name.group(1), new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }
        reply.put("code", status == 200 ? 0 : 1);
        reply.put("message", status == 200 ? "ok" : "no file part");
        reply.put("fields", fields);
        byte[] answer = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
