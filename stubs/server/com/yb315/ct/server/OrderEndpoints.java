package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Server replacement: the order sheet's food list, shareholder phone binding, tables, pricing,
 * creating orders and their detail.
 */
final class OrderEndpoints {

    private OrderEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Order/food_list", r -> {
            JsonObject me = r.me();
            if (me.get("role_cate").getAsInt() == 2 && !me.has("mobile")) {
                throw new ApiServer.Fail(3005, "请先绑定手机号");
            }
            // Staff send no rid: the sheet is their own shop's.
            int shop = Integer.parseInt(r.opt("rid", me.get("restaurant_id").getAsString()));
            Shops.shop(s, shop);
            JsonObject data = new JsonObject();
            data.add("top_type", foodGroups(s, shop, true));
            data.add("type_list", foodGroups(s, shop, false));
            return data;
        });
        s.on("appapi/Member/bind_user_msgcode", r -> {
            JsonObject me = r.me();
            String mobile = r.get("mobile");
            checkMobile(s, me, mobile);
            AccountEndpoints.sendSmsCode(s, me, mobile);
            return "验证码已发送";
        });
        s.on("appapi/Member/bind_user_run", r -> {
            JsonObject me = r.me();
            String mobile = r.get("mobile");
            checkMobile(s, me, mobile);
            String name = me.get("member_name").getAsString();
            if (!r.get("msgcode").equals(s.smsCodes.get(name + "/" + mobile))) {
                throw new ApiServer.Fail(304, "验证码错误");
            }
            s.smsCodes.remove(name + "/" + mobile);
            s.smsCodes.remove(name);
            me.addProperty("mobile", mobile);
            return "绑定成功";
        });
        s.on("appapi/Order/get_table_list", r -> {
            int shop = r.me().get("restaurant_id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("tables")) {
                JsonObject table = e.getAsJsonObject();
                if (table.get("restaurant_id").getAsInt() == shop) {
                    JsonObject item = new JsonObject();
                    item.add("table_id", table.get("table_id"));
                    item.add("table_no", table.get("table_no"));
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("table_list", list);
            return data;
        });
        s.on("appapi/Order/check_order", r -> {
            JsonObject p = priceRequest(s, r);
            JsonObject data = new JsonObject();
            data.add("food_list", p.get("food_list"));
            data.add("vip_card_info", p.get("vip_card_info"));
            data.add("activity_info", p.get("activity_info"));
            data.add("service_recharge_info", p.get("service_recharge_info"));
            JsonObject res = new JsonObject();
            res.add("money", p.get("need_money"));
            data.add("res", res);
            return data;
        });
        s.on("appapi/Order/create_order", r -> {
            JsonObject me = r.me();
            JsonObject p = priceRequest(s, r);
            if (!p.get("need_money").getAsString().equals(Rows.fmt(Double.parseDouble(r.opt("tmoney", "-1"))))) {
                throw new ApiServer.Fail(368, "订单信息已变化，请重新点餐");
            }
            JsonArray orders = s.db.getAsJsonArray("orders");
            int oid = Rows.nextId(orders, "oid");
            LocalDateTime now = LocalDateTime.now();
            JsonObject order = new JsonObject();
            order.addProperty("oid", oid);
            order.addProperty("code_id", now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", oid));
            order.add("restaurant_id", p.get("restaurant_id"));
            order.add("member_id", me.get("member_id"));
            order.add("user_id", p.get("user_id"));
            seat(s, r, order, p, 369);
            order.add("foods", p.get("foods"));
            order.add("init_money", p.get("init_money"));
            order.add("need_money", p.get("need_money"));
            order.addProperty("edit_money", "");
            order.add("res_money", p.get("need_money"));
            order.addProperty("use_wallet_money", "0.00");
            order.addProperty("pay_status", 0);
            order.addProperty("pay_way", "");
            order.addProperty("pay_time", "");
            order.addProperty("ctime", now.format(Rows.TIME));
            order.addProperty("change_num", 0);
            order.add("vip_card_info", p.get("vip_card_info"));
            order.add("activity_info", p.get("activity_info"));
            order.add("service_recharge_info", p.get("service_recharge_info"));
            orders.add(order);
            JsonObject data = new JsonObject();
            data.addProperty("oid", oid);
            return data;
        });
        s.on("appapi/User/get_suit_activity_list", r -> {
            JsonObject me = r.me();
            int shop = me.get("restaurant_id").getAsInt();
            if (!r.opt("oid", "").isEmpty()) {
                shop = order(s, r.num("oid", 0)).get("restaurant_id").getAsInt();
            }
            JsonObject p = price(s, foods(r.get("food")), shop, false, r.num("uid", 0), r.num("usevip", 0), 0, 1);
            double vip = p.getAsJsonObject("vip_card_info").get("discount_price").getAsDouble();
            JsonArray list = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                // min_money is left to check_order, which says what is missing.
                if (activityError(a, shop, Double.MAX_VALUE, vip) == null) {
                    list.add(ActivityEndpoints.row(s, a));
                }
            }
            return CustomerEndpoints.paged(list, 1, Math.max(1, list.size()), "activity_list");
        });
        s.on("appapi/Order/order_detail", r -> {
            r.me();
            JsonObject o = order(s, r.num("oid", 0));
            JsonObject d = new JsonObject();
            d.add("id", o.get("oid"));
            for (String key : new String[]{"code_id", "user_id", "restaurant_id", "table_no", "remark", "ctime",
                    "pay_status", "need_money", "init_money", "res_money", "edit_money", "pay_time", "use_wallet_money",
                    "change_num", "vip_card_info", "activity_info", "service_recharge_info"}) {
                d.add(key, o.get(key));
            }
            String[] statusNames = {"未支付", "已支付", "已退款", "已作废"};
            d.addProperty("pay_status_name", statusNames[o.get("pay_status").getAsInt()]);
            d.addProperty("pay_way", payWayName(o.get("pay_way").getAsString()));
            d.addProperty("invalid_time", o.has("invalid_time") ? o.get("invalid_time").getAsString() : "");
            d.addProperty("use_activity_vid", o.get("aid").getAsInt());
            JsonObject customer = Rows.find(s, "customers", "user_id", o.get("user_id").getAsInt());
            d.addProperty("user_name", customer == null ? "临时顾客" : customer.get("user_nickname").getAsString());
            d.addProperty("user_tel", customer == null ? "" : customer.get("user_tel").getAsString());
            int shop = o.get("restaurant_id").getAsInt();
            JsonObject card = o.get("usevip").getAsInt() == 1 ? card(s, o.get("user_id").getAsInt(), shop) : null;
            d.addProperty("use_card_vid", card == null ? 0 : card.get("cid").getAsInt());
            d.add("restaurant_name", Shops.shop(s, shop).get("name"));
            JsonArray foodList = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("foods")) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                JsonObject food = Rows.find(s, "foods", "id", item.get("id").getAsInt());
                item.addProperty("pic", food == null ? "" : ActivityEndpoints.image(s, food.get("pic").getAsString()));
                // The chosen specs are stored as {id, value}; the screen reads spec_key_name.
                item.remove("attr");
                foodList.add(item);
            }
            d.add("food_list", foodList);
            JsonArray recommend = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (activityError(a, shop, Double.MAX_VALUE, 0) == null) {
                    recommend.add(ActivityEndpoints.row(s, a));
                }
            }
            d.add("Recommend_activity", recommend);
            return d;
        });
    }

    /** The categories of the sheet (pinned ones or the others) with the foods of one shop. */
    private static JsonArray foodGroups(ApiServer s, int shop, boolean top) {
        JsonArray groups = new JsonArray();
        for (JsonElement c : s.db.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            if ((category.has("top") && category.get("top").getAsBoolean()) != top) {
                continue;
            }
            int typeId = category.get("type_id").getAsInt();
            JsonArray pinned = category.has("food_ids") ? category.getAsJsonArray("food_ids") : new JsonArray();
            JsonArray list = new JsonArray();
            for (JsonElement f : s.db.getAsJsonArray("foods")) {
                JsonObject food = f.getAsJsonObject();
                if ((food.get("type_id").getAsInt() == typeId || Rows.contains(pinned, food.get("id").getAsInt()))
                        && Rows.contains(food.getAsJsonArray("shops"), shop)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "unit_type", "unit", "name", "price", "description", "attr"}) {
                        item.add(key, food.get(key));
                    }
                    item.addProperty("pic", ActivityEndpoints.image(s, food.get("pic").getAsString()));
                    list.add(item);
                }
            }
            if (list.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("type_id", category.get("type_id"));
                group.add("name", category.get("name"));
                group.add("food_list", list);
                groups.add(group);
            }
        }
        return groups;
    }

    private static void checkMobile(ApiServer s, JsonObject me, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiServer.Fail(311, "手机号码格式不正确");
        }
        for (JsonElement e : s.db.getAsJsonArray("members")) {
            JsonObject m = e.getAsJsonObject();
            if (m != me && m.has("mobile") && m.get("mobile").getAsString().equals(mobile)) {
                throw new ApiServer.Fail(312, "该手机号已被绑定");
            }
        }
    }

    /** Prices check_order / create_order with the foods of the shop rid (shareholders) or the member's own. */
    private static JsonObject priceRequest(ApiServer s, ApiServer.Req r) {
        JsonObject me = r.me();
        String rid = r.opt("rid", "");
        int shop = rid.isEmpty() ? me.get("restaurant_id").getAsInt() : Shops.shop(s, Integer.parseInt(rid)).get("restaurant_id").getAsInt();
        return price(s, foods(r.get("food")), shop, true, r.num("uid", 0), r.num("usevip", 0), r.num("aid", 0), r.num("unum", 1));
    }

    private static JsonArray foods(String json) {
        if (json.isEmpty()) {
            throw new ApiServer.Fail(313, "请选择菜品");
        }
        return new JsonParser().parse(json).getAsJsonArray();
    }

    /**
     * Prices an order at shop {@code shop}. {@code cart} holds {food_id (or id), count, attr [{id, value}]};
     * with {@code shopFoodsOnly} a food the shop doesn't sell counts as a changed order (368). The
     * VIP card (the customer's card, when usevip is 1) takes its discount factor off the food
     * total; the activity {@code aid} then takes its discount off when the rest reaches its
     * min_money at a shop it applies to; the service fee (price × {@code unum} people) is added.
     * Answers food_list (rows as the screens show them), foods (as stored in an order),
     * init_money, vip_card_info, activity_info, service_recharge_info, need_money, aid,
     * restaurant_id and user_id; money as "x.xx".
     */
    static JsonObject price(ApiServer s, JsonArray cart, int shop, boolean shopFoodsOnly, int uid, int usevip, int aid, int unum) {
        if (uid != 0 && Rows.find(s, "customers", "user_id", uid) == null) {
            throw new ApiServer.Fail(314, "顾客不存在");
        }
        JsonArray foodList = new JsonArray();
        JsonArray stored = new JsonArray();
        double total = 0;
        for (JsonElement e : cart) {
            JsonObject line = e.getAsJsonObject();
            JsonObject food = Rows.find(s, "foods", "id", (line.has("food_id") ? line.get("food_id") : line.get("id")).getAsInt());
            double count = line.get("count").getAsDouble();
            if (food == null || shopFoodsOnly && !Rows.contains(food.getAsJsonArray("shops"), shop)) {
                throw new ApiServer.Fail(368, "菜品已变化，请重新点餐");
            }
            if (count <= 0) {
                throw new ApiServer.Fail(315, "菜品数量不正确");
            }
            JsonArray chosen = new JsonArray();
            List<String> names = new ArrayList<>();
            if (line.has("attr")) {
                for (JsonElement a : line.getAsJsonArray("attr")) {
                    int attrId = a.getAsJsonObject().get("id").getAsInt();
                    int valueId = a.getAsJsonObject().get("value").getAsInt();
                    String name = valueName(food, attrId, valueId);
                    if (name == null) {
                        throw new ApiServer.Fail(368, "菜品已变化，请重新点餐");
                    }
                    names.add(name);
                    JsonObject pick = new JsonObject();
                    pick.addProperty("id", attrId);
                    pick.addProperty("value", valueId);
                    chosen.add(pick);
                }
            }
            double linePrice = round(food.get("price").getAsDouble() * count);
            total += linePrice;
            JsonObject item = new JsonObject();
            item.add("id", food.get("id"));
            item.add("name", food.get("name"));
            item.add("unit_type", food.get("unit_type"));
            item.add("unit", food.get("unit"));
            item.add("price", food.get("price"));
            item.addProperty("count", count);
            item.addProperty("spec_key_name", String.join(",", names));
            item.add("attr", chosen);
            item.addProperty("all_price", Rows.fmt(linePrice));
            stored.add(item);
            JsonObject row = item.deepCopy();
            row.remove("attr");
            row.addProperty("pic", ActivityEndpoints.image(s, food.get("pic").getAsString()));
            foodList.add(row);
        }
        total = round(total);

        JsonObject card = card(s, uid, shop);
        JsonObject vipInfo = new JsonObject();
        double vip = 0;
        String vipError = "";
        if (card != null && usevip == 1) {
            if (Rows.contains(card.getAsJsonArray("shops"), shop)) {
                vip = round(total * (1 - card.get("discount").getAsDouble()));
            } else {
                vipError = "该会员卡不适用于本门店";
            }
        }
        vipInfo.addProperty("title", card == null ? "" : card.get("title").getAsString());
        vipInfo.addProperty("has_card", card == null ? 0 : 1);
        vipInfo.addProperty("is_use", card != null && usevip == 1 ? 1 : 0);
        vipInfo.addProperty("discount_price", Rows.fmt(vip));
        vipInfo.addProperty("error_msg", vipError);

        JsonObject activity = aid == 0 ? null : Rows.find(s, "activities", "id", aid);
        JsonObject activityInfo = new JsonObject();
        double off = 0;
        String activityError = activity == null ? "" : activityError(activity, shop, total - vip, vip);
        if (activity != null && activityError == null) {
            off = Math.min(activity.get("discount").getAsDouble(), total - vip);
            activityError = "";
        }
        activityInfo.addProperty("is_use", activity == null ? 0 : 1);
        activityInfo.addProperty("title", activity == null ? "" : activity.get("title").getAsString());
        activityInfo.addProperty("discount_price", Rows.fmt(off));
        activityInfo.addProperty("error_msg", activityError);

        JsonObject fee = s.db.getAsJsonObject("service_fee");
        int people = Math.max(1, unum);
        double feeMoney = round(fee.get("price").getAsDouble() * people);
        JsonObject service = new JsonObject();
        service.add("title", fee.get("title"));
        service.add("price", fee.get("price"));
        service.addProperty("count", people);
        service.addProperty("all_price", Rows.fmt(feeMoney));

        JsonObject p = new JsonObject();
        p.add("food_list", foodList);
        p.add("foods", stored);
        p.addProperty("init_money", Rows.fmt(total));
        p.add("vip_card_info", vipInfo);
        p.add("activity_info", activityInfo);
        p.add("service_recharge_info", service);
        p.addProperty("need_money", Rows.fmt(round(total - vip - off + feeMoney)));
        p.addProperty("aid", activity == null ? 0 : aid);
        p.addProperty("restaurant_id", shop);
        p.addProperty("user_id", uid);
        return p;
    }

    /** Why an activity gives nothing for an order of {@code base} (after the VIP discount {@code vip}) at a shop, or null. */
    private static String activityError(JsonObject activity, int shop, double base, double vip) {
        if (!ActivityEndpoints.running(activity)) {
            return "该活动已结束";
        }
        if (!Rows.contains(activity.getAsJsonArray("shops"), shop)) {
            return "该活动不适用于本门店";
        }
        if (vip > 0 && activity.get("use_vip_card").getAsInt() == 0) {
            return "该活动不能与会员卡同时使用";
        }
        if (base < activity.get("min_money").getAsDouble()) {
            return "未满" + Rows.fmt(activity.get("min_money").getAsDouble()) + "元，不能使用该活动";
        }
        return null;
    }

    /** The customer's VIP card, preferring one that applies at the shop; null when the customer holds none. */
    private static JsonObject card(ApiServer s, int uid, int shop) {
        JsonObject found = null;
        for (JsonElement e : s.db.getAsJsonArray("cards")) {
            JsonObject card = e.getAsJsonObject();
            if (uid != 0 && Rows.contains(card.getAsJsonArray("holders"), uid)
                    && (found == null || Rows.contains(card.getAsJsonArray("shops"), shop))) {
                found = card;
            }
        }
        return found;
    }

    static JsonObject order(ApiServer s, int oid) {
        return Rows.get(s, "orders", "oid", oid, 360, "订单不存在");
    }

    /**
     * Seats an order at the table tid ("": none; one that doesn't exist is refused with code) with the remark,
     * and sets the people, activity and card use priced in p (create_order and order_edit_run).
     */
    static void seat(ApiServer s, ApiServer.Req r, JsonObject o, JsonObject p, int code) {
        JsonObject table = null;
        String tid = r.opt("tid", "");
        for (JsonElement e : s.db.getAsJsonArray("tables")) {
            if (e.getAsJsonObject().get("table_id").getAsString().equals(tid)) {
                table = e.getAsJsonObject();
            }
        }
        if (!tid.isEmpty() && table == null) {
            throw new ApiServer.Fail(code, "餐号不存在");
        }
        o.addProperty("table_id", table == null ? 0 : table.get("table_id").getAsInt());
        o.addProperty("table_no", table == null ? "" : table.get("table_no").getAsString());
        o.addProperty("remark", r.opt("remark", ""));
        o.add("unum", p.getAsJsonObject("service_recharge_info").get("count"));
        o.add("aid", p.get("aid"));
        o.add("usevip", p.getAsJsonObject("vip_card_info").get("is_use"));
    }

    private static String valueName(JsonObject food, int attrId, int valueId) {
        for (JsonElement a : food.getAsJsonArray("attr")) {
            if (a.getAsJsonObject().get("id").getAsInt() == attrId) {
                for (JsonElement v : a.getAsJsonObject().getAsJsonArray("value")) {
                    if (v.getAsJsonObject().get("id").getAsInt() == valueId) {
                        return v.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        return null;
    }

    private static String payWayName(String payWay) {
        switch (payWay) {
            case "wallet":
                return "余额支付";
            case "cash":
                return "现金支付";
            case "qrcode":
                return "扫码支付";
            default:
                return payWay;
        }
    }

    private static double round(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
