package com.yb315.ct.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server replacement: the shops of the seed data. */
final class Shops {

    private Shops() {
    }

    static JsonObject shop(ApiServer s, int restaurantId) {
        for (JsonElement shop : s.db.getAsJsonArray("shops")) {
            if (shop.getAsJsonObject().get("restaurant_id").getAsInt() == restaurantId) {
                return shop.getAsJsonObject();
            }
        }
        throw new ApiServer.Fail(310, "门店不存在");
    }
}
