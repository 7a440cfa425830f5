package com.telvivo.anxincircle.android.stubs.backend;

// Stand-in for the app's own server, which cannot be had: a small working replacement with only the
// calls the app makes, a plain HTTP server on 127.0.0.1 keeping its state in memory (BackendState).

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTTP side: routes POST .../NAME.do on its last path segment to BackendState, parses url-encoded
 * forms and multipart bodies, wraps answers in the {key, message, result} envelope (always HTTP 200)
 * and serves stored images at GET .../downloadFile.do?id=N.
 * Settings (system properties): anxincircle.backend.port for main(), and anxincircle.backend.version,
 * .forceVersion, .updateInfo, .url for the get_version answer.
 */
public class BackendServer {

    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final BackendState state = new BackendState();
    private final HttpServer server;
    private final ExecutorService pool;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The value for BuildConfig.BASE_URL (system property anxincircle.base_url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last verification code sent to phone (also printed on the console), or null. */
    public String lastCode(String phone) {
        return state.lastCode(phone);
    }

    /** The feedback received so far, each as "phone: content" (also printed on the console). */
    public List<String> feedback() {
        return state.feedback();
    }

    /** The push token last uploaded (user_upUmeng) by the user with this phone, or null. */
    public String pushToken(String phone) {
        return state.devToken(phone);
    }

    /** The bytes of stored image id, or null. */
    public byte[] image(int id) {
        BackendState.Img img = state.image(id);
        return img == null ? null : img.bytes;
    }

    public static void main(String[] args) {
        BackendServer server = start(Integer.getInteger("anxincircle.backend.port", 8080));
        System.out.println("backend listening at " + server.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.endsWith(".do")) name = name.substring(0, name.length() - 3);
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new HashMap<>();
            Map<String, BackendState.Img> files = new HashMap<>();
            if (ex.getRequestURI().getRawQuery() != null) parseForm(ex.getRequestURI().getRawQuery(), params);
            if (name.equals("downloadFile")) {
                BackendState.Img img = params.get("id") == null ? null : state.image(Integer.parseInt(params.get("id")));
                if (img == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, img.type, img.bytes);
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            try {
                Object result = state.call(name, params, files);
                boolean empty = false;
                if (result instanceof BackendState.Empty) {
                    result = ((BackendState.Empty) result).result;
                    empty = true;
                }
                envelope.put("key", empty || isEmpty(result) ? 3 : 1);
                envelope.put("message", "操作成功");
                envelope.put("result", result);
            } catch (BackendState.Refusal r) {
                envelope.put("key", r.key);
                envelope.put("message", r.getMessage());
            } catch (RuntimeException e) {
                envelope.put("key", 0);
                envelope.put("message", "参数错误");
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static boolean isEmpty(Object result) {
        if (result instanceof Collection) return ((Collection) result).isEmpty();
        if (result instanceof Map) {
            for (Object v : ((Map) result).values()) {
                if (v instanceof Collection && ((Collection) v).isEmpty()) return true;
            }
        }
        return false;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Absent, "" and "null" all mean "not given". */
    private static void put(Map<String, String> params, String key, String value) {
        if (!value.isEmpty() && !value.equals("null")) params.put(key, value);
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            put(params, URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts go to params; parts with a filename are kept as images under their part name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, BackendState.Img> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                Matcher type = TYPE.matcher(headers);
                if (FILENAME.matcher(headers).find()) {
                    files.put(name.group(1), new BackendState.Img(content, type.find() ? type.group(1) : "image/jpeg"));
                } else {
                    put(params, name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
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
}
