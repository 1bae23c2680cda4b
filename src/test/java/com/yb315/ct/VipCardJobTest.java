package com.yb315.ct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;

/**
 * Walks from the manager's home tile to the VIP card list, a card's detail, its discount text and
 * its gift activities. The last test removes a card on the server after the list has loaded and
 * checks the refusal toast.
 */
public class VipCardJobTest extends AppTestBase {

    /** Logs in as the seed's manager and opens 会员赠卡 from its home tile. */
    private static Activity vipCards() {
        Activity main = loginAdmin();
        clickText(main, "会员赠卡");
        Activity list = next();
        // The list loads after the screen opens; waiting for the first card's title means the rows
        // are in.
        idleUntil(() -> text(list, "金卡会员") != null);
        return list;
    }

    @Test
    public void vipCardsListTheCardsWithTheirCounts() {
        Activity list = vipCards();
        assertNotNull(text(list, "数量：20张"));
        assertNotNull(text(list, "银卡会员"));
        assertNotNull(text(list, "数量：50张"));
    }

    @Test
    public void aCardShowsItsDetailDiscountAndGiftActivities() {
        Activity list = vipCards();
        clickText(list, "金卡会员");
        Activity detail = next();
        // The detail fields are filled in from the server afterwards, so the test waits on one of
        // them before reading the rest.
        idleUntil(() -> "消费享9折".equals(text(detail, R.id.tv_detail_vip_card_info)));
        assertEquals("金卡会员", text(detail, R.id.tv_detail_vip_card_name));
        assertEquals("2027-12-31", text(detail, R.id.tv_detail_vip_card_valid_time));
        assertEquals("50.00", text(detail, R.id.tv_detail_vip_card_gift_money));
        assertEquals("数量：20张", text(detail, R.id.tv_vip_count));

        click(detail, R.id.ly_vip_discount);
        // Tapping the discount row shows rate and category together as one two-line text.
        assertNotNull(text(detail, "折扣率：9折\n折扣品类：全部菜品"));

        click(detail, R.id.ly_vip_give_volume);
        Activity gifts = next();
        idleUntil(() -> text(gifts, "满100减20") != null);
        assertNotNull(text(gifts, "会员送券"));
        // The gift list is filtered to this card: the title below must not appear.
        assertNull(text(gifts, "新客立减10元"));
    }

    @Test
    public void aCardGoneFromTheServerShowsItsMessage() {
        Activity list = vipCards();
        // Removed after the list has loaded, so the row is still shown but opening its detail is
        // refused.
        server.state().getAsJsonArray("cards").remove(0);
        clickText(list, "金卡会员");
        next();
        idleUntil(() -> "会员卡不存在".equals(toast()));
        assertEquals("会员卡不存在", toast());
    }
}
