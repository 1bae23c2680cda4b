package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Server replacement: the home dashboard, the notices and the member's balances. */
final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Index/index", r -> {
            JsonObject me = r.me();
            String rid = r.opt("rid", "");
            if (!rid.isEmpty()) {
                Shops.shop(s, Integer.parseInt(rid));
            }
            String memberId = me.get("member_id").getAsString();
            String yesterday = LocalDate.now().minusDays(1).toString();
            JsonObject self = new JsonObject();
            self.add("all_bonus", me.get("member_all_bonus"));
            // The member's share (income_rate) of the paid orders their customers made yesterday.
            BigDecimal bonus = StatisticEndpoints.income(s, me, yesterday);
            self.addProperty("yesterday_bonus", bonus.setScale(2).toPlainString());
            int customers = 0, newCustomers = 0;
            for (JsonElement e : s.db.getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("owner").getAsString().equals(memberId)) {
                    customers++;
                    newCustomers += c.get("ctime").getAsString().startsWith(yesterday) ? 1 : 0;
                }
            }
            self.addProperty("all_user_num", customers);
            self.addProperty("yesterday_user_num", newCustomers);
            self.add("res_money", me.get("member_wallet_money"));
            JsonArray activities = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (inShop(a, rid) && ActivityEndpoints.running(a)) {
                    activities.add(ActivityEndpoints.row(s, a));
                }
            }
            self.addProperty("activity_num", activities.size());
            JsonArray foods = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("foods")) {
                if (inShop(e.getAsJsonObject(), rid)) {
                    JsonObject row = pick(e.getAsJsonObject(), "id", "pic", "name", "price", "unit");
                    row.addProperty("pic", ActivityEndpoints.image(s, row.get("pic").getAsString()));
                    foods.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("self_statistic", self);
            data.add("bonus_list", podium(s, me, rid));
            data.add("activity_list", activities);
            data.add("notice_list", notices(s, memberId));
            data.add("food_list", foods);
            return data;
        });
        s.on("appapi/Member/my_notice", r -> {
            String memberId = r.me().get("member_id").getAsString();
            JsonObject data = CustomerEndpoints.paged(notices(s, memberId), r.num("page", 1), r.num("limit", 10), "msgnotice_list");
            // is_new tells whether the page held unread notices; showing them marks them read for the member.
            int isNew = 0;
            for (JsonElement e : data.getAsJsonArray("msgnotice_list")) {
                if (e.getAsJsonObject().get("is_read").getAsInt() == 0) {
                    isNew = 1;
                    Rows.get(s, "notices", "id", e.getAsJsonObject().get("id").getAsInt(), 310, "消息不存在").getAsJsonArray("read_by").add(memberId);
                }
            }
            data.addProperty("is_new", isNew);
            return data;
        });
        s.on("appapi/Member/my_res_money", r -> {
            JsonObject me = r.me();
            JsonObject data = new JsonObject();
            data.add("res_money", me.get("member_wallet_money"));
            data.add("all_bonus_money", me.get("member_all_bonus"));
            // The deposit still to be returned, kept on the member when there is one.
            data.addProperty("divided_doposit", me.has("divided_doposit") ? me.get("divided_doposit").getAsString() : "0.00");
            return data;
        });
    }

    /** Whether a food or activity is offered by the shop; "" is every shop. */
    private static boolean inShop(JsonObject item, String rid) {
        return rid.isEmpty() || item.getAsJsonArray("shops").contains(new JsonPrimitive(Integer.parseInt(rid)));
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.add(key, from.get(key));
        }
        return out;
    }

    /** The three members of the saas (of the shop when one is chosen) with the most bonus, ranked 1 to 3. */
    private static JsonArray podium(ApiServer s, JsonObject me, String rid) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("saas_id").equals(me.get("saas_id"))
                    && (rid.isEmpty() || m.get("restaurant_id").getAsString().equals(rid))) {
                members.add(m);
            }
        }
        members.sort((a, b) -> Double.compare(b.get("member_all_bonus").getAsDouble(), a.get("member_all_bonus").getAsDouble()));
        JsonArray podium = new JsonArray();
        for (int i = 0; i < members.size() && i < 3; i++) {
            JsonObject rank = pick(members.get(i), "member_id", "member_name", "member_realname", "member_avatar");
            rank.add("total_money", members.get(i).get("member_all_bonus"));
            rank.addProperty("ranking", i + 1);
            podium.add(rank);
        }
        return podium;
    }

    /** All notices, newest first, each with is_read for the member. */
    private static JsonArray notices(ApiServer s, String memberId) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("notices")) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort((a, b) -> b.get("ctime").getAsString().compareTo(a.get("ctime").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonObject n : sorted) {
            JsonObject row = pick(n, "id", "title", "content", "ctime", "express_time");
            row.addProperty("is_read", n.getAsJsonArray("read_by").contains(new JsonPrimitive(memberId)) ? 1 : 0);
            rows.add(row);
        }
        return rows;
    }
}
