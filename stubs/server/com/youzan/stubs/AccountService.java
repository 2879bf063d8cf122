package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the account backend: password sign-in, session check, refresh and logout, the
 * account's shop list and shop binding, the shop's departments, push/device info, the
 * technician title and the upload token. State lives in memory, seeded from
 * stubs/server/data/accounts.json; the session token travels in the m_token cookie. Answers use
 * the {"code","data","message"} envelope; 230101000 means no valid session, 230101010 a wrong
 * password and 230101012 an unknown account.
 */
public class AccountService {
    public static final int NOT_SIGNED_IN = 230101000;
    public static final int WRONG_PASSWORD = 230101010;
    public static final int NO_ACCOUNT = 230101012;
    public static final long TOKEN_LIFETIME = 7L * 24 * 3600 * 1000;

    /** A signed-in device: whose it is, the shop and department bound, its push token. */
    public static class Session {
        public final JsonObject account;
        public long kdtId;
        public long deptId;
        public String deviceToken = "";

        Session(JsonObject account) {
            this.account = account;
        }
    }

    private final JsonObject data;
    private final LogUploadService logUpload;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public AccountService(StubServer server, LogUploadService logUpload) throws IOException {
        this.logUpload = logUpload;
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/server/data/accounts.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        server.route("/session/s/pwd/login", e -> reply(e, login(json(e))));
        server.route("/session/s/check", e -> reply(e, signedIn(e) ? true : null));
        server.route("/session/s/token/refresh", e -> reply(e, refresh(e)));
        server.route("/session/s/logout", e -> reply(e, sessions.remove(cookieToken(e)) != null ? "ok" : null));
        server.route("/session/shop/list", e -> reply(e, shops(session(e))));
        server.route("/session/shop/bind", e -> reply(e, bind(e, json(e))));
        server.route("/session/device/pushInfo", e -> reply(e, pushInfo(session(e), json(e))));
        server.route("/api/gw/mei/shop/getDept", e -> reply(e, department(session(e), json(e))));
        server.route("/api/gw/mei/shop/servingDepts", e -> reply(e, departments(session(e))));
        server.route("/api/gw/sz.beautystore.oa.api.TechnicianApi/1.0.0/getTechTitle", e -> reply(e, techTitle(session(e))));
        server.route("/api/gw/mei/common/util/img/private/upload_token", e -> reply(e, uploadToken(session(e))));
    }

    /** The session of a token, or null. */
    public Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** What the app sends for a plain password: the lowercase hex SHA-256 of its UTF-8 bytes. */
    static String encrypt(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object login(JsonObject params) {
        String mobile = str(params, "mobile");
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (account.get("mobile").getAsString().equals(mobile)) {
                if (!encrypt(account.get("password").getAsString()).equals(str(params, "password"))) {
                    return new Failure(WRONG_PASSWORD, "密码错误");
                }
                String token = newToken();
                sessions.put(token, new Session(account));
                return accountInfo(token, sessions.get(token));
            }
        }
        return new Failure(NO_ACCOUNT, "账号不存在");
    }

    private Object refresh(HttpExchange exchange) {
        String old = cookieToken(exchange);
        Session session = session(old);
        if (session == null) {
            return null;
        }
        String token = newToken();
        sessions.put(token, session);
        sessions.remove(old);
        return token;
    }

    private Object shops(Session session) {
        if (session == null) {
            return null;
        }
        JsonArray shops = new JsonArray();
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            if (session.account.getAsJsonArray("shops").contains(shop.getAsJsonObject().get("kdtId"))) {
                shops.add(shop);
            }
        }
        return shops;
    }

    /** Binds a shop of the account and one of its departments (the first when none is named). */
    private Object bind(HttpExchange exchange, JsonObject params) {
        Session session = session(exchange);
        if (session == null) {
            return null;
        }
        long kdtId = params.get("kdtId").getAsLong();
        if (!session.account.getAsJsonArray("shops").contains(params.get("kdtId"))) {
            return new Failure(NOT_SIGNED_IN + 4, "无权访问该店铺");
        }
        JsonObject dept = null;
        for (JsonElement element : data.getAsJsonArray("departments")) {
            JsonObject d = element.getAsJsonObject();
            if (d.get("kdtId").getAsLong() == kdtId && (dept == null || params.has("deptId")
                    && d.get("deptId").getAsLong() == params.get("deptId").getAsLong())) {
                dept = d;
            }
        }
        if (dept == null || params.has("deptId") && dept.get("deptId").getAsLong() != params.get("deptId").getAsLong()) {
            return new Failure(400, "部门不存在");
        }
        session.kdtId = kdtId;
        session.deptId = dept.get("deptId").getAsLong();
        if (params.has("deviceToken")) {
            session.deviceToken = str(params, "deviceToken");
        }
        return accountInfo(cookieToken(exchange), session);
    }

    private Object pushInfo(Session session, JsonObject params) {
        if (session == null) {
            return null;
        }
        session.deviceToken = str(params, "deviceToken");
        return true;
    }

    private Object department(Session session, JsonObject params) {
        if (session == null || session.kdtId == 0) {
            return null;
        }
        long deptId = params.has("deptId") && params.get("deptId").getAsLong() != 0
                ? params.get("deptId").getAsLong() : session.deptId;
        for (JsonElement element : data.getAsJsonArray("departments")) {
            JsonObject d = element.getAsJsonObject();
            if (d.get("kdtId").getAsLong() == session.kdtId && d.get("deptId").getAsLong() == deptId) {
                return d;
            }
        }
        return new Failure(400, "部门不存在");
    }

    private Object departments(Session session) {
        if (session == null || session.kdtId == 0) {
            return null;
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("departments")) {
            if (element.getAsJsonObject().get("kdtId").getAsLong() == session.kdtId) {
                list.add(element);
            }
        }
        return list;
    }

    private Object techTitle(Session session) {
        if (session == null) {
            return null;
        }
        JsonObject title = new JsonObject();
        JsonElement value = session.account.getAsJsonObject("techTitles").get(String.valueOf(session.deptId));
        title.addProperty("title", value == null ? "" : value.getAsString());
        return title;
    }

    private Object uploadToken(Session session) {
        if (session == null) {
            return null;
        }
        JsonObject token = new JsonObject();
        token.addProperty("uploadToken", logUpload.issueToken());
        return token;
    }

    private JsonObject accountInfo(String token, Session session) {
        JsonObject account = session.account;
        JsonObject user = new JsonObject();
        user.addProperty("id", account.get("yzUid").getAsLong());
        user.addProperty("account", account.get("mobile").getAsString());
        user.addProperty("countryCode", account.get("countryCode").getAsString());
        user.addProperty("mobile", account.get("mobile").getAsString());
        user.addProperty("nickName", account.get("nickName").getAsString());
        JsonObject info = new JsonObject();
        info.addProperty("yzUid", account.get("yzUid").getAsLong());
        info.addProperty("token", token);
        info.addProperty("expirationTime", System.currentTimeMillis() + TOKEN_LIFETIME);
        info.add("user", user);
        info.addProperty("kdtId", session.kdtId);
        info.addProperty("roleId", account.get("roleId").getAsInt());
        info.addProperty("deptId", session.deptId);
        return info;
    }

    private boolean signedIn(HttpExchange exchange) {
        return session(exchange) != null;
    }

    public Session session(HttpExchange exchange) {
        return session(cookieToken(exchange));
    }

    private static String cookieToken(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("m_token")) {
                    return java.net.URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static JsonObject json(HttpExchange exchange) {
        String json = StubServer.params(exchange.getRequestURI().getRawQuery()).get("json");
        if (json == null || json.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(json);
        return element.isJsonArray() ? element.getAsJsonArray().get(0).getAsJsonObject() : element.getAsJsonObject();
    }

    private static String str(JsonObject params, String key) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
    }

    private static final class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /** null means the request had no valid session. */
    private static void reply(HttpExchange exchange, Object result) throws IOException {
        JsonObject body = new JsonObject();
        if (result == null) {
            result = new Failure(NOT_SIGNED_IN, "请重新登录");
        }
        if (result instanceof Failure) {
            body.addProperty("code", ((Failure) result).code);
            body.addProperty("message", ((Failure) result).message);
        } else {
            body.addProperty("code", 200);
            body.add("data", new Gson().toJsonTree(result));
            body.addProperty("message", "success");
        }
        StubServer.reply(exchange, 200, body.toString());
    }
}
