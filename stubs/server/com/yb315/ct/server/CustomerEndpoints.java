/*
 * Registers handlers on the server for customer search, a member's own customers with their
 * spending, VIP cards and the gift activities tied to them, top-up tiers, cash and scan-code
 * top-ups, and the member's top-up log. Each handler calls r.me() first, so an unknown token is
 * answered with 316 before anything else is read. The handlers read the shared JSON state in s.db.
 * A customer's spend, earned income and last payment are recomputed from paid orders on every
 * request rather than stored. Only recharge writes: it raises the customer's money and appends a
 * log. Lists go out through paged, which wraps one page of rows with its counts.
 */
package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Server replacement: customers, VIP cards and member top-ups. */
final class CustomerEndpoints {

    private CustomerEndpoints() {
    }

    /**
     * Called from ApiServer.reset, so these handlers replace any set with on() since the last
     * reset.
     */
    static void register(ApiServer s) {
        s.on("appapi/Order/saasid_user", r -> {
            // The result is discarded; the call is there only to refuse requests without a
            // session.
            r.me();
            // An empty keyword matches every customer, because contains("") is true. This search
            // covers all customers, not just the caller's own.
            String keyword = r.opt("keyword", "");
            JsonArray found = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("user_nickname").getAsString().contains(keyword) || c.get("user_tel").getAsString().contains(keyword)) {
                    found.add(c);
                }
            }
            return paged(found, r.num("page", 1), r.num("limit", 10), "user_list");
        });
        s.on("appapi/Member/my_user", r -> {
            JsonObject me = r.me();
            String gender = r.opt("gender", "all");
            String keyword = r.opt("keyword", "");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                // Keeps the caller's own customers. GENDERS.indexOf maps "male" to 1 and "female"
                // to 2; a name not in the list gives -1.
                if (c.get("owner").getAsString().equals(me.get("member_id").getAsString())
                        && ("all".equals(gender) || c.get("user_gender").getAsInt() == GENDERS.indexOf(gender))
                        && (c.get("user_nickname").getAsString().contains(keyword) || c.get("user_tel").getAsString().contains(keyword))) {
                    rows.add(customerRow(s, c));
                }
            }
            String order = r.opt("order", "ctime");
            // Any order value other than acost, income or lcost sorts by ctime.
            String key = "acost".equals(order) ? "all_cost" : "income".equals(order) ? "m_income"
                    : "lcost".equals(order) ? "last_cost_time" : "ctime";
            // Sorts descending. Time keys are compared as strings, which assumes a sortable
            // timestamp format; money keys are compared as BigDecimal, so "100" ranks above "20".
            rows.sort((a, b) -> key.endsWith("time") ? b.get(key).getAsString().compareTo(a.get(key).getAsString())
                    : Rows.money(b, key).compareTo(Rows.money(a, key)));
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            return paged(list, r.num("page", 1), r.num("limit", 10), "my_user_list");
        });
        s.on("appapi/Member/my_user_detail", r -> {
            JsonObject me = r.me();
            // A missing uid becomes 0. Another member's customer is answered with the same 321 as
            // an unknown one.
            JsonObject c = customer(s, r.num("uid", 0));
            if (!c.get("owner").getAsString().equals(me.get("member_id").getAsString())) {
                throw new ApiServer.Fail(321, "顾客不存在");
            }
            JsonArray orders = new JsonArray();
            // Builds one row per paid order, newest first. food_name is the first food's name, or
            // empty, and food_num counts food entries, not quantities.
            for (JsonObject o : paidOrders(s, c)) {
                JsonObject shop = Shops.shop(s, o.get("restaurant_id").getAsInt());
                JsonArray foods = o.getAsJsonArray("foods");
                JsonObject row = new JsonObject();
                row.add("pic_url", shop.get("pic_url"));
                row.add("restaurant_id", shop.get("restaurant_id"));
                row.add("restaurant_name", shop.get("name"));
                row.addProperty("m_income", Rows.fmt(Rows.income(s, o)));
                row.add("ctime", o.get("ctime"));
                row.addProperty("food_name", foods.size() == 0 ? "" : foods.get(0).getAsJsonObject().get("name").getAsString());
                row.addProperty("food_num", foods.size());
                row.addProperty("res_money", Rows.fmt(Rows.amount(o)));
                orders.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("user_info", customerRow(s, c));
            data.add("order_list", orders);
            return data;
        });
        s.on("appapi/Member/my_card", r -> {
            r.me();
            JsonArray cards = new JsonArray();
            // Lists every card in the state, whatever the caller.
            s.db.getAsJsonArray("cards").forEach(c -> cards.add(cardRow(s, c.getAsJsonObject())));
            return paged(cards, r.num("page", 1), r.num("limit", 10), "vip_card_list");
        });
        s.on("appapi/Member/my_card_detail", r -> {
            r.me();
            return cardRow(s, card(s, r.num("cid", 0)));
        });
        s.on("appapi/Member/card_gift_activity", r -> {
            r.me();
            JsonElement cid = card(s, r.num("cid", 0)).get("cid");
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                // The match uses JsonElement equality, so a cid stored as a string in an activity
                // would not equal a numeric cid.
                if (e.getAsJsonObject().getAsJsonArray("cards").contains(cid)) {
                    list.add(e);
                }
            }
            JsonObject data = new JsonObject();
            data.add("activity_list", list);
            return data;
        });
        s.on("appapi/Member/user_recharge", r -> {
            r.me();
            List<JsonObject> tiers = new ArrayList<>();
            s.db.getAsJsonArray("recharge_settings").forEach(e -> tiers.add(e.getAsJsonObject()));
            // Any order value other than "desc", including none, sorts ascending.
            boolean desc = "desc".equals(r.opt("order", "asc"));
            tiers.sort((a, b) -> desc ? Rows.money(b, "recharge").compareTo(Rows.money(a, "recharge"))
                    : Rows.money(a, "recharge").compareTo(Rows.money(b, "recharge")));
            JsonArray list = new JsonArray();
            tiers.forEach(list::add);
            JsonObject data = new JsonObject();
            data.add("setting_list", list);
            return data;
        });
        s.on("appapi/Pay/cash_pay", r -> {
            // Arguments are evaluated left to right, so a missing session (316) is reported before
            // a missing safecode (301), and both before any money moves.
            AccountEndpoints.checkSafeCode(r.me(), r.get("safecode"));
            return recharge(s, r, "cash", "现金充值");
        });
        s.on("appapi/Pay/qrcode_pay", r -> {
            r.me();
            // The whole authcode must be 16 to 24 digits. A missing authcode gives 301 from get.
            if (!r.get("authcode").matches("\\d{16,24}")) {
                throw new ApiServer.Fail(324, "付款码无效");
            }
            return recharge(s, r, "qrcode", "扫码充值");
        });
        s.on("appapi/Member/my_recharge_log", r -> {
            JsonObject me = r.me();
            List<JsonObject> rows = new ArrayList<>();
            BigDecimal allOp = BigDecimal.ZERO;
            BigDecimal allResOp = BigDecimal.ZERO;
            for (JsonElement e : s.db.getAsJsonArray("recharge_logs")) {
                JsonObject log = e.getAsJsonObject();
                // Only logs this member created are counted.
                if (log.get("member_id").getAsString().equals(me.get("member_id").getAsString())) {
                    JsonObject row = log.deepCopy();
                    JsonObject c = customer(s, log.get("user_id").getAsInt());
                    row.add("user_name", c.get("user_nickname"));
                    row.add("user_tel", c.get("user_tel"));
                    // Logs are appended in time order, so inserting at the front lists them newest
                    // first.
                    rows.add(0, row);
                    // The totals cover all of this member's logs, not just the returned page.
                    allOp = allOp.add(Rows.money(log, "op_money"));
                    allResOp = allResOp.add(Rows.money(log, "res_op_money"));
                }
            }
            JsonArray list = new JsonArray();
            rows.forEach(list::add);
            JsonObject data = paged(list, r.num("page", 1), r.num("limit", 10), "log_list");
            // log_num is a string, unlike total_num, which paged adds as a number.
            data.addProperty("log_num", String.valueOf(rows.size()));
            data.addProperty("all_op_money", Rows.fmt(allOp));
            data.addProperty("all_res_op_money", Rows.fmt(allResOp));
            return data;
        });
    }

    /** user_gender values by the my_user filter's names. */
    private static final List<String> GENDERS = Arrays.asList("unknow", "male", "female");

    /** Credits a customer with a top-up tier and its gift, and logs it for the operator. */
    private static JsonObject recharge(ApiServer s, ApiServer.Req r, String type, String typeName) {
        // Looks up the tier (323) and then the customer (321) before changing anything, so a bad
        // id leaves the state as it was.
        JsonObject tier = Rows.get(s, "recharge_settings", "id", r.num("rid", 0), 323, "充值档位不存在");
        JsonObject c = customer(s, r.num("uid", 0));
        // For example, a tier with recharge 100 and gift_money 20 credits 120, and a balance of 50
        // becomes 170, formatted by Rows.fmt.
        BigDecimal credit = Rows.money(tier, "recharge").add(Rows.money(tier, "gift_money"));
        c.addProperty("money", Rows.fmt(Rows.money(c, "money").add(credit)));
        JsonArray logs = s.db.getAsJsonArray("recharge_logs");
        JsonObject log = new JsonObject();
        // Log ids count up from 1 as logs are appended.
        log.addProperty("log_id", logs.size() + 1);
        log.add("member_id", r.me().get("member_id"));
        log.add("user_id", c.get("user_id"));
        log.addProperty("recharge_type", type);
        log.addProperty("recharge_type_name", typeName);
        // op_money and gift_money are copied from the tier as stored; res_op_money is their sum.
        log.add("op_money", tier.get("recharge"));
        log.add("gift_money", tier.get("gift_money"));
        log.addProperty("res_op_money", Rows.fmt(credit));
        log.addProperty("ctime", Rows.now());
        logs.add(log);
        JsonObject data = new JsonObject();
        data.add("money", c.get("money"));
        return data;
    }

    /** A customer with what they spent (paid orders), what the owner earned from them and when they last paid. */
    private static JsonObject customerRow(ApiServer s, JsonObject c) {
        BigDecimal cost = BigDecimal.ZERO;
        BigDecimal income = BigDecimal.ZERO;
        String last = "";
        // paidOrders returns the newest first, so last takes the first order's ctime. It stays
        // empty when the customer has no paid order.
        for (JsonObject o : paidOrders(s, c)) {
            cost = cost.add(Rows.amount(o));
            income = income.add(Rows.income(s, o));
            last = last.isEmpty() ? o.get("ctime").getAsString() : last;
        }
        // Works on a copy, so the computed fields never reach s.db.
        JsonObject row = c.deepCopy();
        row.addProperty("all_cost", Rows.fmt(cost));
        row.addProperty("m_income", Rows.fmt(income));
        row.addProperty("last_cost_time", last);
        return row;
    }

    /** The customer's paid orders, newest first. */
    private static List<JsonObject> paidOrders(ApiServer s, JsonObject c) {
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            // Only orders with pay_status 1 count as paid.
            if (o.get("user_id").getAsInt() == c.get("user_id").getAsInt() && o.get("pay_status").getAsInt() == 1) {
                orders.add(o);
            }
        }
        orders.sort((a, b) -> b.get("ctime").getAsString().compareTo(a.get("ctime").getAsString()));
        return orders;
    }

    static JsonObject customer(ApiServer s, int userId) {
        return Rows.get(s, "customers", "user_id", userId, 321, "顾客不存在");
    }

    private static JsonObject card(ApiServer s, int cid) {
        return Rows.get(s, "cards", "cid", cid, 322, "会员卡不存在");
    }

    /** A card as the screens read it, its picture served as a URL. */
    private static JsonObject cardRow(ApiServer s, JsonObject card) {
        JsonObject row = card.deepCopy();
        row.addProperty("pic", ActivityEndpoints.image(s, card.get("pic").getAsString()));
        return row;
    }

    /** The paged list envelope the app's *DataBean classes read. */
    static JsonObject paged(JsonArray rows, int page, int limit, String listName) {
        JsonObject data = new JsonObject();
        data.addProperty("total_num", rows.size());
        // Rounds up: 25 rows with limit 10 give 3 pages. A limit of 0 makes this integer division
        // throw ArithmeticException.
        data.addProperty("total_page", (rows.size() + limit - 1) / limit);
        // Echoes the requested page even past the last one; that page's list is then empty.
        data.addProperty("curren_page", page);
        data.add(listName, ApiServer.page(rows, page, limit));
        return data;
    }
}
