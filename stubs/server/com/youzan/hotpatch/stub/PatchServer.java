package com.youzan.hotpatch.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the hot patch gateway (com.youzan.hotpatch.PatchApiClient's server), on 127.0.0.1 only.
 * GET  /gw/entry/youzan.hotpatch.patch/1.0.0/get            the patch published for the caller's app key and app version
 * POST /gw/entry/youzan.hotpatch.patch.status/1.0.0/report  records a stage report (query + form body)
 * GET  /patches/{id}                                        the patch file
 * Every API call must carry a valid signature (app_id, sign = MD5 of secret + sorted key/values + secret);
 * a bad one gets an error_response. With no patch published, get answers patch id 0, version 0 (nothing to
 * load). Publishing patch id 0 tells devices to roll back. Port: system property "hotpatch.server.port", else any.
 */
public class PatchServer {
    private final String appId;
    private final String appSecret;
    private final Gson gson = new Gson();
    private final Map<String, Patch> patches = new HashMap<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;

    public PatchServer(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public synchronized PatchServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("hotpatch.server.port", "0"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/gw/entry/youzan.hotpatch.patch/1.0.0/get", this::handleGet);
        server.createContext("/gw/entry/youzan.hotpatch.patch.status/1.0.0/report", this::handleReport);
        server.createContext("/patches/", this::handlePatchFile);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for the app's "hotpatch.server" setting. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes a patch current for an app key and app version; md5 is what get announces for it. */
    public synchronized void publish(String appKey, String appVersion, int patchId, int patchVersion, byte[] file, String md5) {
        patches.put(appKey + "/" + appVersion, new Patch(patchId, patchVersion, file, md5));
    }

    /** Tells the devices of this app version to drop their patch (patch id 0). */
    public synchronized void rollback(String appKey, String appVersion) {
        publish(appKey, appVersion, 0, 0, null, null);
    }

    /** The reports received so far, each as its request parameters. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleGet(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if (!signedByApp(params)) {
            sendJson(exchange, error("invalid signature"));
            return;
        }
        Map<String, Object> info = new LinkedHashMap<>();
        synchronized (this) {
            Patch patch = patches.get(params.get("app_key") + "/" + params.get("app_version"));
            info.put("patch_id", patch == null ? 0 : patch.id);
            info.put("patch_version", patch == null ? 0 : patch.version);
            if (patch != null && patch.file != null) {
                info.put("patch_url", getBaseUrl() + "/patches/" + patch.id);
                info.put("patch_md5", patch.md5);
            }
        }
        sendJson(exchange, response(info));
    }

    private void handleReport(HttpExchange exchange) throws IOException {
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
        if (!"POST".equals(exchange.getRequestMethod()) || !signedByApp(params)) {
            sendJson(exchange, error("invalid signature"));
            return;
        }
        synchronized (this) {
            reports.add(params);
        }
        sendJson(exchange, response(true));
    }

    private void handlePatchFile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/patches/".length());
        byte[] file = null;
        synchronized (this) {
            for (Patch patch : patches.values()) {
                if (String.valueOf(patch.id).equals(id)) {
                    file = patch.file;
                }
            }
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }

    private boolean signedByApp(Map<String, String> params) {
        if (!appId.equals(params.get("app_id")) || params.get("sign") == null) {
            return false;
        }
        StringBuilder text = new StringBuilder(appSecret);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(appSecret);
        try {
            return md5(text.toString().getBytes("UTF-8")).equalsIgnoreCase(params.get("sign"));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text; // the app sends its report body unencoded
        }
    }

    private static Map<String, Object> response(Object data) {
        Map<String, Object> body = new HashMap<>();
        body.put("response", data);
        return body;
    }

    private static Map<String, Object> error(String msg) {
        Map<String, Object> err = new HashMap<>();
        err.put("msg", msg);
        Map<String, Object> body = new HashMap<>();
        body.put("error_response", err);
        return body;
    }

    private void sendJson(HttpExchange exchange, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Patch {
        final int id;
        final int version;
        final byte[] file;
        final String md5;

        Patch(int id, int version, byte[] file, String md5) {
            this.id = id;
            this.version = version;
            this.file = file;
            this.md5 = md5;
        }
    }
}
