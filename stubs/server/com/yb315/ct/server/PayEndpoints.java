package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Server replacement: modifying an order, collecting payment for one order or several together
 * (customer's wallet, cash, scanned code) and the order records. What an order costs is its
 * changed amount (edit_money) when set_order_money set one, else its discounted total
 * (need_money); a paid order keeps what was collected in edit_money and the wallet's part in
 * use_wallet_money.
 */
final class PayEndpoints {

    private PayEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Order/check_order_change", r -> {
            r.me();
            unpaid(OrderEndpoints.order(s, r.num("oid", 0)), r.num("cnum", -1));
            return "可以修改";
        });
        s.on("appapi/Order/order_food_list", r -> {
            JsonObject me = r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            // The sheet food_list shows this member (a shareholder: the order's shop), with the order's foods chosen.
            JsonObject sheet = call(s, me, "appapi/Order/food_list", "rid", shareholder(me) ? o.get("restaurant_id").getAsString() : "").deepCopy();
            for (String key : new String[]{"top_type", "type_list"}) {
                for (JsonElement group : sheet.getAsJsonArray(key)) {
                    for (JsonElement food : group.getAsJsonObject().getAsJsonArray("food_list")) {
                        choose(food.getAsJsonObject(), o);
                    }
                }
            }
            return sheet;
        });
        s.on("appapi/Order/order_edit", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, o.get("change_num").getAsInt());
            JsonObject p = reprice(s, r, o);
            JsonObject data = new JsonObject();
            JsonObject table = new JsonObject();
            table.add("title_id", o.get("table_id"));
            table.add("title_name", o.get("table_no"));
            data.add("table", table);
            data.add("food_list", p.get("food_list"));
            JsonObject res = new JsonObject();
            res.add("money", p.get("need_money"));
            data.add("res", res);
            JsonObject c = customer(s, o);
            JsonObject info = new JsonObject();
            info.add("user_id", o.get("user_id"));
            info.addProperty("user_name", c == null ? "临时顾客" : c.get("user_nickname").getAsString());
            info.add("remark", o.get("remark"));
            data.add("order_info", info);
            for (String key : new String[]{"vip_card_info", "activity_info", "service_recharge_info"}) {
                data.add(key, p.get(key));
            }
            return data;
        });
        s.on("appapi/Order/order_edit_run", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, r.num("cnum", -1));
            JsonObject p = reprice(s, r, o);
            if (!p.get("need_money").getAsString().equals(Rows.fmt(Double.parseDouble(r.opt("tmoney", "-1"))))) {
                throw new ApiServer.Fail(368, "订单信息已变化，请重新修改");
            }
            OrderEndpoints.seat(s, r, o, p, 366);
            for (String key : new String[]{"foods", "init_money", "need_money", "vip_card_info", "activity_info", "service_recharge_info"}) {
                o.add(key, p.get(key));
            }
            o.add("res_money", p.get("need_money"));
            o.addProperty("edit_money", "");
            o.addProperty("change_num", o.get("change_num").getAsInt() + 1);
            JsonObject data = new JsonObject();
            data.add("oid", o.get("oid"));
            return data;
        });
        s.on("appapi/Order/order_pay_detail", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, o.get("change_num").getAsInt());
            JsonObject c = customer(s, o);
            BigDecimal amount = Rows.amount(o);
            BigDecimal balance = c == null ? BigDecimal.ZERO : Rows.money(c, "money");
            BigDecimal wallet = balance.min(amount);
            JsonObject d = new JsonObject();
            d.add("id", o.get("oid"));
            for (String key : new String[]{"user_id", "code_id", "remark", "ctime", "pay_status", "change_num"}) {
                d.add(key, o.get(key));
            }
            d.addProperty("user_name", c == null ? "临时顾客" : c.get("user_nickname").getAsString());
            d.addProperty("user_tel", c == null ? "" : c.get("user_tel").getAsString());
            d.add("res_money", o.get("need_money"));
            d.addProperty("edit_money", Rows.fmt(amount));
            d.addProperty("has_wallet", c == null ? 0 : 1);
            d.addProperty("user_money", Rows.fmt(balance));
            d.addProperty("use_wallet_money", Rows.fmt(wallet));
            d.addProperty("no_wallet_res_money", Rows.fmt(amount));
            d.addProperty("need_money", Rows.fmt(amount.subtract(wallet)));
            d.addProperty("is_complete", wallet.compareTo(amount) >= 0 ? 1 : 0);
            return d;
        });
        s.on("appapi/Order/set_order_money", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, o.get("change_num").getAsInt());
            String money = r.get("money");
            if (!money.matches("\\d+(\\.\\d{1,2})?")) {
                throw new ApiServer.Fail(398, "请输入正确的金额");
            }
            o.addProperty("edit_money", Rows.fmt(new BigDecimal(money)));
            return "修改成功";
        });
        s.on("appapi/Pay/wallet_pay_v2", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, r.num("cnum", -1));
            return pay(s, Collections.singletonList(o), true, r.get("safecode"), null, "wallet");
        });
        s.on("appapi/pay/pay_bill_by_cash_v2", r -> {
            JsonObject me = r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, r.num("cnum", -1));
            AccountEndpoints.checkSafeCode(me, r.get("msafecode"));
            return pay(s, Collections.singletonList(o), r.num("usewllet", 0) == 1, r.opt("safecode", ""), r.opt("umoney", "0"), "cash");
        });
        s.on("appapi/pay/pay_bill_by_qrcode_v2", r -> {
            r.me();
            JsonObject o = OrderEndpoints.order(s, r.num("oid", 0));
            unpaid(o, r.num("cnum", -1));
            checkAuthCode(r);
            return pay(s, Collections.singletonList(o), r.num("usewllet", 0) == 1, r.opt("safecode", ""), r.opt("umoney", "0"), "qrcode");
        });
        s.on("appapi/Order/mult_order_detail", r -> {
            JsonObject me = r.me();
            List<JsonObject> orders = orders(s, r);
            JsonArray list = new JsonArray();
            BigDecimal all = BigDecimal.ZERO;
            for (JsonObject o : orders) {
                JsonObject d = call(s, me, "appapi/Order/order_detail", "oid", o.get("oid").getAsString());
                d.addProperty("edit_money", Rows.fmt(Rows.amount(o)));
                // The stored chosen specs ({id, value}) are not the rows' attr lists; the rows show spec_key_name.
                for (JsonElement food : d.getAsJsonArray("food_list")) {
                    food.getAsJsonObject().remove("attr");
                }
                list.add(d);
                all = all.add(Rows.amount(o));
            }
            // The wallet is the first order's customer's (the screen checks that customer's password).
            JsonObject c = customer(s, orders.get(0));
            BigDecimal balance = c == null ? BigDecimal.ZERO : Rows.money(c, "money");
            BigDecimal used = balance.min(all);
            JsonObject summary = new JsonObject();
            summary.addProperty("all_res_money", Rows.fmt(all));
            summary.addProperty("all_need_money", Rows.fmt(all.subtract(used)));
            summary.addProperty("is_complete", used.compareTo(all) >= 0 ? 1 : 0);
            JsonObject wallet = new JsonObject();
            wallet.addProperty("has_wallet", c == null ? 0 : 1);
            wallet.addProperty("use_wallet_money", Rows.fmt(used));
            wallet.addProperty("user_money", Rows.fmt(balance));
            JsonObject data = new JsonObject();
            data.add("summary", summary);
            data.add("wallet", wallet);
            data.add("order_list", list);
            return data;
        });
        s.on("appapi/pay/pay_mult_bill_by_wallet", r -> {
            r.me();
            return pay(s, orders(s, r), true, r.get("safecode"), r.get("umoney"), "wallet");
        });
        s.on("appapi/pay/pay_mult_bill_by_cash", r -> {
            JsonObject me = r.me();
            List<JsonObject> orders = orders(s, r);
            AccountEndpoints.checkSafeCode(me, r.get("msafecode"));
            return pay(s, orders, r.num("usewllet", 0) == 1, r.opt("safecode", ""), r.opt("umoney", "0"), "cash");
        });
        s.on("appapi/pay/pay_mult_bill_by_qrcode", r -> {
            r.me();
            List<JsonObject> orders = orders(s, r);
            checkAuthCode(r);
            return pay(s, orders, r.num("usewllet", 0) == 1, r.opt("safecode", ""), r.opt("umoney", "0"), "qrcode");
        });
        s.on("appapi/Restaurant/restaurant_order", r -> {
            JsonObject me = r.me();
            int status = r.num("status", 0);
            int time = r.num("time", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if ((me.get("isheadquarters").getAsInt() == 1 || o.get("restaurant_id").getAsInt() == me.get("restaurant_id").getAsInt())
                        && hasStatus(o, status) && inTime(o, time)) {
                    rows.add(o);
                }
            }
            return records(s, r, rows);
        });
        s.on("appapi/Order/my_order", r -> {
            String memberId = r.me().get("member_id").getAsString();
            int status = r.num("status", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("member_id").getAsString().equals(memberId) && hasStatus(o, status)) {
                    rows.add(o);
                }
            }
            return records(s, r, rows);
        });
    }

    private static boolean shareholder(JsonObject me) {
        return me.get("role_cate").getAsInt() == 2;
    }

    /** Another endpoint's answer to the member for one form field. */
    private static JsonObject call(ApiServer s, JsonObject me, String path, String field, String value) {
        ApiServer.Req req = new ApiServer.Req();
        req.member = me;
        req.form.put(field, value);
        return (JsonObject) s.endpoints.get(path.toLowerCase(Locale.ROOT)).handle(req);
    }

    /** Refuses a paid or lapsed order (393) and one changed since the screen loaded it with change_num cnum (395). */
    private static void unpaid(JsonObject o, int cnum) {
        int status = o.get("pay_status").getAsInt();
        if (status != 0) {
            throw new ApiServer.Fail(393, status == 1 ? "订单已支付" : "订单已失效");
        }
        if (o.get("change_num").getAsInt() != cnum) {
            throw new ApiServer.Fail(395, "订单已被修改，请刷新后重试");
        }
    }

    /** Marks a sheet food with what the order holds of it: the count and, for foods with specs, each line's chosen values. */
    private static void choose(JsonObject food, JsonObject o) {
        double count = 0;
        JsonArray select = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("foods")) {
            JsonObject line = e.getAsJsonObject();
            if (line.get("id").getAsInt() != food.get("id").getAsInt()) {
                continue;
            }
            count += line.get("count").getAsDouble();
            if (food.getAsJsonArray("attr").size() > 0) {
                JsonArray attr = food.getAsJsonArray("attr").deepCopy();
                for (JsonElement a : attr) {
                    for (JsonElement v : a.getAsJsonObject().getAsJsonArray("value")) {
                        boolean picked = false;
                        for (JsonElement pick : line.has("attr") ? line.getAsJsonArray("attr") : new JsonArray()) {
                            picked |= pick.getAsJsonObject().get("id").getAsInt() == a.getAsJsonObject().get("id").getAsInt()
                                    && pick.getAsJsonObject().get("value").getAsInt() == v.getAsJsonObject().get("id").getAsInt();
                        }
                        v.getAsJsonObject().addProperty("is_select", picked ? 1 : 0);
                    }
                }
                JsonObject chosen = new JsonObject();
                chosen.add("count", line.get("count"));
                chosen.add("attr", attr);
                select.add(chosen);
            }
        }
        food.addProperty("count", count);
        food.add("select", select);
    }

    /** Prices an order's edit at its shop for its customer; usevip, aid or unum -1 keep the order's. */
    private static JsonObject reprice(ApiServer s, ApiServer.Req r, JsonObject o) {
        String food = r.get("food");
        if (food.isEmpty()) {
            throw new ApiServer.Fail(313, "请选择菜品");
        }
        int usevip = r.num("usevip", -1);
        int aid = r.num("aid", -1);
        int unum = r.num("unum", -1);
        return OrderEndpoints.price(s, new JsonParser().parse(food).getAsJsonArray(), o.get("restaurant_id").getAsInt(),
                true, o.get("user_id").getAsInt(), usevip == -1 ? o.get("usevip").getAsInt() : usevip,
                aid == -1 ? o.get("aid").getAsInt() : aid, unum == -1 ? o.get("unum").getAsInt() : unum);
    }

    /** The orders named in oids ("1,2"), each unpaid and, when cnums ({"oid":"change_num"}) is sent, unchanged. */
    private static List<JsonObject> orders(ApiServer s, ApiServer.Req r) {
        String oids = r.opt("oids", "");
        if (oids.isEmpty()) {
            throw new ApiServer.Fail(335, "请选择订单");
        }
        JsonObject cnums = r.form.containsKey("cnums") ? new JsonParser().parse(r.get("cnums")).getAsJsonObject() : null;
        List<JsonObject> orders = new ArrayList<>();
        for (String oid : oids.split(",")) {
            JsonObject o = OrderEndpoints.order(s, Integer.parseInt(oid.trim()));
            unpaid(o, cnums == null ? o.get("change_num").getAsInt() : cnums.has(oid.trim()) ? cnums.get(oid.trim()).getAsInt() : -1);
            orders.add(o);
        }
        return orders;
    }

    private static void checkAuthCode(ApiServer.Req r) {
        if (!r.get("authcode").matches("\\d{16,24}")) {
            throw new ApiServer.Fail(324, "付款码无效");
        }
    }

    /**
     * Marks orders paid by way. With the wallet, the first order's customer's wallet (password
     * safecode; umoney, when given, is the balance the screen showed: 396 if it has changed) pays
     * what it can, order by order, and a wallet payment must cover everything (392).
     */
    private static String pay(ApiServer s, List<JsonObject> orders, boolean useWallet, String safecode, String umoney, String way) {
        JsonObject c = useWallet ? customer(s, orders.get(0)) : null;
        BigDecimal balance = BigDecimal.ZERO;
        if (useWallet) {
            if (c == null) {
                throw new ApiServer.Fail(392, "临时顾客没有钱包");
            }
            AccountEndpoints.checkSafeCode(c, safecode);
            balance = Rows.money(c, "money");
            if (umoney != null && balance.compareTo(new BigDecimal(umoney)) != 0) {
                throw new ApiServer.Fail(396, "钱包余额已变化，请重新收款");
            }
        }
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            total = total.add(Rows.amount(o));
        }
        if ("wallet".equals(way) && balance.compareTo(total) < 0) {
            throw new ApiServer.Fail(392, "钱包余额不足");
        }
        String now = Rows.now();
        for (JsonObject o : orders) {
            BigDecimal amount = Rows.amount(o);
            BigDecimal part = balance.min(amount);
            if (part.signum() > 0) {
                balance = balance.subtract(part);
                c.addProperty("money", Rows.fmt(balance));
                Rows.walletLog(s, "user_id", c.get("user_id"), 3, "订单消费", "-" + Rows.fmt(part), Rows.fmt(balance), now);
            }
            o.addProperty("edit_money", Rows.fmt(amount));
            o.addProperty("use_wallet_money", Rows.fmt(part));
            o.addProperty("pay_status", 1);
            o.addProperty("pay_way", way);
            o.addProperty("pay_time", now);
        }
        return "收款成功";
    }

    /** status 0 any, 1 unpaid, 2 paid, 3 lapsed (refunded or void). */
    private static boolean hasStatus(JsonObject o, int status) {
        int paid = o.get("pay_status").getAsInt();
        return status == 0 || status == 1 && paid == 0 || status == 2 && paid == 1 || status == 3 && paid >= 2;
    }

    /** time 0 any, 1 today, 2 yesterday, 3 this week (from Monday). */
    private static boolean inTime(JsonObject o, int time) {
        LocalDate day = LocalDate.parse(o.get("ctime").getAsString().substring(0, 10));
        LocalDate today = LocalDate.now();
        return time == 0 || time == 1 && day.equals(today) || time == 2 && day.equals(today.minusDays(1))
                || time == 3 && !day.isBefore(today.with(DayOfWeek.MONDAY)) && !day.isAfter(today);
    }

    /** A page of order record rows, newest first. */
    private static JsonObject records(ApiServer s, ApiServer.Req r, List<JsonObject> orders) {
        orders.sort((a, b) -> b.get("ctime").getAsString().equals(a.get("ctime").getAsString())
                ? b.get("oid").getAsInt() - a.get("oid").getAsInt() : b.get("ctime").getAsString().compareTo(a.get("ctime").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonObject o : orders) {
            JsonObject c = customer(s, o);
            JsonArray foods = o.getAsJsonArray("foods");
            JsonObject row = new JsonObject();
            for (String key : new String[]{"oid", "table_no", "change_num", "ctime", "init_money", "pay_status"}) {
                row.add(key, o.get(key));
            }
            row.addProperty("user_nickname", c == null ? "临时顾客" : c.get("user_nickname").getAsString());
            row.addProperty("user_avatar", c == null ? "" : c.get("user_avatar").getAsString());
            row.addProperty("user_tel", c == null ? "" : c.get("user_tel").getAsString());
            row.addProperty("food_name", foods.size() == 0 ? "" : foods.get(0).getAsJsonObject().get("name").getAsString());
            row.addProperty("food_num", foods.size());
            row.addProperty("need_money", Rows.fmt(Rows.amount(o)));
            row.addProperty("res_money", Rows.fmt(Rows.amount(o)));
            rows.add(row);
        }
        return CustomerEndpoints.paged(rows, r.num("page", 1), r.num("limit", 10), "order_list");
    }

    /** The order's customer, or null for a walk-in customer. */
    private static JsonObject customer(ApiServer s, JsonObject o) {
        int uid = o.get("user_id").getAsInt();
        return uid == 0 ? null : CustomerEndpoints.customer(s, uid);
    }
}
