package com.youzan.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the member backend (base https://beauty.example/api/gw/): the member search
 * (GET mei/customer/seller/listMemberWithMobile?json=[{keyword, keywordType, pageNo, pageSize,
 * desc}]) and the member assets (GET mei/customer/seller/assets?json=[{yzUid}]). The members, their
 * cards and prepaid balances (in fen) are seeded from stubs/server/data/members.json (another file
 * with -Dmembers.data) and kept in memory; balance() and changeBalance() let the other stand-ins
 * (member-card payment, recharge) read and move a member's balance.
 */
public class MemberService {
    private static final Gson GSON = new Gson();
    private final Map<Long, JsonObject> members = new LinkedHashMap<>();

    public MemberService(StubServer server) throws IOException {
        try (Reader in = Files.newBufferedReader(Paths.get(
                System.getProperty("members.data", "stubs/server/data/members.json")),
                StandardCharsets.UTF_8)) {
            for (JsonElement member : GSON.fromJson(in, JsonObject.class).getAsJsonArray("members")) {
                members.put(member.getAsJsonObject().get("yzUid").getAsLong(), member.getAsJsonObject());
            }
        }
        server.route("/api/gw/mei/customer/seller/listMemberWithMobile", this::search);
        server.route("/api/gw/mei/customer/seller/assets", this::assets);
    }

    /** Whether a member with this yzUid is held. */
    public synchronized boolean has(long yzUid) {
        return members.containsKey(yzUid);
    }

    /** The member's prepaid balance in fen. */
    public synchronized long balance(long yzUid) {
        return member(yzUid).get("prepaidBalance").getAsLong();
    }

    /**
     * Adds delta fen (negative to take money off) to the member's balance and returns the new one.
     * A change that would leave the balance below zero is refused and changes nothing.
     */
    public synchronized long changeBalance(long yzUid, long delta) {
        long balance = balance(yzUid) + delta;
        if (balance < 0) {
            throw new IllegalStateException("balance too low: " + balance(yzUid) + " < " + -delta);
        }
        member(yzUid).addProperty("prepaidBalance", balance);
        return balance;
    }

    /** The member with this yzUid, as the list answers it (with its cards). */
    public synchronized JsonObject member(long yzUid) {
        JsonObject member = members.get(yzUid);
        if (member == null) {
            throw new IllegalArgumentException("no member " + yzUid);
        }
        return member;
    }

    private synchronized void search(HttpExchange exchange) throws IOException {
        JsonObject request = request(exchange);
        String keyword = request.has("keyword") ? request.get("keyword").getAsString() : "";
        int page = request.has("pageNo") ? request.get("pageNo").getAsInt() : 1;
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : 20;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject member : members.values()) {
            if (text(member, "mobile").contains(keyword) || text(member, "memberNo").contains(keyword)) {
                found.add(member);
            }
        }
        Comparator<JsonObject> byUid = Comparator.comparingLong(m -> m.get("yzUid").getAsLong());
        found.sort(request.has("desc") && request.get("desc").getAsInt() == 1 ? byUid.reversed() : byUid);
        JsonArray list = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < found.size() && i < page * size; i++) {
            list.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", found.size());
        data.addProperty("page", page);
        data.addProperty("size", size);
        ok(exchange, data);
    }

    private synchronized void assets(HttpExchange exchange) throws IOException {
        JsonObject request = request(exchange);
        JsonObject member = request.has("yzUid") ? members.get(request.get("yzUid").getAsLong()) : null;
        if (member == null) {
            StubServer.reply(exchange, 200, "{\"code\":404,\"message\":\"member not found\"}");
            return;
        }
        JsonObject data = new JsonObject();
        data.add("prepaidBalance", member.get("prepaidBalance"));
        ok(exchange, data);
    }

    /** The one object of the "json" query parameter (a JSON array). */
    private static JsonObject request(HttpExchange exchange) {
        String json = StubServer.params(exchange.getRequestURI().getRawQuery()).get("json");
        return json == null ? new JsonObject()
                : GSON.fromJson(json, JsonArray.class).get(0).getAsJsonObject();
    }

    private static String text(JsonObject member, String key) {
        return member.has(key) && !member.get(key).isJsonNull() ? member.get(key).getAsString() : "";
    }

    private static void ok(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("message", "ok");
        body.add("data", data);
        StubServer.reply(exchange, 200, GSON.toJson(body));
    }
}
