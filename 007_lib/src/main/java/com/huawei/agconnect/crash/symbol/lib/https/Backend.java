/*
 * Sends requests over HttpURLConnection and parses JSON replies with Gson. postJson posts the
 * request's @Expose fields as a JSON body. postFile sends the file plus those same fields as a
 * multipart/form-data body. Both try the request's URLs in order and move to the next one only
 * when the host name cannot be resolved. They return the parsed reply on HTTP 200, or log and
 * return null on any other status or I/O failure, and closeIO releases the streams in finally.
 */
package com.huawei.agconnect.crash.symbol.lib.https;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;
import com.huawei.agconnect.crash.symbol.lib.utils.ByteAccumulator;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Handling of requests for network send and requests for parsing returned data
 */
public class Backend {
    /**
     * Connect timeout in milliseconds, used only for file uploads; postJson uses 8000 for both
     * connect and read and sets no read timeout here.
     */
    private static final int CONNECT_TIMEOUT = 10000;

    private static final String CONTENT_TYPE_JSON = "application/json";

    private static final String CONTENT_FORM_DATA_BOUNDARY = "multipart/form-data;boundary=";

    private static final String FILE_LARGE_ERROR = "Uploading failed because the file is too large, please upload it manually on the AGC website or contact the webmaster";

    /**
     * Line break and dashes of multipart syntax: each part starts with "--", the boundary and END,
     * and the body ends with "--", the boundary and "--".
     */
    public static final String END = "\r\n";

    public static final String TWOHYPHENS = "--";

    /**
     * Generic methods for presenting JSON data requests
     *
     * @param request request content
     * @param classOfT the expected class to convert all contents to
     * @param <T> T indicates the parsed type
     * @return the parsed data
     */
    public static <T> T postJson(final Request request, final Class<T> classOfT) {
        return postJsonByUrlConnection(request, classOfT, 0);
    }

    /**
     * urlIndex selects the URL to try, and the recursion on UnknownHostException moves it forward.
     * With three URLs whose first two hosts cannot be resolved, the third is used, and a failure
     * on the last one is logged and gives null. Other I/O errors end the call without trying later
     * URLs.
     */
    private static <T> T postJsonByUrlConnection(final Request request, final Class<T> classOfT,
        int urlIndex) {
        final String url = request.getUrls().get(urlIndex);
        DataOutputStream outputStream = null;
        BufferedInputStream in = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_JSON);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                urlConnection.setRequestProperty(header.getKey(), header.getValue());
            }

            // Only fields marked @Expose are serialized into the body.
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(request);
            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.writeBytes(json);
            outputStream.flush();
            // getResponseCode completes the exchange and returns the status. A non-200 body is
            // read from the error stream so it can be logged.
            final int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }

            // The reply is collected in 1024-byte reads and decoded as UTF-8 only once, after the
            // stream ends.
            byte[] buf = new byte[1024];
            ByteAccumulator stringBuilder = new ByteAccumulator();
            int len;
            while ((len = in.read(buf)) != -1) {
                stringBuilder.append(buf, len);
            }
            String response = stringBuilder.toUtf8String();
            if (code == HttpURLConnection.HTTP_OK) {
                return new Gson().fromJson(response, classOfT);
            } else {
                AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s",
                    code, response));
            }
        } catch (IOException e) {
            if (e instanceof UnknownHostException && request.getUrls().size() > urlIndex + 1) {
                return postJsonByUrlConnection(request, classOfT, ++urlIndex);
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            closeIO(outputStream);
            closeIO(in);
        }
        return null;
    }

    /**
     * Returns null without any network call when the request has no file or the file does not
     * exist.
     */
    public static <T> T postFile(final FileRequest request, final Class<T> classOfT) {
        final File file = request.getFile();
        if (file == null || !file.exists()) {
            return null;
        }
        return postFileByHttpUrlConnection(request, classOfT, 0);
    }

    /**
     * Uses the same URL fallback as postJsonByUrlConnection. The body holds the file part first,
     * then one text part for each top-level exposed request field, then the closing boundary.
     */
    private static <T> T postFileByHttpUrlConnection(final FileRequest request, final Class<T> classOfT,
        int urlIndex) {
        ByteAccumulator stringBuilder = new ByteAccumulator();
        final String url = request.getUrls().get(urlIndex);
        DataOutputStream outputStream = null;
        FileInputStream fileInputStream = null;
        InputStream in = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestMethod("POST");
            for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                AGCLogger.info("addHeader:" + entry.getKey() + "=" + entry.getValue());
                urlConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }

            // A fresh random UUID is used as the boundary, which makes it unlikely to appear
            // inside the file bytes.
            String uiid = UUID.randomUUID().toString();
            urlConnection.addRequestProperty("Content-Type", CONTENT_FORM_DATA_BOUNDARY + uiid);
            urlConnection.connect();
            outputStream = new DataOutputStream(urlConnection.getOutputStream());
            File file = request.getFile();
            StringBuilder fileBuilder = new StringBuilder();
            fileBuilder.append(TWOHYPHENS).append(uiid).append(END);
            fileBuilder.append("Content-Disposition: form-data;name=\"file\"; filename=\"")
                .append(file.getName()).append("\"" + END);
            fileBuilder.append("Content-Type: application/octet-stream" + END);
            fileBuilder.append("Content-Transfer-Encoding: binary" + END + END);
            outputStream.writeBytes(fileBuilder.toString());
            // The file is streamed in 1024-byte chunks, so it never has to be held in memory
            // whole.
            fileInputStream = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int byteLength = 0;
            while ((byteLength = fileInputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, byteLength);
            }
            outputStream.writeBytes(END);
            // Each exposed field becomes its own form field; for example, an UploadRequest with
            // type 1 gives a part named "type" whose body is "1".
            final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            String json = gson.toJson(request);
            JsonParser parser = new JsonParser();
            JsonElement obj = parser.parse(json);
            if (obj.isJsonObject()) {
                Set<Map.Entry<String, JsonElement>> entrySet = obj.getAsJsonObject().entrySet();
                for (Map.Entry<String, JsonElement> item : entrySet) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(TWOHYPHENS).append(uiid).append(END);
                    builder.append("Content-Disposition: form-data; name=\"")
                        .append(item.getKey()).append("\"").append(END);
                    builder.append("Content-Type: text/plain; charset=US-ASCII" + END);
                    builder.append("Content-Transfer-Encoding: 8bit" + END + END);
                    outputStream.write(builder.toString().getBytes("UTF-8"));
                    outputStream.writeBytes(item.getValue().getAsString());
                    outputStream.writeBytes(END);
                }
            }

            StringBuilder end = new StringBuilder();
            end.append(TWOHYPHENS).append(uiid).append(TWOHYPHENS + END);
            outputStream.writeBytes(end.toString());
            outputStream.flush();
            final int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                in = new BufferedInputStream(urlConnection.getInputStream());
            } else {
                in = new BufferedInputStream(urlConnection.getErrorStream());
            }
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                stringBuilder.append(buf, len);
            }
            String response = stringBuilder.toUtf8String();
            if (code == HttpURLConnection.HTTP_OK) {
                return new Gson().fromJson(response, classOfT);
            } else if (code == 413) {
                AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s",
                    code, FILE_LARGE_ERROR));
            } else {
                AGCLogger.error(String.format(Locale.ENGLISH, "ERROR:HTTP Exception, code:%s, response:%s",
                    code, response));
            }
        } catch (IOException e) {
            if (e instanceof UnknownHostException && request.getUrls().size() > urlIndex + 1) {
                return postFileByHttpUrlConnection(request, classOfT, ++urlIndex);
            }
            AGCLogger.error("ERROR:HTTP Exception, " + e.getMessage());
        } finally {
            closeIO(outputStream);
            closeIO(fileInputStream);
            closeIO(in);
        }
        return null;
    }

    /**
     * Accepts null, so the finally blocks can pass streams that were never opened; a failed close
     * is logged, not thrown.
     */
    private static void closeIO(Closeable flow) {
        if (flow != null) {
            try {
                flow.close();
            } catch (IOException e) {
                AGCLogger.error("close io error:" + e.getMessage());
            }
        }
    }
}
