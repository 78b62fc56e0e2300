/*
 * Stand-in for the app's backend, which cannot be had: a small HTTP server (com.sun.net.httpserver)
 * serving the endpoints the client calls, in the ESResponse envelope {err, msg, data}. Its state
 * (accounts, sessions, spaces and folders, uploaded files, release, error logs) lives in Backend.
 * Start it from the command line (main: port, storage folder) or in-process with start(0).
 */
package com.alranix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private final Backend backend;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private HttpServer server;
    private ExecutorService executor;

    public BackendServer(File storageDir) {
        backend = new Backend(storageDir);
    }

    public Backend backend() {
        return backend;
    }

    /** Starts on the given port on the loopback address; 0 takes a free port. */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address the app's server setting is pointed at, e.g. http://127.0.0.1:8080 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Backend.Request request = parse(exchange);
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(exchange, backend.heldFile(path.substring("/files/".length())));
                return;
            }
            Backend.Reply reply = backend.handle(path, request);
            if (reply == null) {
                sendBytes(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (String cookie : reply.cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("err", reply.err);
            envelope.put("msg", reply.msg);
            envelope.put("data", reply.data);
            sendBytes(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            sendBytes(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private Backend.Request parse(HttpExchange exchange) throws IOException {
        Backend.Request request = new Backend.Request();
        request.baseUrl = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2) request.cookies.put(pair[0], pair[1]);
            }
        }
        decodeForm(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), request);
        } else if (body.length > 0) {
            decodeForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void decodeForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Fields go to params (a JSON string value, as Retrofit's Gson converter writes, is unquoted); file parts to files. */
    private void parseMultipart(byte[] body, String boundary, Backend.Request request) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                request.files.put(name, content);
                request.fileNames.put(name, fileName);
            } else if (name != null) {
                String value = new String(content, StandardCharsets.UTF_8);
                if (headers.toLowerCase().contains("content-type: application/json") && value.startsWith("\"")) {
                    value = gson.fromJson(value, String.class);
                }
                request.params.put(name, value);
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) at = headers.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void sendFile(HttpExchange exchange, Backend.HeldFile held) throws IOException {
        if (held == null || !held.file.isFile()) {
            sendBytes(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // filename as raw UTF-8 bytes (OkHttp reads them back as UTF-8), filename* percent-encoded.
        String name = new String(held.name.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + name
                + "\"; filename*=UTF-8''" + URLEncoder.encode(held.name, "UTF-8").replace("+", "%20"));
        exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, held.file.length());
        try (OutputStream out = exchange.getResponseBody(); InputStream in = new FileInputStream(held.file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Command line: BackendServer [port, default 8080] [storage folder, default a new temp folder]
     * [packageName appVer build apkFile [force] [changeLog]: a release to offer].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("backend").toFile();
        BackendServer server = new BackendServer(dir).start(port);
        if (args.length >= 6) {
            server.backend().putRelease(args[2], args[3], Integer.parseInt(args[4]), args.length > 7 ? args[7] : "",
                    args.length > 6 && Boolean.parseBoolean(args[6]), Files.readAllBytes(new File(args[5]).toPath()));
        }
        System.out.println("Stand-in backend on " + server.url() + ", files in " + dir.getAbsolutePath());
    }
}
