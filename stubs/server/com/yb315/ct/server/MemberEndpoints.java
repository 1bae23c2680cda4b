package com.yb315.ct.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Server replacement: the member's avatar, QR code, evaluations, withdrawals and wallet log. */
final class MemberEndpoints {

    private MemberEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Member/upload_avatar", r -> {
            JsonObject m = r.me();
            String fileName = r.get("avatar");
            byte[] content = r.files.get("avatar");
            if (content == null || content.length == 0) {
                throw new ApiServer.Fail(309, "请选择图片");
            }
            String name = "avatar_" + m.get("member_id").getAsString() + "_" + System.nanoTime()
                    + fileName.substring(Math.max(0, fileName.lastIndexOf('.')));
            String url = s.fileUrl(name, content);
            m.addProperty("member_avatar", url);
            JsonObject data = new JsonObject();
            data.addProperty("url", "files/" + name);
            data.addProperty("complete_url", url);
            return data;
        });
        s.on("appapi/Member/my_qrcode", r -> {
            JsonObject m = r.me();
            String payload = "member_id=" + m.get("member_id").getAsString() + "&saas_id=" + m.get("saas_id").getAsString();
            JsonObject data = new JsonObject();
            data.addProperty("qr_code", s.fileUrl("qrcode_" + m.get("member_id").getAsString() + ".png", codeImage(payload)));
            return data;
        });
        s.on("appapi/Member/my_evaluate_list", r -> {
            String memberId = r.me().get("member_id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            int stars = 0;
            for (JsonElement e : s.db.getAsJsonArray("evaluations")) {
                JsonObject evaluation = e.getAsJsonObject();
                if (evaluation.get("member_id").getAsString().equals(memberId)) {
                    mine.add(evaluation);
                    stars += evaluation.get("evaluate_star").getAsInt();
                }
            }
            JsonObject statistic = new JsonObject();
            statistic.addProperty("evaluate_num", String.valueOf(mine.size()));
            statistic.addProperty("avg_star", mine.isEmpty() ? "0.0" : String.format(Locale.ROOT, "%.1f", (double) stars / mine.size()));
            JsonObject data = new JsonObject();
            data.add("evaluate_statistic", statistic);
            data.add("evaluate", CustomerEndpoints.paged(newestFirst(mine), r.num("page", 1), r.num("limit", 10), "evaluate_list"));
            return data;
        });
        s.on("appapi/Member/drawing_cash", r -> {
            JsonObject m = r.me();
            String amount = r.get("money");
            if (!amount.matches("\\d+(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
                throw new ApiServer.Fail(309, "提现金额有误");
            }
            BigDecimal money = new BigDecimal(amount);
            AccountEndpoints.checkSafeCode(m, r.get("safecode"));
            BigDecimal balance = new BigDecimal(m.get("member_wallet_money").getAsString());
            if (money.compareTo(balance) > 0) {
                throw new ApiServer.Fail(310, "可提现余额不足");
            }
            String rest = balance.subtract(money).setScale(2).toPlainString();
            m.addProperty("member_wallet_money", rest);
            Rows.walletLog(s, "member_id", m.get("member_id"), 2, "提现", "-" + money.setScale(2).toPlainString(), rest, Rows.now());
            JsonObject data = new JsonObject();
            data.addProperty("money", rest);
            return data;
        });
        s.on("appapi/Member/my_wallet_log", r -> {
            String memberId = r.me().get("member_id").getAsString();
            List<JsonObject> mine = new ArrayList<>();
            BigDecimal in = BigDecimal.ZERO;
            BigDecimal out = BigDecimal.ZERO;
            for (JsonElement e : s.db.getAsJsonArray("wallet_logs")) {
                JsonObject log = e.getAsJsonObject();
                if (log.has("member_id") && log.get("member_id").getAsString().equals(memberId)) {
                    mine.add(log);
                    BigDecimal money = new BigDecimal(log.get("op_money").getAsString());
                    if (money.signum() < 0) {
                        out = out.subtract(money);
                    } else {
                        in = in.add(money);
                    }
                }
            }
            JsonObject data = CustomerEndpoints.paged(newestFirst(mine), r.num("page", 1), r.num("limit", 10), "log_list");
            data.addProperty("in_money", in.setScale(2).toPlainString());
            data.addProperty("out_money", out.setScale(2).toPlainString());
            return data;
        });
    }

    /** Rows by ctime, newest first (later rows first among equal times). */
    private static JsonArray newestFirst(List<JsonObject> rows) {
        List<JsonObject> sorted = new ArrayList<>(rows);
        Collections.reverse(sorted);
        sorted.sort((a, b) -> b.get("ctime").getAsString().compareTo(a.get("ctime").getAsString()));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** The payload as a QR code: a PNG of black modules on white, with the code's quiet zone. */
    private static byte[] codeImage(String payload) {
        try {
            BitMatrix code = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return png.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
