package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Server replacement: the bonus ranking and the activity, business and member statistics, each
 * computed from the stored orders, customers, cards, activities and members for the chosen shops
 * and period. A period is a prefix of "yyyy-MM-dd HH:mm:ss" times (a day, a month or a year); "this"
 * figures are of the current one, "pre" figures of the one before. Orders count by their ctime; a
 * customer belongs to the shop of the member who owns them.
 */
final class StatisticEndpoints {

    private StatisticEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Statistic/bonus_statistic", r -> {
            JsonObject me = r.me();
            List<Integer> shops = shops(s, me, r.opt("restaurantids", ""));
            List<String> gids = Arrays.asList(r.opt("gids", "").split(","));
            int v = r.num("v", 0);
            // 0 总榜 (the stored all-time bonus), 1 本月, 2 昨天, 3 今天.
            int time = r.num("time", 0);
            String period = time == 1 ? period(2, 0) : time == 2 ? period(1, 1) : time == 3 ? period(1, 0) : null;
            if (time != 0 && period == null) {
                throw new ApiServer.Fail(330, "时间范围有误");
            }
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("saas_id").equals(me.get("saas_id")) && shops.contains(m.get("restaurant_id").getAsInt())
                        && (gids.get(0).isEmpty() || gids.contains(m.get("group_id").getAsString()))
                        && (v == 0 || m.get("role_cate").getAsInt() == v)) {
                    BigDecimal bonus = time == 0 ? Rows.money(m, "member_all_bonus") : income(s, m, period);
                    if (bonus.signum() > 0) {
                        JsonObject row = new JsonObject();
                        row.addProperty("member_id", m.get("member_id").getAsInt());
                        row.add("member_name", m.get("member_name"));
                        row.add("member_realname", m.get("member_realname"));
                        row.add("member_avatar", m.get("member_avatar"));
                        row.addProperty("total_money", Rows.fmt(bonus));
                        rows.add(row);
                    }
                }
            }
            rows.sort((a, b) -> Rows.money(b, "total_money").compareTo(Rows.money(a, "total_money")));
            JsonArray list = new JsonArray();
            String ranking = "未上榜";
            for (JsonObject row : rows) {
                row.addProperty("ranking", list.size() + 1);
                if (row.get("member_name").equals(me.get("member_name"))) {
                    ranking = String.valueOf(list.size() + 1);
                }
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("ranking", ranking);
            data.add("member_name", me.get("member_name"));
            data.add("statistic_list", list);
            return data;
        });
        s.on("appapi/Statistic/activity_statistic", r -> {
            List<Integer> shops = shops(s, r.me(), r.opt("rid", ""));
            int time = r.num("time", 1);
            String now = checked(period(time, 0));
            String pre = period(time, 1);
            // A customer takes (领取) an activity with an order that uses it, and takes part (参与) by paying that order.
            Set<Integer> taken = activityUsers(s, shops, now, 0, false);
            int newUsers = 0;
            for (int userId : taken) {
                newUsers += CustomerEndpoints.customer(s, userId).get("ctime").getAsString().startsWith(now) ? 1 : 0;
            }
            JsonObject users = new JsonObject();
            users.addProperty("this_user", String.valueOf(taken.size()));
            users.addProperty("pre_user", String.valueOf(activityUsers(s, shops, pre, 0, false).size()));
            users.addProperty("new_user", String.valueOf(newUsers));
            users.addProperty("old_user", String.valueOf(taken.size() - newUsers));
            users.addProperty("this_use_user", String.valueOf(activityUsers(s, shops, now, 0, true).size()));
            users.addProperty("pre_use_user", String.valueOf(activityUsers(s, shops, pre, 0, true).size()));
            JsonArray from = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (atShops(a, shops)) {
                    int count = activityUsers(s, shops, now, a.get("id").getAsInt(), false).size();
                    JsonObject row = new JsonObject();
                    row.add("title", a.get("title"));
                    row.add("from_gid", a.get("id"));
                    row.addProperty("add_user", count);
                    row.addProperty("percent", taken.isEmpty() ? "0"
                            : BigDecimal.valueOf(count).divide(BigDecimal.valueOf(taken.size()), 4, RoundingMode.HALF_UP).toPlainString());
                    from.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("user_statistic", users);
            data.add("user_from_statistic", from);
            return data;
        });
        s.on("appapi/Statistic/achievement_statistic", r -> {
            List<Integer> shops = shops(s, r.me(), r.opt("rid", ""));
            int time = r.num("time", 1);
            String[] periods = {checked(period(time, 0)), period(time, 1)};
            JsonObject shop = new JsonObject();
            for (int i = 0; i < 2; i++) {
                String key = i == 0 ? "this_" : "pre_";
                int orders = 0;
                int people = 0;
                BigDecimal all = BigDecimal.ZERO;
                for (JsonObject o : orders(s, shops, periods[i])) {
                    orders++;
                    if (o.get("pay_status").getAsInt() == 1) {
                        all = all.add(Rows.amount(o));
                        people += o.get("unum").getAsInt();
                    }
                }
                shop.addProperty(key + "order_num", String.valueOf(orders));
                shop.addProperty(key + "all_money", Rows.fmt(all));
                shop.addProperty(key + "user_num", String.valueOf(people));
                shop.addProperty(key + "average", Rows.fmt(people == 0 ? BigDecimal.ZERO
                        : all.divide(BigDecimal.valueOf(people), 2, RoundingMode.HALF_UP)));
            }
            List<JsonObject> foods = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("foods")) {
                JsonObject food = e.getAsJsonObject();
                if (atShops(food, shops)) {
                    JsonObject row = new JsonObject();
                    row.add("food_id", food.get("id"));
                    row.add("pic", food.get("pic"));
                    row.add("food_name", food.get("name"));
                    row.addProperty("this_food_num", sold(s, shops, periods[0], food));
                    row.addProperty("pre_food_num", sold(s, shops, periods[1], food));
                    foods.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("restaurant_statistic", shop);
            data.add("food_statistic", CustomerEndpoints.paged(sorted(foods, "this_food_num", r.num("type", 1)),
                    r.num("page", 1), r.num("limit", 10), "food_list"));
            return data;
        });
        s.on("appapi/Statistic/user_statistic", r -> {
            List<Integer> shops = shops(s, r.me(), r.opt("rid", ""));
            int time = r.num("time", 1);
            String now = checked(period(time, 0));
            String pre = period(time, 1);
            // A member (会员) is a customer of the shops who holds a VIP card or has topped up:
            // a member since the customer's ctime, or since the first top-up.
            int all = 0, before = 0, added = 0, preAdded = 0;
            for (JsonElement e : s.db.getAsJsonArray("customers")) {
                JsonObject c = e.getAsJsonObject();
                String since = shops.contains(shopOf(s, c)) ? memberSince(s, c) : null;
                if (since != null) {
                    all++;
                    before += since.compareTo(now) < 0 ? 1 : 0;
                    added += since.startsWith(now) ? 1 : 0;
                    preAdded += since.startsWith(pre) ? 1 : 0;
                }
            }
            JsonObject users = new JsonObject();
            users.addProperty("this_all_user", all);
            users.addProperty("pre_all_user", before);
            users.addProperty("this_add_user", added);
            users.addProperty("pre_add_user", preAdded);
            List<JsonObject> cards = new ArrayList<>();
            for (JsonElement e : s.db.getAsJsonArray("cards")) {
                JsonObject card = e.getAsJsonObject();
                if (atShops(card, shops)) {
                    int holders = 0, holdersBefore = 0, holdersAdded = 0;
                    for (JsonElement h : card.getAsJsonArray("holders")) {
                        JsonObject c = CustomerEndpoints.customer(s, h.getAsInt());
                        String ctime = c.get("ctime").getAsString();
                        if (shops.contains(shopOf(s, c))) {
                            holders++;
                            holdersBefore += ctime.compareTo(now) < 0 ? 1 : 0;
                            holdersAdded += ctime.startsWith(now) ? 1 : 0;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.add("card_id", card.get("cid"));
                    row.add("card_name", card.get("title"));
                    row.addProperty("this_user", String.valueOf(holders));
                    row.addProperty("pre_user", String.valueOf(holdersBefore));
                    row.addProperty("this_add", String.valueOf(holdersAdded));
                    cards.add(row);
                }
            }
            JsonObject data = new JsonObject();
            data.add("user_statistic", users);
            data.add("card_statistic", CustomerEndpoints.paged(sorted(cards, "this_user", r.num("type", 1)),
                    r.num("page", 1), r.num("limit", 10), "card_list"));
            return data;
        });
    }

    /**
     * The shops asked for (ids joined with ","), or for "" every shop the member may look at: all
     * shops for head office, else its own. A shop outside those is refused.
     */
    private static List<Integer> shops(ApiServer s, JsonObject me, String ids) {
        List<Integer> allowed = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("shops")) {
            int id = e.getAsJsonObject().get("restaurant_id").getAsInt();
            if (me.get("isheadquarters").getAsInt() == 1 || id == me.get("restaurant_id").getAsInt()) {
                allowed.add(id);
            }
        }
        if (ids.isEmpty()) {
            return allowed;
        }
        List<Integer> asked = new ArrayList<>();
        for (String id : ids.split(",")) {
            int shop = Shops.shop(s, Integer.parseInt(id)).get("restaurant_id").getAsInt();
            if (!allowed.contains(shop)) {
                throw new ApiServer.Fail(331, "无权查看该门店");
            }
            asked.add(shop);
        }
        return asked;
    }

    /** Period {@code time} (1 day, 2 month, 3 year) as a time prefix, {@code back} periods ago; null for another time. */
    private static String period(int time, int back) {
        LocalDate today = LocalDate.now();
        switch (time) {
            case 1:
                return today.minusDays(back).toString();
            case 2:
                return today.minusMonths(back).toString().substring(0, 7);
            case 3:
                return String.valueOf(today.getYear() - back);
            default:
                return null;
        }
    }

    private static String checked(String period) {
        if (period == null) {
            throw new ApiServer.Fail(330, "时间范围有误");
        }
        return period;
    }

    /** Whether a food, activity or card is offered at one of the shops. */
    private static boolean atShops(JsonObject item, List<Integer> shops) {
        for (int shop : shops) {
            if (item.getAsJsonArray("shops").contains(new JsonPrimitive(shop))) {
                return true;
            }
        }
        return false;
    }

    /** The orders placed at the shops in the period. */
    private static List<JsonObject> orders(ApiServer s, List<Integer> shops, String period) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (shops.contains(o.get("restaurant_id").getAsInt()) && o.get("ctime").getAsString().startsWith(period)) {
                found.add(o);
            }
        }
        return found;
    }

    /** The customers whose orders at the shops in the period use activity {@code aid} (0: any), paid ones only when asked. */
    private static Set<Integer> activityUsers(ApiServer s, List<Integer> shops, String period, int aid, boolean paid) {
        Set<Integer> users = new HashSet<>();
        for (JsonObject o : orders(s, shops, period)) {
            int used = o.get("aid").getAsInt();
            if (used != 0 && (aid == 0 || used == aid) && o.get("user_id").getAsInt() != 0
                    && (!paid || o.get("pay_status").getAsInt() == 1)) {
                users.add(o.get("user_id").getAsInt());
            }
        }
        return users;
    }

    /** How much of a food the shops' paid orders of the period sold ("2", "1.5"). */
    private static String sold(ApiServer s, List<Integer> shops, String period, JsonObject food) {
        BigDecimal count = BigDecimal.ZERO;
        for (JsonObject o : orders(s, shops, period)) {
            for (JsonElement line : o.get("pay_status").getAsInt() == 1 ? o.getAsJsonArray("foods") : new JsonArray()) {
                if (line.getAsJsonObject().get("id").equals(food.get("id"))) {
                    count = count.add(Rows.money(line.getAsJsonObject(), "count"));
                }
            }
        }
        return count.signum() == 0 ? "0" : count.stripTrailingZeros().toPlainString();
    }

    /** Rows by a count, most first for type 1, else fewest first (equal counts keep their order). */
    private static JsonArray sorted(List<JsonObject> rows, String key, int type) {
        rows.sort((a, b) -> type == 1 ? Rows.money(b, key).compareTo(Rows.money(a, key)) : Rows.money(a, key).compareTo(Rows.money(b, key)));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** The shop of the member who owns the customer (0 when no member owns them). */
    private static int shopOf(ApiServer s, JsonObject customer) {
        for (JsonElement e : s.db.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("member_id").getAsString().equals(customer.get("owner").getAsString())) {
                return e.getAsJsonObject().get("restaurant_id").getAsInt();
            }
        }
        return 0;
    }

    /** Since when a customer is a member: their ctime when holding a VIP card, else their first top-up; null for neither. */
    private static String memberSince(ApiServer s, JsonObject customer) {
        JsonElement userId = customer.get("user_id");
        for (JsonElement card : s.db.getAsJsonArray("cards")) {
            if (card.getAsJsonObject().getAsJsonArray("holders").contains(userId)) {
                return customer.get("ctime").getAsString();
            }
        }
        String since = null;
        for (JsonElement e : s.db.getAsJsonArray("recharge_logs")) {
            String ctime = e.getAsJsonObject().get("ctime").getAsString();
            if (e.getAsJsonObject().get("user_id").getAsInt() == userId.getAsInt() && (since == null || ctime.compareTo(since) < 0)) {
                since = ctime;
            }
        }
        return since;
    }

    /** A member's bonus in the period: their share (the saas's income_rate) of their customers' paid orders. */
    static BigDecimal income(ApiServer s, JsonObject member, String period) {
        BigDecimal income = BigDecimal.ZERO;
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            int userId = o.get("user_id").getAsInt();
            if (userId != 0 && o.get("pay_status").getAsInt() == 1 && o.get("ctime").getAsString().startsWith(period)
                    && CustomerEndpoints.customer(s, userId).get("owner").getAsString().equals(member.get("member_id").getAsString())) {
                income = income.add(Rows.income(s, o));
            }
        }
        return income;
    }
}
