package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Server replacement: customers, VIP cards and member top-ups. */
final class CustomerEndpoints {

    private CustomerEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Order/saasid_user", r -> {
            r.me();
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
    }

    /** The paged list envelope the app's *DataBean classes read. */
    static JsonObject paged(JsonArray rows, int page, int limit, String listName) {
        JsonObject data = new JsonObject();
        data.addProperty("total_num", rows.size());
        data.addProperty("total_page", (rows.size() + limit - 1) / limit);
        data.addProperty("curren_page", page);
        data.add(listName, ApiServer.page(rows, page, limit));
        return data;
    }
}
