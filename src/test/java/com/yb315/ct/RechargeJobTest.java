/*
 * Tests online top-up by the manager: picking a customer, paying a tier in cash behind the safety
 * password, paying by a scanned code, the records list and refused attempts. It also checks that a
 * search made while the customer picker loads a page keeps its results. Tests edit the server
 * state first, for example by setting safecode, adding customers or clearing tiers.
 * CaptureActivity.supplyCode sets the code the scanner returns, and the After hook clears it so no
 * later test scans a leftover code.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RechargeJobTest extends AppTestBase {

    @After
    public void noCode() {
        CaptureActivity.supplyCode(null);
    }

    /** Logs in as the seed's manager and opens 在线充值 from its home tile. */
    private static Activity openRecharge() {
        Activity main = loginAdmin();
        clickText(main, "在线充值");
        Activity recharge = next();
        // The 100.00 tier showing means the tiers have loaded.
        idleUntil(() -> text(recharge, "￥100.00") != null);
        return recharge;
    }

    /** Picks 陈先生 (balance 150.00) through the customer picker. */
    private static Activity pickCustomer(Activity recharge) {
        click(recharge, R.id.lcv_customer);
        Activity select = next();
        idleUntil(() -> text(select, "陈先生") != null);
        clickText(select, "陈先生");
        returnResult(recharge, select);
        return recharge;
    }

    private static String balance(Activity recharge) {
        return ((TextView) recharge.findViewById(R.id.tv_customer_res_money)).getText().toString();
    }

    /** Opens the safety-password pad and taps the six digits. */
    private static void payWith(Activity recharge, String password) {
        click(recharge, R.id.bt_money_pay);
        for (char digit : password.toCharArray()) {
            // Digits are tapped by their label on the recharge screen, where the pad is shown.
            clickText(recharge, String.valueOf(digit));
        }
    }

    private static JsonObject customer7001() {
        // The first seeded customer, user 7001, is the one pickCustomer selects.
        return server.state().getAsJsonArray("customers").get(0).getAsJsonObject();
    }

    @Test
    public void topUpInCashWithTheSafetyPasswordCreditsTheCustomer() {
        // Setting safecode on the member row gives the account a payment password. Without it, the
        // pad is refused with a set-one-first toast.
        server.member("admin01").addProperty("safecode", "135790");
        Activity recharge = pickCustomer(openRecharge());
        assertEquals("陈先生", ((TextView) recharge.findViewById(R.id.tv_customer_name)).getText().toString());
        assertEquals("150.00", balance(recharge));

        clickText(recharge, "￥300.00");
        payWith(recharge, "135790");
        awaitToast("充值成功");
        // 150 + 300 paid + 50 gift = 500.00, both on screen and in the server row.
        assertEquals("500.00", balance(recharge));
        assertEquals("500.00", customer7001().get("money").getAsString());
        JsonObject log = server.state().getAsJsonArray("recharge_logs").get(0).getAsJsonObject();
        assertEquals("300.00", log.get("op_money").getAsString());
        assertEquals("50.00", log.get("gift_money").getAsString());
    }

    @Test
    public void topUpByScannedCodeShowsInTheRecords() {
        Activity recharge = pickCustomer(openRecharge());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The camera permission is granted so the scan screen can open, and the supplied code is
        // what it hands back.
        CaptureActivity.supplyCode("134567890123456789");
        click(recharge, R.id.bt_scan);
        returnResult(recharge, next());
        awaitToast("充值成功");
        // 150 + 100 + 10 gift = 260.00 for the scanned-code top-up.
        assertEquals("260.00", balance(recharge));

        click(recharge, R.id.iv_right);
        Activity records = next();
        idleUntil(() -> text(records, "扫码充值") != null);
        assertNotNull(text(records, "总计1条记录"));
        assertNotNull(text(records, "充值￥100.00"));
        assertNotNull(text(records, "￥100.00"));
        assertNotNull(text(records, "赠送￥10.00"));
        assertNotNull(text(records, "陈先生 13900000001"));
    }

    @Test
    public void topUpNeedsACustomerTheRightPasswordAndAValidCode() {
        Activity recharge = openRecharge();
        click(recharge, R.id.bt_money_pay);
        assertEquals("请先选择顾客", toast());
        // The toast record is cleared so the second check reads the scan button's toast, not the
        // first one.
        ShadowToast.reset();
        click(recharge, R.id.bt_scan);
        assertEquals("请先选择顾客", toast());

        pickCustomer(recharge);
        payWith(recharge, "123456");
        // Before safecode is set, any password is refused.
        awaitToast("请先设置支付密码");
        server.member("admin01").addProperty("safecode", "135790");
        payWith(recharge, "123456");
        awaitToast("支付密码错误");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity.supplyCode("not-a-code");
        click(recharge, R.id.bt_scan);
        returnResult(recharge, next());
        awaitToast("付款码无效");
        // None of the refused attempts changed the balance or logged a recharge.
        assertEquals("150.00", balance(recharge));
        assertEquals(0, server.state().getAsJsonArray("recharge_logs").size());
    }

    @Test
    public void aSearchMadeWhileAPageLoadsKeepsItsResults() {
        for (int i = 1; i <= 10; i++) {
            // deepCopy leaves the seeded customer untouched, and ten copies with new ids and names
            // fill the first page, which then shows 10 rows.
            JsonObject more = customer7001().deepCopy();
            more.addProperty("user_id", 7100 + i);
            more.addProperty("user_nickname", "顾客" + i);
            server.state().getAsJsonArray("customers").add(more);
        }
        click(openRecharge(), R.id.lcv_customer);
        Activity select = next();
        RecyclerView list = select.findViewById(R.id.rv_customer_select);
        idleUntil(() -> list.getAdapter().getItemCount() == 10);
        // The helper runs a search while the next page of this request is loading, and checks that
        // the page does not overwrite the search's results.
        aSearchOutlastsAPageLoad(select, "appapi/Order/saasid_user", list.getAdapter()::getItemCount);
        assertNotNull(text(select, "林女士"));
    }

    @Test
    public void withoutTiersATopUpAsksForAnAmount() {
        JsonArray tiers = server.state().getAsJsonArray("recharge_settings");
        // The tier array is emptied in place, so the server offers no amount to choose.
        while (tiers.size() > 0) {
            tiers.remove(0);
        }
        Activity main = loginAdmin();
        clickText(main, "在线充值");
        Activity recharge = next();
        settle();
        pickCustomer(recharge);
        click(recharge, R.id.bt_money_pay);
        // With no tier chosen, paying is refused before the password pad opens.
        assertEquals("请先选择充值金额", toast());
    }
}
