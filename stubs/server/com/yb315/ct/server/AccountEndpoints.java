package com.yb315.ct.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Random;

/** Server replacement: log in and out, version check, passwords, SMS codes and the safety password. */
final class AccountEndpoints {

    private static final Random random = new Random();

    private AccountEndpoints() {
    }

    static void register(ApiServer s) {
        s.on("appapi/Login/runlogin", r -> {
            JsonObject m = account(s, r.get("username"), r.get("saasid"));
            if (!m.get("password").getAsString().equals(r.get("password"))) {
                throw new ApiServer.Fail(303, "密码错误");
            }
            return userBean(s, m);
        });
        s.on("appapi/Member/loginout", r -> {
            s.sessions.values().remove(r.me());
            return "已退出";
        });
        s.on("appapi/Base/check_version_api", r -> {
            JsonObject version = s.db.getAsJsonObject("version");
            JsonObject answer = new JsonObject();
            boolean newer = version.get("version_code").getAsInt() > s.db.get("client_version_code").getAsInt();
            answer.addProperty("code", newer ? (version.get("force").getAsBoolean() ? 501 : 502) : 500);
            JsonObject data = new JsonObject();
            // A version published without a package has no download; app_size is the size published with the
            // package, the file's own when the state records none.
            byte[] apk = version.has("apk_text") ? version.get("apk_text").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            // The download is the text of apk_text served as ct.apk, not an installable package.
            data.addProperty("download_url", version.has("apk_text") ? s.fileUrl("ct.apk", apk) : "");
            data.addProperty("version_msg", version.get("version_msg").getAsString());
            data.addProperty("app_size", version.has("app_size") ? version.get("app_size").getAsString() : String.valueOf(apk.length));
            answer.addProperty("msg", newer && version.get("force").getAsBoolean() ? json(s, answer, data) : "成功");
            answer.add("data", data);
            return answer;
        });
        s.on("appapi/Login/findpsd_code", r -> {
            sendSmsCode(s, account(s, r.get("mname"), r.get("saasid")), "findpsd");
            return "已发送";
        });
        s.on("appapi/Login/find_psd", r -> {
            JsonObject m = account(s, r.get("mname"), r.get("saasid"));
            useSmsCode(s, m, "findpsd", r.get("msgcode"));
            return userBean(s, m);
        });
        s.on("appapi/Member/reset_psd", r -> {
            JsonObject m = r.me();
            String password = r.get("password");
            if (password.length() < 6 || password.length() > 16) {
                throw new ApiServer.Fail(305, "密码长度为6-16位");
            }
            if (!password.equals(r.get("cpassword"))) {
                throw new ApiServer.Fail(306, "两次输入的密码不一致");
            }
            m.addProperty("password", password);
            return "已修改";
        });
        s.on("appapi/Member/safetycode_msgcode", r -> {
            sendSmsCode(s, r.me(), "safetycode");
            return "已发送";
        });
        s.on("appapi/Member/reset_safetycode", r -> {
            JsonObject m = r.me();
            if (!r.get("safetycode").matches("\\d{6}")) {
                throw new ApiServer.Fail(305, "支付密码为6位数字");
            }
            if (!r.get("safetycode").equals(r.get("csafetycode"))) {
                throw new ApiServer.Fail(306, "两次输入的支付密码不一致");
            }
            useSmsCode(s, m, "safetycode", r.get("msgcode"));
            m.addProperty("safecode", r.get("safetycode"));
            return "支付密码设置成功";
        });
        // The customer's wallet password (uid), asked of the customer before a wallet payment.
        s.on("appapi/pay/check_user_safecode", r -> {
            r.me();
            checkSafeCode(CustomerEndpoints.customer(s, Integer.parseInt(r.get("uid"))), r.get("safecode"));
            return "验证成功";
        });
    }

    /** The member with this login name in this shop (saas), or a refusal. */
    private static JsonObject account(ApiServer s, String name, String saasId) {
        JsonObject m = s.member(name);
        if (m == null || !m.get("saas_id").getAsString().equals(saasId)) {
            throw new ApiServer.Fail(302, "账号不存在");
        }
        return m;
    }

    /** Sends the member a new code for one purpose or phone to bind (kept under the name too: the last code sent). */
    static void sendSmsCode(ApiServer s, JsonObject m, String purpose) {
        // No text message is sent: the code is only kept in smsCodes, under the bare name and
        // under name/purpose.
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsCodes.put(m.get("member_name").getAsString(), code);
        s.smsCodes.put(m.get("member_name").getAsString() + "/" + purpose, code);
    }

    /** Refuses a code other than the last one sent to the member for this purpose; a right code is used up. */
    private static void useSmsCode(ApiServer s, JsonObject m, String purpose, String code) {
        String name = m.get("member_name").getAsString();
        if (!code.equals(s.smsCodes.get(name + "/" + purpose))) {
            throw new ApiServer.Fail(304, "验证码错误");
        }
        s.smsCodes.remove(name + "/" + purpose);
        s.smsCodes.remove(name, code);
    }

    /** Refuses a wrong or unset password "safecode" of a member (safety password) or customer (wallet password). */
    static void checkSafeCode(JsonObject owner, String safecode) {
        if (!owner.has("safecode")) {
            throw new ApiServer.Fail(307, "请先设置支付密码");
        }
        if (!owner.get("safecode").getAsString().equals(safecode)) {
            throw new ApiServer.Fail(308, "支付密码错误");
        }
    }

    private static String json(ApiServer s, JsonObject answer, JsonObject data) {
        JsonObject bean = new JsonObject();
        bean.add("code", answer.get("code"));
        bean.add("data", data);
        return s.gson.toJson(bean);
    }

    /** The login answer (UserBean) for a member, with a fresh token. */
    static JsonObject userBean(ApiServer s, JsonObject m) {
        JsonObject shop = Shops.shop(s, m.get("restaurant_id").getAsInt());
        JsonObject info = new JsonObject();
        for (String key : new String[]{"user_id", "saas_id", "member_name", "member_realname", "member_tel",
                "member_gender", "member_avatar", "member_id", "restaurant_id", "member_wallet_money",
                "member_all_bonus"}) {
            info.add(key, m.get(key));
        }
        JsonObject bean = new JsonObject();
        bean.add("info", info);
        bean.add("role_cate", m.get("role_cate"));
        bean.addProperty("token", s.newToken(m));
        bean.add("mid", m.get("member_id"));
        bean.addProperty("authkey", m.get("member_id").getAsString());
        bean.add("isheadquarters", m.get("isheadquarters"));
        bean.add("restaurant_name", shop.get("name"));
        bean.add("saas_name", s.db.get("saas_name"));
        bean.add("clb_tel", s.db.get("clb_tel"));
        bean.addProperty("is_bind_account", m.has("mobile") ? 1 : 0);
        bean.add("auth_rule", m.getAsJsonArray("auth_rule"));
        bean.addProperty("is_open_wxpay", m.has("is_open_wxpay") ? m.get("is_open_wxpay").getAsInt() : 0);
        return bean;
    }
}
