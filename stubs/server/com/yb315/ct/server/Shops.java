package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server replacement: shops and groups as lists for the screens' pickers. */
final class Shops {

    private Shops() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Statistic/restaurant_list", r -> restaurantList(s, r, false));
        // A shareholder orders in any of the saas's shops.
        s.on("appapi/Order/restaurant_list", r -> restaurantList(s, r, r.me().get("role_cate").getAsInt() == 2));
        s.on("appapi/Statistic/group_list", r -> {
            r.me();
            JsonObject data = new JsonObject();
            data.add("group_list", s.db.getAsJsonArray("groups"));
            return data;
        });
    }

    /** The shops an account may look at: every shop for head office (or when all is set), else its own. */
    private static JsonObject restaurantList(ApiServer s, ApiServer.Req r, boolean all) {
        JsonObject me = r.me();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.db.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (all || me.get("isheadquarters").getAsInt() == 1
                    || shop.get("restaurant_id").getAsInt() == me.get("restaurant_id").getAsInt()) {
                JsonObject item = new JsonObject();
                item.addProperty("restaurant_id", shop.get("restaurant_id").getAsString());
                item.add("name", shop.get("name"));
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("restaurant_list", list);
        return data;
    }

    static JsonObject shop(ApiServer s, int restaurantId) {
        return Rows.get(s, "shops", "restaurant_id", restaurantId, 310, "门店不存在");
    }
}
