package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Server replacement: store activities and their details, the stores an activity or a VIP card
 * applies to (nearest first), food details and the share data of activities, foods and VIP cards.
 * Pictures are stored as file names ("food_101.png"); the server serves each as a PNG.
 */
final class ActivityEndpoints {

    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private ActivityEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Restaurant/restaurant_activity", r -> {
            JsonObject me = r.me();
            JsonArray rows = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                if (running(a) && (me.get("isheadquarters").getAsInt() == 1 || Rows.contains(a.getAsJsonArray("shops"), me.get("restaurant_id").getAsInt()))) {
                    rows.add(row(s, a));
                }
            }
            return CustomerEndpoints.paged(rows, r.num("page", 1), r.num("limit", 10), "activity_list");
        });
        s.on("appapi/Restaurant/activity_detail", r -> detail(s, r));
        s.on("appapi/User/activity_detail", r -> detail(s, r));
        s.on("appapi/Restaurant/activity_suit_restaurant", r -> suitShops(s, r, activity(s, r.me(), r.num("aid", 0))));
        s.on("appapi/User/activity_suit_restaurant", r -> suitShops(s, r, activity(s, r.me(), r.num("aid", 0))));
        s.on("appapi/Member/card_suit_restaurant", r -> suitShops(s, r, card(s, r)));
        s.on("appapi/Order/food_detail", r -> {
            r.me();
            JsonObject food = food(s, r.num("fid", 0));
            JsonObject data = new JsonObject();
            data.add("id", food.get("id"));
            data.add("name", food.get("name"));
            data.addProperty("pic", image(s, food.get("pic").getAsString()));
            data.add("type_id", food.get("type_id"));
            JsonArray banners = new JsonArray();
            if (food.has("banners")) {
                for (JsonElement b : food.getAsJsonArray("banners")) {
                    banners.add(image(s, b.getAsString()));
                }
            }
            data.add("banner_list", banners);
            data.add("price", food.get("price"));
            data.add("unit", food.get("unit"));
            data.addProperty("month_statistic", monthSales(s, food.get("id").getAsInt()));
            data.add("description", food.get("description"));
            JsonArray activities = new JsonArray();
            for (JsonElement e : s.db.getAsJsonArray("activities")) {
                JsonObject a = e.getAsJsonObject();
                for (JsonElement shop : food.getAsJsonArray("shops")) {
                    if (running(a) && Rows.contains(a.getAsJsonArray("shops"), shop.getAsInt())) {
                        activities.add(row(s, a));
                        break;
                    }
                }
            }
            data.add("activity_list", activities);
            return data;
        });
        s.on("appapi/member/share_activity", r -> {
            JsonObject a = activity(s, r.me(), r.num("aid", 0));
            return share(s, "activity_" + a.get("id").getAsString(), a.get("title").getAsString(),
                    a.get("description").getAsString(), a.get("pic").getAsString());
        });
        s.on("appapi/member/share_food", r -> {
            r.me();
            JsonObject f = food(s, r.num("fid", 0));
            return share(s, "food_" + f.get("id").getAsString(), f.get("name").getAsString(),
                    f.get("description").getAsString(), f.get("pic").getAsString());
        });
        s.on("appapi/member/share_vipcard", r -> {
            JsonObject c = card(s, r);
            return share(s, "card_" + c.get("cid").getAsString(), c.get("title").getAsString(),
                    c.get("description").getAsString(), c.get("pic").getAsString());
        });
    }

    private static JsonObject detail(ApiServer s, ApiServer.Req r) {
        JsonObject a = activity(s, r.me(), r.num("aid", 0));
        JsonObject data = new JsonObject();
        data.add("title", a.get("title"));
        data.addProperty("pic", image(s, a.get("pic").getAsString()));
        data.add("invalid_time", a.get("invalid_time"));
        data.addProperty("suit_time_express", a.get("start_time").getAsString() + "-" + a.get("end_time").getAsString());
        data.add("suit_type_express", a.get("suit_type"));
        data.addProperty("suit_weekdays_express", weekdays(a.getAsJsonArray("weekdays")));
        data.add("description", a.get("description"));
        data.addProperty("discount_express", "立减" + money(a.get("discount")) + "元");
        data.addProperty("min_money_express", "满" + money(a.get("min_money")) + "元可用");
        data.addProperty("share_bonus_express", "每成交一单分红" + a.get("share_bonus").getAsString() + "元");
        data.add("use_vip_card", a.get("use_vip_card"));
        return data;
    }

    /** The stores of an activity or a card, each with its distance from lng/lat ("0"/"0": none known), nearest first. */
    private static JsonObject suitShops(ApiServer s, ApiServer.Req r, JsonObject owner) {
        double lng = Double.parseDouble(r.get("lng"));
        double lat = Double.parseDouble(r.get("lat"));
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement id : owner.getAsJsonArray("shops")) {
            JsonObject shop = Shops.shop(s, id.getAsInt());
            JsonObject row = new JsonObject();
            row.add("restaurant_id", shop.get("restaurant_id"));
            row.add("name", shop.get("name"));
            row.addProperty("pic_url", image(s, shop.get("pic_url").getAsString()));
            row.add("addr", shop.get("addr"));
            row.addProperty("distance", lng == 0 && lat == 0 ? 0
                    : distance(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble()));
            row.add("lng", shop.get("lng"));
            row.add("lat", shop.get("lat"));
            shops.add(row);
        }
        shops.sort(Comparator.comparingInt(row -> row.get("distance").getAsInt()));
        JsonArray rows = new JsonArray();
        shops.forEach(rows::add);
        return CustomerEndpoints.paged(rows, r.num("page", 1), r.num("limit", 10), "restaurant_list");
    }

    /** Great-circle distance in whole metres (haversine). */
    private static int distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
    }

    /** An activity the member may see: head office sees all, a shop its own shop's. */
    private static JsonObject activity(ApiServer s, JsonObject me, int aid) {
        for (JsonElement e : s.db.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("id").getAsInt() == aid && (me.get("isheadquarters").getAsInt() == 1
                    || Rows.contains(a.getAsJsonArray("shops"), me.get("restaurant_id").getAsInt()))) {
                return a;
            }
        }
        throw new ApiServer.Fail(310, "活动不存在");
    }

    private static JsonObject card(ApiServer s, ApiServer.Req r) {
        r.me();
        return Rows.get(s, "cards", "cid", r.num("cid", 0), 310, "会员卡不存在");
    }

    private static JsonObject food(ApiServer s, int fid) {
        return Rows.get(s, "foods", "id", fid, 310, "商品不存在");
    }

    /** Not yet past its last day. */
    static boolean running(JsonObject a) {
        return a.get("invalid_time").getAsString().compareTo(LocalDate.now().toString()) >= 0;
    }

    /** An activity as the lists show it. */
    static JsonObject row(ApiServer s, JsonObject a) {
        JsonObject row = new JsonObject();
        row.add("id", a.get("id"));
        row.addProperty("pic", image(s, a.get("pic").getAsString()));
        row.add("title", a.get("title"));
        row.add("ctime", a.get("ctime"));
        return row;
    }

    /** Units of a food in this month's orders. */
    private static int monthSales(ApiServer s, int fid) {
        String month = YearMonth.now().toString();
        double count = 0;
        for (JsonElement e : s.db.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            if (order.get("ctime").getAsString().startsWith(month)) {
                for (JsonElement f : order.getAsJsonArray("foods")) {
                    if (f.getAsJsonObject().get("id").getAsInt() == fid) {
                        count += f.getAsJsonObject().get("count").getAsDouble();
                    }
                }
            }
        }
        return (int) Math.round(count);
    }

    /** Share data: a page the server serves, the picture (or the saas logo) and a mini-program code image. */
    private static JsonObject share(ApiServer s, String name, String title, String content, String pic) {
        String page = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + content + "</p></body></html>";
        JsonObject data = new JsonObject();
        data.addProperty("title", title);
        data.addProperty("content", content);
        data.addProperty("logo", image(s, pic.isEmpty() ? "logo.png" : pic));
        // The mini-program code is another image() checkerboard, not a scannable code.
        data.addProperty("icon", image(s, name + "_code.png"));
        data.addProperty("url", s.fileUrl(name + ".html", page.getBytes(StandardCharsets.UTF_8)));
        return data;
    }

    /** The URL of a stored picture, served as a PNG of its own colour; "" stays "" (no picture). */
    static String image(ApiServer s, String name) {
        if (name.isEmpty() || name.contains("://")) {
            return name;
        }
        BufferedImage picture = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? new Color(name.hashCode()).getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return s.fileUrl(name, png.toByteArray());
    }

    private static String weekdays(JsonArray days) {
        StringBuilder text = new StringBuilder();
        for (JsonElement day : days) {
            text.append(text.length() == 0 ? "" : "、").append(WEEKDAYS[day.getAsInt() - 1]);
        }
        return days.size() == 7 ? "周一至周日" : text.toString();
    }

    private static String money(JsonElement value) {
        return new BigDecimal(value.getAsString()).stripTrailingZeros().toPlainString();
    }
}
