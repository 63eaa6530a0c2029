/*
 * Exercises the card screens against TestServer, which setUp starts before every test along with
 * fetching the HjApplication. The intro test reads the two card types and prices from the screen
 * and follows its buttons to the try and buy screens, and with hasCard set it checks that only
 * renewal is offered. The buy test shows that login is demanded first, that an Alipay payment
 * cancelled from the pay dialog leaves the buy screen open, and that the user still has no card
 * afterwards. The claim test shares through the dialog, comes back and gets the trial card exactly
 * once. The last test claims a trial card through HuijiaCardService and checks the card number, an
 * expiry thirty days on, the status and the renewal route.
 */
package com.ixvira.ffhj.ui.huijiacard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.TestServer;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.pay.PaySelDialog;
import com.ixvira.ffhj.service.HuijiaCardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixvira.ffhj.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 惠家卡：介绍、购买（支付宝替身答未付）、分享后免费申领、我的惠家卡 */
@RunWith(RobolectricTestRunner.class)
public class HuijiaCardTest {
    /**
     * Set again before each test by setUp; tests that need a signed-in user call
     * TestServer.newUser on it themselves.
     */
    private HjApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = (HjApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Builds and sets up the activity, then waits until the view huijia_card_yp shows text, which
     * tells both the intro and the buy screen that their card data has arrived from the server.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        final T a = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.waitFor(() -> !text(a, R.id.huijia_card_yp).isEmpty());
        return a;
    }

    @Test
    public void introShowsServerTypesAndLeadsToTryOrBuy() throws Exception {
        Intent intent = new Intent(app, HuijiaCardIntroActivity.class);
        HuijiaCardIntroActivity intro = open(HuijiaCardIntroActivity.class, intent);
        assertEquals("季卡：", text(intro, R.id.huijia_card_st));
        assertEquals("¥30.00", text(intro, R.id.huijia_card_sp));
        assertEquals("年卡：", text(intro, R.id.huijia_card_yt));
        assertEquals("¥99.00", text(intro, R.id.huijia_card_yp));
        intro.findViewById(R.id.left_button).performClick();
        // The left button starts the try-card screen and finishes the intro, so the next check
        // opens a new intro instead of reusing this one.
        assertEquals(HuijiaTryCardActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        intro = open(HuijiaCardIntroActivity.class, intent);
        intro.findViewById(R.id.right_button).performClick();
        assertEquals(HuijiaCardBuyActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // With the hasCard extra the try button is hidden and the right button turns into the
        // renewal action.
        intro = open(HuijiaCardIntroActivity.class, new Intent(intent).putExtra("hasCard", true));
        assertEquals(View.GONE, intro.findViewById(R.id.left_button).getVisibility());
        assertEquals("我要延期", text(intro, R.id.right_button));
    }

    @Test
    public void buyMakesCardOrderButUnpaidAlipayGivesNoCard() throws Exception {
        HuijiaCardBuyActivity buy = open(HuijiaCardBuyActivity.class, new Intent(app, HuijiaCardBuyActivity.class));
        assertEquals("季卡", text(buy, R.id.hjc_buy_t1));
        // The quarterly card is selected at first; tapping the second option switches both the
        // chosen type and the shown price.
        buy.findViewById(R.id.hjc_buy_t2).performClick();
        assertEquals("年卡", text(buy, R.id.hjc_choose_type));
        assertEquals("¥99.00", text(buy, R.id.hjc_buy_price));

        // With no user signed in, buying starts LoginActivity for a result instead of a payment.
        buy.findViewById(R.id.right_button).performClick();
        Intent login = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        TestServer.newUser(app);
        // Once signed in, the same tap has to reach the server before PaySelDialog appears, hence
        // the wait.
        buy.findViewById(R.id.right_button).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaySelDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.rl_pay_ali).performClick();
        // Choosing Alipay ends in the cancellation toast and the buy screen stays open, so the
        // card order is left unpaid.
        toast("支付已取消");
        assertFalse(buy.isFinishing());

        // With no card on the account the card screen shows a toast and closes itself.
        MyHuijiaCardActivity mine = Robolectric.buildActivity(MyHuijiaCardActivity.class).setup().get();
        toast("没有惠家卡");
        assertTrue(mine.isFinishing());
    }

    @Test
    public void shareThenClaimGivesThirtyDayCardOnce() throws Exception {
        TestServer.newUser(app);
        // The controller is kept so that the screen can be paused and resumed further down.
        ActivityController<HuijiaTryCardActivity> c = Robolectric.buildActivity(HuijiaTryCardActivity.class).setup();
        final HuijiaTryCardActivity tryCard = c.get();
        // The applicant count comes from the server, and the check only asks for a lower bound.
        TestServer.waitFor(() -> !text(tryCard, R.id.hjc_try_people).isEmpty());
        assertTrue(Long.parseLong(text(tryCard, R.id.hjc_try_people)) >= 1268);
        assertEquals("免费领取", text(tryCard, R.id.right_button));

        UmengUtils.initShareController(tryCard); // as MainActivity does at the start
        tryCard.findViewById(R.id.right_button).performClick();
        // The share dialog is the latest AlertDialog, and its share button must dismiss it.
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        share.findViewById(R.id.card_share_btn).performClick();
        assertFalse(share.isShowing());
        // back from WeChat Moments: the remembered share claims the card
        c.pause().resume();
        // The claim succeeds on return, and the screen finishes with a result code set for its
        // caller.
        toast("申请成功");
        assertTrue(tryCard.isFinishing());
        assertEquals(16392, shadowOf(tryCard).getResultCode());

        // A second visit by the same user finds the card already claimed: the button label
        // changes, the server refuses the claim, and the screen stays open.
        HuijiaTryCardActivity again = Robolectric.buildActivity(HuijiaTryCardActivity.class).setup().get();
        assertEquals("立即领取", text(again, R.id.right_button));
        again.findViewById(R.id.right_button).performClick();
        toast("申请失败, already applied");
        assertFalse(again.isFinishing());
    }

    @Test
    public void myCardShowsNumberAndExpiryAndRenews() throws Exception {
        TestServer.newUser(app);
        final boolean[] done = new boolean[1];
        // Claims the trial card directly through HuijiaCardService, and onResponse sets a
        // one-element flag so the wait below knows the answer has arrived.
        HuijiaCardService.appllyFree(app.userId, new BaseVollyListener() {
            public void onResponse(String response) {
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);

        final MyHuijiaCardActivity mine = Robolectric.buildActivity(MyHuijiaCardActivity.class).setup().get();
        // The card number has to be loaded before any field is read.
        TestServer.waitFor(() -> !text(mine, R.id.huijia_card_id).isEmpty());
        assertTrue(text(mine, R.id.huijia_card_id).startsWith("HJ"));
        // The expected expiry is now plus 30 days of 86,400,000 ms each, formatted as yyyy-MM-dd,
        // so a claim made on day D shows day D+30.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertEquals(expiry, text(mine, R.id.huijia_card_extime));
        assertEquals("有效", text(mine, R.id.huijia_card_status));
        assertEquals("测试用户", text(mine, R.id.huijia_username));

        mine.findViewById(R.id.hjcard_goto_recharge).performClick();
        // Renewal opens the buy screen for a result instead of paying from here.
        Intent renew = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(HuijiaCardBuyActivity.class.getName(), renew.getComponent().getClassName());
    }
}
