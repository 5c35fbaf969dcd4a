/*
 * Tests Backend against a local HTTP server. postFile sends an UploadRequest's file and form
 * fields as multipart, trying the hosts in order, and parses the JSON reply into Reply; postJson
 * sends a Request's exposed fields with its headers. A non-OK answer gives null.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.annotations.Expose;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.SymbolUploadServer;

public class BackendTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    private String host;

    /**
     * Target of the JSON reply; fields receives whatever object the server sends back.
     */
    static class Reply {
        int code;
        String name;
        long size;
        Map<String, String> fields;
    }

    /**
     * Only the Expose-marked word goes into the body; the reply at the end shows that hosts is
     * left out.
     */
    static class EchoRequest extends Request {
        @Expose
        String word = "hello";

        @Override
        Map<String, String> getHeaders() {
            return Collections.singletonMap("X-Word", "header");
        }

        @Override
        List<String> getUrls() {
            // Builds only one URL, from the first host.
            return List.of(hosts.get(0) + "/echo");
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; host is built from the port actually bound.
        server = SymbolUploadServer.start(0, folder.newFolder("stored"));
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Fills every form field the upload sends; the hosts keep the order given.
     */
    private UploadRequest upload(File zip, String... hosts) {
        UploadRequest request = new UploadRequest();
        request.setHosts(List.of(hosts));
        request.setFile(zip);
        request.setVersion("1.0");
        request.setAppid("app1");
        request.setClientid("client1");
        request.setToken("tok");
        return request;
    }

    @Test
    public void uploadsFileSkippingUnresolvableHost() throws Exception {
        File zip = folder.newFile("symbols.zip");
        Files.write(zip.toPath(), new byte[] {1, 2, 3, 4});

        // The first host cannot resolve, so the file reaches the server through the second.
        Reply reply = Backend.postFile(upload(zip, "http://nosuch.invalid", host), Reply.class);

        assertEquals(0, reply.code);
        assertEquals("symbols.zip", reply.name);
        assertEquals(4, reply.size);
        // type "1" was never set in the helper, so the upload request adds it itself.
        assertEquals(Map.of("type", "1", "version", "1.0", "appid", "app1", "clientid", "client1", "token", "tok"),
            reply.fields);
    }

    @Test
    public void nonOkAnswerGivesNull() throws Exception {
        File zip = folder.newFile("symbols.zip");
        // The test expects null when the server's answer at this path is not OK.
        assertNull(Backend.postFile(upload(zip, host + "/elsewhere"), Reply.class));
    }

    @Test
    public void postsJsonAndParsesReply() throws Exception {
        // Echoes the X-Word header as name and the raw request body as fields, so one reply checks
        // both header and body.
        server.createContext("/echo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            byte[] answer = ("{\"code\":0,\"name\":\"" + exchange.getRequestHeaders().getFirst("X-Word")
                + "\",\"fields\":" + body + "}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        EchoRequest request = new EchoRequest();
        request.setHosts(List.of(host));

        Reply reply = Backend.postJson(request, Reply.class);

        assertEquals("header", reply.name);
        // The body holds only word, confirming that hosts and other unexposed fields are not sent.
        assertEquals(Map.of("word", "hello"), reply.fields);
    }
}
