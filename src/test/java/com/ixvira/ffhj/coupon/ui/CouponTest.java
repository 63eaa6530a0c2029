/*
 * Drives the coupon screens under Robolectric without a server. The list test checks the item
 * count, expands and collapses a usable row's description, and checks the expired marker on a
 * later row. The invite test checks that the invite code is coloured, checks the reward text, and
 * checks that share opens the share screen and cancel finishes the activity.
 */
package com.ixvira.ffhj.coupon.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvira.ffhj.R;
import com.ixvira.ffhj.ui.UmengShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 优惠券：列表（可用、分隔、过期）、展开收起；邀请分享。代码中无入口，按清单中的声明以 Intent 打开 */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    /**
     * Scrolls the list so the row gets laid out, then returns its child view. ListView keeps
     * children only for visible positions, so the child index is taken relative to
     * getFirstVisiblePosition: position 11 with first visible 5 gives child 5.
     */
    private static View row(ListView list, int position) {
        // Idling before and after setSelection lets pending layout run, so the wanted child exists
        // when it is read.
        ShadowLooper.idleMainLooper();
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listRowsOpenAndClose() {
        CouponActivity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.coupon_list);
        // 26 entries cover the usable coupons, a separator and the expired coupons. Position 0 is
        // the first usable coupon and position 11 is the first expired one.
        assertEquals(26, list.getAdapter().getCount());
        View usable = row(list, 0);
        assertEquals("可用0", text(usable, R.id.coupon_title));
        assertEquals(View.GONE, usable.findViewById(R.id.coupon_item_outtime).getVisibility());
        assertEquals(View.GONE, usable.findViewById(R.id.coupon_des_lay).getVisibility());

        usable.findViewById(R.id.coupon_item_open).performClick();
        // The click re-binds the row, so it is fetched again rather than reusing the old
        // reference.
        usable = row(list, 0);
        assertEquals(View.VISIBLE, usable.findViewById(R.id.coupon_des_lay).getVisibility());
        assertEquals("优惠券详细介绍巴拉巴拉", text(usable, R.id.coupon_des));
        usable.findViewById(R.id.coupon_item_open).performClick();
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.coupon_des_lay).getVisibility());

        View expired = row(list, 11);
        assertEquals("不可用0", text(expired, R.id.coupon_title));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.coupon_item_outtime).getVisibility());
    }

    @Test
    public void inviteShowsCodeAndCostAndShares() {
        CouponShareActivity activity = Robolectric.buildActivity(CouponShareActivity.class).setup().get();
        TextView invite = (TextView) activity.findViewById(R.id.coupon_share_1txt);
        assertEquals("注册时填写我的邀请码：123456", invite.getText().toString());
        Spanned spanned = (Spanned) invite.getText();
        // Takes the first colour span and checks that it covers exactly the code digits, not the
        // whole sentence.
        ForegroundColorSpan code = spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)[0];
        assertEquals("123456", spanned.subSequence(spanned.getSpanStart(code), spanned.getSpanEnd(code)).toString());
        assertEquals("好友注册成功后，你将获得5元优惠券",
                ((TextView) activity.findViewById(R.id.coupon_share_4txt)).getText().toString());

        activity.findViewById(R.id.go_to_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(UmengShareActivity.class.getName(), share.getComponent().getClassName());
        activity.findViewById(R.id.cancel_share).performClick();
        // Cancel finishes the activity instead of starting another screen.
        assertTrue(activity.isFinishing());
    }
}
