/*
 * Opens activity, food and VIP card details as waiter01 and taps share. It checks the channel
 * pop-up and the poster: texts, loaded pictures, saving to the gallery, and the messages shown
 * when a picture or a detail request fails. Server state rows are edited in place between steps,
 * so later requests see the change. popup() finds views in the activity's window and returns null
 * once the pop-up has closed, which the tests use to see it shut.
 */
package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/**
 * Job 16: sharing an activity, a food or a VIP card. WeChat is not installed here, so the WeChat
 * SDK refuses to send and nothing further shows. (A tall screen shows the whole home page.)
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ShareJobTest extends AppTestBase {

    private static View popup(Activity activity, int id) {
        // Null means the view is not in the window, which the tests read as the pop-up being
        // closed.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps 分享 and waits for the channel choice, which opens once the logo is loaded and compressed. */
    private static void share(Activity detail) {
        click(detail, R.id.bt_share);
        // Sharing is asynchronous, so the click alone does not open the choice; the test waits for
        // it.
        idleUntil(() -> popup(detail, R.id.ly_xcx) != null);
    }

    private static Activity activityDetail(String title) {
        Activity main = login("88888", "waiter01", "654321");
        click(main, R.id.rb_activity);
        idleUntil(() -> text(main, title) != null);
        clickText(main, title);
        Activity detail = next();
        // An empty title means the detail request has not answered yet.
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_activity_title)).length() > 0);
        return detail;
    }

    @Test
    public void anActivityIsSharedToWechatAndItsPosterSaved() {
        Activity detail = activityDetail("满100减20");
        share(detail);
        popup(detail, R.id.ly_session).performClick();
        // Tapping the chat channel closes the choice. With no WeChat installed, no other activity
        // is started.
        settle();
        assertNull(popup(detail, R.id.ly_xcx));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        share(detail);
        popup(detail, R.id.ly_xcx).performClick();
        idleUntil(() -> ((ImageView) popup(detail, R.id.riv_top)).getDrawable() != null
                && ((ImageView) popup(detail, R.id.iv_xcx)).getDrawable() != null);
        assertEquals("长按了解活动详情", ((TextView) popup(detail, R.id.iv_xcx_notice)).getText().toString());
        assertEquals("满100减20", ((TextView) popup(detail, R.id.tv_share_txt)).getText().toString());
        // The price row is hidden on an activity poster, unlike on a food poster.
        assertFalse(shown(popup(detail, R.id.ly_money)));
        // The gallery stream is taken before saving so it captures the bytes the save writes.
        ByteArrayOutputStream gallery = gallery(detail);
        popup(detail, R.id.tv_save).performClick();
        assertEquals("保存成功", toast());
        // The saved image starts with the bytes FF D8 that open a JPEG file.
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);
        popup(detail, R.id.ly_time_line).performClick();
        // Tapping the timeline channel closes the poster too.
        idleUntil(() -> popup(detail, R.id.riv_top) == null);
    }

    /** A row of the state whose picture (and so the share logo) is a file the server doesn't have. */
    private static JsonObject withoutPicture(String table, int index) {
        // The row is the live object inside the server state, so changing its pic changes every
        // later reply.
        JsonObject row = server.state().getAsJsonArray(table).get(index).getAsJsonObject();
        row.addProperty("pic", server.baseUrl() + "files/gone.png");
        return row;
    }

    /**
     * Shares from the detail, whose logo can't be had; then, with the logo back, from the screen
     * opened anew while its detail request fails, picking the poster: both end in a message.
     */
    private static void shareEndsWithAMessage(Activity detail, JsonObject row, String detailPath) {
        click(detail, R.id.bt_share);
        awaitToast("获取分享数据失败，请重试");
        // The most recent dialog must no longer be showing once the failure message appears.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row.addProperty("pic", "");
        // From here on the detail request fails, so the screen launched next with the same intent
        // starts without its data.
        failing(detailPath);
        Activity failed = launch(detail.getClass(), detail.getIntent());
        awaitToast("加载失败，请重试");
        // Clears the earlier toast so the assertion after the poster tap can pass only on a toast
        // raised by that tap.
        ShadowToast.reset();
        share(failed);
        popup(failed, R.id.ly_xcx).performClick();
        // Picking the poster without detail data gives the same message, and no poster opens.
        assertEquals("加载失败，请重试", toast());
        assertNull(popup(failed, R.id.riv_top));
    }

    @Test
    public void aShareWithoutItsLogoOrItsDetailEndsWithAMessage() {
        // Each call edits the first row of its table before the screen is opened, so the detail
        // carries the missing picture.
        JsonObject activity = withoutPicture("activities", 0);
        shareEndsWithAMessage(activityDetail("满100减20"), activity, "appapi/Restaurant/activity_detail");

        JsonObject food = withoutPicture("foods", 0);
        Activity main = login("88888", "waiter01", "654321");
        // The food is listed on waiter01's home screen, so its detail is opened from there.
        idleUntil(() -> text(main, "红烧肉") != null);
        clickText(main, "红烧肉");
        Activity foodDetail = next();
        idleUntil(() -> foodDetail.findViewById(R.id.tv_food_name) != null);
        shareEndsWithAMessage(foodDetail, food, "appapi/Order/food_detail");

        JsonObject card = withoutPicture("cards", 0);
        // The card screen is opened from the same home screen, without logging in again.
        clickText(main, "会员赠卡");
        Activity cards = next();
        idleUntil(() -> text(cards, "金卡会员") != null);
        clickText(cards, "金卡会员");
        Activity cardDetail = next();
        idleUntil(() -> text(cardDetail, R.id.tv_detail_vip_card_name).length() > 0);
        shareEndsWithAMessage(cardDetail, card, "appapi/Member/my_card_detail");
    }

    @Test
    public void aFoodPosterShowsItsPriceAndARemovedFoodIsRefused() {
        Activity main = login("88888", "waiter01", "654321");
        idleUntil(() -> text(main, "红烧肉") != null);
        clickText(main, "红烧肉");
        Activity food = next();
        idleUntil(() -> food.findViewById(R.id.tv_food_name) != null);
        // On the food detail, iv_right opens the same share choice as bt_share.
        click(food, R.id.iv_right);
        idleUntil(() -> popup(food, R.id.ly_xcx) != null);
        popup(food, R.id.ly_xcx).performClick();
        assertEquals("长按了解菜品详情", ((TextView) popup(food, R.id.iv_xcx_notice)).getText().toString());
        assertEquals("红烧肉", ((TextView) popup(food, R.id.tv_share_txt)).getText().toString());
        // The food poster shows the price, which is hidden for activities.
        assertEquals("48.00", ((TextView) popup(food, R.id.tv_money)).getText().toString());
        idleUntil(() -> ((ImageView) popup(food, R.id.riv_top)).getDrawable() != null
                && ((ImageView) popup(food, R.id.iv_xcx)).getDrawable() != null);
        popup(food, R.id.ly_session).performClick();
        idleUntil(() -> popup(food, R.id.riv_top) == null);

        // Removing the first food makes the next share request fail with the not-found message.
        server.state().getAsJsonArray("foods").remove(0);
        click(food, R.id.bt_share);
        idleUntil(() -> "商品不存在".equals(toast()));
        assertEquals("商品不存在", toast());
    }

    @Test
    public void aVipCardPosterShowsTheCardsPictureAndIsSaved() {
        Activity main = login("88888", "waiter01", "654321");
        clickText(main, "会员赠卡");
        Activity cards = next();
        idleUntil(() -> text(cards, "金卡会员") != null);
        clickText(cards, "金卡会员");
        Activity card = next();
        idleUntil(() -> ((TextView) card.findViewById(R.id.tv_detail_vip_card_name)).length() > 0);
        share(card);
        popup(card, R.id.ly_xcx).performClick();
        assertEquals("长按领取会员卡", ((TextView) popup(card, R.id.iv_xcx_notice)).getText().toString());
        assertEquals("金卡会员", ((TextView) popup(card, R.id.tv_share_txt)).getText().toString());
        idleUntil(() -> ((ImageView) popup(card, R.id.riv_top)).getDrawable() != null
                && ((ImageView) popup(card, R.id.iv_xcx)).getDrawable() != null);
        ByteArrayOutputStream gallery = gallery(card);
        popup(card, R.id.tv_save).performClick();
        assertEquals("保存成功", toast());
        // Saving the card poster also writes a JPEG, starting with FF D8.
        assertEquals((byte) 0xFF, gallery.toByteArray()[0]);
        assertEquals((byte) 0xD8, gallery.toByteArray()[1]);
    }
}
