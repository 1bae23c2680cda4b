package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** What the server replacement's endpoints share: rows of the state by id, next ids, money of rows and times. */
final class Rows {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Rows() {
    }

    /** The row of the state's list whose key is id, or null. */
    static JsonObject find(ApiServer s, String list, String key, int id) {
        for (JsonElement e : s.db.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The row of the state's list whose key is id, or a refusal with code and msg. */
    static JsonObject get(ApiServer s, String list, String key, int id, int code, String msg) {
        JsonObject row = find(s, list, key, id);
        if (row == null) {
            throw new ApiServer.Fail(code, msg);
        }
        return row;
    }

    /** One more than the highest key of the rows (1 for none). */
    static int nextId(JsonArray rows, String key) {
        int id = 1;
        for (JsonElement e : rows) {
            id = Math.max(id, e.getAsJsonObject().get(key).getAsInt() + 1);
        }
        return id;
    }

    static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Logs a wallet change of a member or customer (owner under ownerKey) with the next log_id. */
    static void walletLog(ApiServer s, String ownerKey, JsonElement owner, int opType, String title, String opMoney, String resMoney, String ctime) {
        JsonArray logs = s.db.getAsJsonArray("wallet_logs");
        JsonObject log = new JsonObject();
        log.addProperty("log_id", nextId(logs, "log_id"));
        log.add(ownerKey, owner);
        log.addProperty("op_type_id", opType);
        log.addProperty("title", title);
        log.addProperty("op_money", opMoney);
        log.addProperty("res_money", resMoney);
        log.addProperty("ctime", ctime);
        logs.add(log);
    }

    /** What an order costs: the changed amount when set_order_money set one, else the discounted total. */
    static BigDecimal amount(JsonObject o) {
        return o.has("edit_money") && !o.get("edit_money").getAsString().isEmpty() ? money(o, "edit_money") : money(o, "need_money");
    }

    /** The customer's owner's share of a paid order (the saas's income_rate). */
    static BigDecimal income(ApiServer s, JsonObject o) {
        return amount(o).multiply(money(s.db, "income_rate")).setScale(2, RoundingMode.HALF_UP);
    }

    /** A money field; missing or "" is 0. */
    static BigDecimal money(JsonObject o, String key) {
        return o.has(key) && !o.get(key).getAsString().isEmpty() ? new BigDecimal(o.get(key).getAsString()) : BigDecimal.ZERO;
    }

    /** Money as "x.xx" (half up). */
    static String fmt(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String fmt(double value) {
        return fmt(BigDecimal.valueOf(value));
    }
}
