/*
 * Confirms a checkout. It takes the cart items from the launch extras, loads the user's default
 * address and asks the server to validate the items against that address. It then shows available
 * and unavailable items, fees and membership-card status, creates the order and starts payment.
 * Control runs onCreate → initInfo → shared listener (address reply) → resetAddressInfo → check
 * callback → initGoodsInfo and initPrice; the confirm button then runs confirmOrder → shared
 * listener (order reply) → doPay. The shared listener learns which reply it is parsing from
 * reqType, which must be set before each request, and a non-empty orderSn switches confirmOrder,
 * onResume and finish from creating an order to paying and leaving.
 */
package com.ixvira.ffhj.ui.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.ixvira.core.alipay.AlipayUtils;
import com.ixvira.core.alipay.PayCallBack;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.coupon.model.CouponData;
import com.ixvira.ffhj.mine.ui.activity.AddressManageActivity;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.CheckOrderGoodsModel;
import com.ixvira.ffhj.model.CheckOrderModel;
import com.ixvira.ffhj.model.CheckOrderResponse;
import com.ixvira.ffhj.model.HjOrderModel;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.OrderResponse;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.service.OrderService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.huijiacard.HuijiaCardBuyActivity;
import com.ixvira.ffhj.ui.huijiacard.HuijiaTryCardActivity;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 确认订单
 */
public class OrderConfirmActivity extends BaseActivity {
    /** 结算的商品 */
    public static final String ORDER_CART_GOODS = "order_cart_goods";

    /**
     * Result code reported to the caller when the screen closes after an order number exists, both
     * in goOrderList and in finish.
     */
    public static final int RES_CODE_CONFIRM = 0x30001;

    /** 默认收货地址 */
    private static final int REQ_TYPE_GET_DEFAULT = 1;

    /** 确认订单 */
    private static final int REQ_TYPE_CONFIRM_ORDER = 2;

    /** 修改默认地址请求码 */
    private static final int REQ_ADDRESS_CHECKED = 0x20001;

    /**
     * Request code shared by the card purchase screen and the free trial card screen;
     * onActivityResult treats its result like an address change and re-runs the order check.
     */
    private static final int REQ_CARD_BUY = 0x20002;

    /**
     * Tells the shared listener which reply to parse; initInfo sets it to REQ_TYPE_GET_DEFAULT and
     * confirmOrder to REQ_TYPE_CONFIRM_ORDER, each just before sending its request.
     */
    private int reqType;

    /** 收货地址 */
    @ViewInject(R.id.order_address_layout)
    private View addressLayout;
    /** 添加收货地址 */
    @ViewInject(R.id.order_address_add_layout)
    private View addressAddLayout;

    @ViewInject(R.id.order_address_cons)
    private TextView addressCons;
    @ViewInject(R.id.order_address_phone)
    private TextView addressPhone;
    @ViewInject(R.id.order_address_detail)
    private TextView addressDetail;

    @ViewInject(R.id.order_commidity_list)
    private LinearLayout goodsInfoList;

    /** 优惠券 */
    @ViewInject(R.id.order_coupon_lay)
    private View orderCouponLay;
    @ViewInject(R.id.order_coupon_list)
    private LinearLayout orderCouponList;

    /** 邮费（在提交订单按钮之前） */
    @ViewInject(R.id.order_post_fee)
    private TextView postFee;
    /** 补运费（在运费下面） */
    @ViewInject(R.id.order_fee_up)
    private TextView feeUp;
    /** 订单总金额 */
    @ViewInject(R.id.order_total_price)
    private TextView totalFeeBottom;
    /** 总计，总数量 */
    @ViewInject(R.id.order_com_count_bottom)
    private TextView totalCountBottom;
    /** 邮费（在中部的备注位） */
    @ViewInject(R.id.post_fee_center)
    private TextView postFeeCenter;

    @ViewInject(R.id.order_total_fee)
    private TextView totalFeeCenter;
    @ViewInject(R.id.order_total_fee_pay)
    private TextView totalFeePay;
    @ViewInject(R.id.order_total_fee_tips)
    private TextView totalCountTips;

    /** 已开通惠家卡/未开通惠家卡 */
    @ViewInject(R.id.is_have_huijia_card)
    private TextView isHaveCard;

    @ViewInject(R.id.go_get_card)
    private TextView getCard;
    /** 惠家卡描述 */
    @ViewInject(R.id.huijia_card_desc)
    private TextView cardDesc;

    /** 不能购买提示 */
    @ViewInject(R.id.order_card_warning)
    private View orderCardWarning;
    /** 警告消息 */
    @ViewInject(R.id.warning_card_txt)
    private TextView warningCardTxt;

    /** 微信 */
    @ViewInject(R.id.cb_wechat_pay)
    private CheckBox wechatCheck;

    /** 支付宝 */
    @ViewInject(R.id.cb_ali_pay)
    private CheckBox aliCheck;

    /** 待验证的商品 */
    private List<OrderGoodsModel> unCheckedOrderGoods;
    /**
     * Maps each incoming item's getGoodsKey value to its index in unCheckedOrderGoods, so items in
     * the check reply can be matched back to the original cart objects; if two items share a key,
     * the later index wins.
     */
    private HashMap<String, Integer> unCheckedIds = new HashMap<>();
    /**
     * Null until the address reply or the address screen supplies one; confirmOrder refuses to go
     * on while it is null.
     */
    private Address currAddress;
    /**
     * Latest validation result; null before the first successful check, in which case
     * initGoodsInfo falls back to the unvalidated items.
     */
    private CheckOrderResponse checkResponse;
    /**
     * Set true when there is no address or the check fails; response handlers dismiss the loading
     * dialog only while it is true, while a successful check with an address leaves it false and
     * the dialog is closed through initPrice instead.
     */
    private boolean isOrderChecked = false;

    /**
     * 商品总金额
     */
    private int goodsAmount;

    /**
     * 总金额
     */
    private int totalAmount;

    /**
     * Sum of goodsNumber over the items that can be bought, rebuilt by initGoodsInfo; zero makes
     * confirmOrder refuse.
     */
    private int totalCount;

    /**
     * Order payload: initGoodsInfo fills its items and ts, confirmOrder adds address, user, device
     * and channel before sending, and doPay builds the payment text from its items.
     */
    private HjOrderModel orderInfo;

    /**
     * 查询优惠券
     */
    private List<CouponData> couponDatas;

    /**
     * 已选择的优惠券
     */
    private int choseCoupon = 0;

    /**
     * Referral data from the launch extras; getLogClick and the address screen's extras copy its
     * fields.
     */
    private LogCacheModel logCache;

    /**
     * One loading dialog for every request; shown in onCreate and on each address check, and
     * dismissed by error handlers, closeDialog or goOrderList.
     */
    private PreloadDialog preloadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The listener is built before initInfo runs because initInfo hands it to the address
        // service.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm_activity);
        ViewUtils.inject(this);
        pageName = "order_confirm";
        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();

        logCache = (LogCacheModel) mExtras.get("key_refer_event_id");
        // Shared by the default-address and order-creation requests; its onResponse branches on
        // reqType, so reqType must name the request in flight.
        listener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // A network error only closes the dialog and leaves all state unchanged.
                preloadDialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                if (reqType == REQ_TYPE_GET_DEFAULT) {
                    FFResponse<Address> response = JSONUtils.toObject(s, new TypeReference<FFResponse<Address>>() {});
                    if (response == null) {
                        ToastUtils.showShortToast(mContext, "获取默认地址失败");
                    } else {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShortToast(mContext, "获取默认地址失败, " + response.error);
                        } else {
                            // Only a successful reply replaces currAddress; otherwise it stays
                            // null and resetAddressInfo shows the add-address layout.
                            currAddress = response.data;
                        }
                    }
                    // The order check still runs after a failed lookup, with an empty province,
                    // unless the activity is already closing.
                    if (!isFinishing()) {
                        resetAddressInfo();
                    }
                    // resetAddressInfo has just set isOrderChecked when there is no address, so in
                    // that case the dialog closes here; otherwise the check callback closes it.
                    if (isOrderChecked) {
                        preloadDialog.dismiss();
                    }
                } else if (reqType == REQ_TYPE_CONFIRM_ORDER) {
                    FFResponse<OrderResponse> response = JSONUtils.toObject(s,
                            new TypeReference<FFResponse<OrderResponse>>() {
                            });
                    if (response == null) {
                        ToastUtils.showShortToast(mContext, "订单生成失败， 请稍后尝试");
                        preloadDialog.dismiss();
                    } else if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(mContext, "订单生成失败, " + response.error);
                        preloadDialog.dismiss();
                    } else {
                        // doPay charges the server's payment amount, not the locally shown total,
                        // and a set orderSn makes later confirm taps pay again instead of creating
                        // another order.
                        orderSn = response.data.orderSN;
                        payedAmount = response.data.payment;
                        // The confirm click event prepared in confirmOrder is written only once
                        // the order has been created.
                        QijiLogger.writeLog(logClick);

                        ToastUtils.showShortToast(mContext, "订单生成成功");
                        doPay();
                    }

                }
            }
        };

        // The caller must supply this list under ORDER_CART_GOODS; its indices become the values
        // in unCheckedIds.
        unCheckedOrderGoods = (List<OrderGoodsModel>) mExtras.get(ORDER_CART_GOODS);
        int len = unCheckedOrderGoods.size();
        for (int i = 0; i < len; i++) {
            unCheckedIds.put(getGoodsKey(unCheckedOrderGoods.get(i)), i);
        }

        initInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once an order exists, coming back to this screen opens the order list and closes it; the
        // WeChat branch of doPay passes no callback, so this is the step that follows it.
        if (!TextUtils.isEmpty(orderSn)) {
            goOrderList();
        }
    }

    private BaseVollyListener listener;
    /**
     * Confirm-button event, built in confirmOrder and written by the shared listener after the
     * order is created.
     */
    private LogClickModel logClick;

    /**
     * Returns a fresh event carrying the page name plus the referral event id and refer from
     * logCache; callers fill in name and data.
     */
    private LogClickModel getLogClick() {
        LogClickModel logClick = new LogClickModel();
        logClick.pageName = pageName;
        logClick.eventId = logCache.eventId;
        logClick.refer = logCache.refer;
        return logClick;
    }

    /**
     * Payment amount from the order-creation reply, passed to both payment libraries.
     */
    private int payedAmount;
    private String orderSn;
    /**
     * 1 selects Alipay and 2 selects WeChat; onCheckedChanged updates it and doPay branches on it,
     * prompting for any other value.
     */
    private int payType = 1;

    private void doPay() {
        // Needs orderSn and payedAmount from order creation; the payment text is built from the
        // items in orderInfo.
        String body = HjUtils.getPayBody(orderInfo.shoppingCartModels);
        if (payType == 1) {
            ToastUtils.showShortToast(mContext, "正在准备支付信息...");
            // Each Alipay outcome logs an event named for it with the order number, then opens the
            // order list, which also closes this screen.
            AlipayUtils.pay(orderSn, body, body, payedAmount, new PayCallBack(this) {
                @Override
                public void onPayCancle() {
                    super.onPayCancle();
                    LogClickModel logClick = getLogClick();
                    logClick.name = "pay_cancle";
                    logClick.data = orderSn;
                    QijiLogger.writeLog(logClick);
                    goOrderList();
                }

                @Override
                public void onPayError(String error) {
                    super.onPayError(error);
                    LogClickModel logClick = getLogClick();
                    logClick.name = "pay_error";
                    logClick.data = orderSn;
                    QijiLogger.writeLog(logClick);
                    goOrderList();
                }

                @Override
                public void onPaySuccess() {
                    LogClickModel logClick = getLogClick();
                    logClick.name = "pay_success";
                    logClick.data = orderSn;
                    QijiLogger.writeLog(logClick);
                    goOrderList();
                    finish();
                }
            });
        } else if (payType == 2) {
            // The dialog stays up while WeChat payment is prepared; goOrderList dismisses it once
            // onResume runs with orderSn set.
            preloadDialog.setMessage("正在创建微信支付信息");
            preloadDialog.show();
            WechatPayUtil.pay(orderSn, body, payedAmount, this);
        } else {
            ToastUtils.showShortToast(mContext, "请选择支付方式");
        }
    }

    private void goOrderList() {
        // Dismissing only when showing lets this run after the dialog has already been closed.
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }
        Intent intent = new Intent(this, OrderListActivity.class);
        startActivity(intent);
        setResult(RES_CODE_CONFIRM);
        finish();
    }

    /**
     * 初始化订单信息
     */
    private void initInfo() {
        // Set before the request so the shared listener parses the reply as an address.
        reqType = REQ_TYPE_GET_DEFAULT;
        AddressService.getDefault(mContext.userId, listener);
        // The coupon section is hidden from the start.
        orderCouponLay.setVisibility(View.GONE);
    }

    /**
     * 检查支付通道
     *
     * @param view
     */
    @OnClick({R.id.rl_pay_ali, R.id.rl_pay_wechat})
    public void onPayModeClick(View view) {
        // Tapping a row only ever checks its box; unchecking happens in onCheckedChanged, so
        // tapping the row that is already selected changes nothing.
        switch (view.getId()) {
            case R.id.rl_pay_ali:
                if (!aliCheck.isChecked()) {
                    aliCheck.setChecked(true);
                }
                break;
            case R.id.rl_pay_wechat:
                if (!wechatCheck.isChecked()) {
                    wechatCheck.setChecked(true);
                }
                break;
        }
    }

    /**
     * 选择支付通道
     *
     * @param buttonView
     * @param isChecked
     */
    @OnCompoundButtonCheckedChange({R.id.cb_ali_pay, R.id.cb_wechat_pay})
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the two boxes exclusive with one always selected: checking one unchecks the other,
        // and unchecking one while the other is also unchecked checks it back. Example: with
        // Alipay checked, checking WeChat sets payType to 2 and unchecks Alipay; that nested call
        // sees WeChat still checked and does nothing.
        CompoundButton changeView = null;
        switch (buttonView.getId()) {
            case R.id.cb_ali_pay:
                changeView = wechatCheck;
                if (isChecked) {
                    payType = 1;
                }
                break;
            case R.id.cb_wechat_pay:
                changeView = aliCheck;
                if (isChecked) {
                    payType = 2;
                }
                break;
        }
        if (changeView != null) {
            if (isChecked) {
                if (changeView.isChecked()) {
                    changeView.setChecked(false);
                }
            } else {
                if (!changeView.isChecked()) {
                    // Re-checking fires this method again with isChecked true, which sets payType
                    // to the value it already had.
                    buttonView.setChecked(true);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both an address choice and a card purchase re-run the order check, since province and
        // card state feed the server's prices; a result with no data keeps the current address.
        if (requestCode == REQ_ADDRESS_CHECKED || requestCode == REQ_CARD_BUY) {
            if (data != null) {
                // The chosen address comes back under the same key this screen sent it with.
                currAddress = (Address) data.getExtras().get("key_act_addr_checked");
            }
            resetAddressInfo();
        }
    }

    @Override
    public void finish() {
        // Any exit after an order exists reports RES_CODE_CONFIRM, the back button included.
        if (!TextUtils.isEmpty(orderSn)) {
            setResult(RES_CODE_CONFIRM);
        }
        super.finish();
    }

    /**
     * 初始化价格
     */
    private void initPrice() {
        // Copies the server totals and renders postage, extra fee and card state; without a check
        // result it keeps the previous amounts, asks for an address and refreshes only the total
        // labels. It ends in getCouponInfo, which closes the loading dialog.
        if (checkResponse != null) {
            goodsAmount = checkResponse.goodsAmount;
            totalAmount = checkResponse.total;
            // A postFeeState outside these three cases leaves both postage labels unchanged.
            switch (checkResponse.postFeeState) {
                case CheckOrderResponse.POST_STATUS_PAY:
                    postFee.setText(NumberUtils.toDouble(checkResponse.postFee) + "元");
                    postFeeCenter.setText("快递：" + NumberUtils.toDouble(checkResponse.postFee));
                    break;
                case CheckOrderResponse.POST_STATUS_FREE:
                    postFee.setText(R.string.post_fee_free);
                    postFeeCenter.setText("快递：" + getString(R.string.post_fee_free));
                    break;
                case CheckOrderResponse.POST_STATUS_FIRST:
                    postFee.setText("首单免邮费");
                    postFeeCenter.setText("快递：首单免邮费");
                    break;
            }

            // A zero or negative extra fee shows as a bare 0 with no unit.
            if (checkResponse.extFee > 0) {
                feeUp.setText(NumberUtils.toDouble(checkResponse.extFee) + "元");
            } else {
                feeUp.setText(String.valueOf(0));
            }
            FFViewUtils.setPrice(totalFeeBottom, totalAmount);
            // Only CARD_MEMBER hides the warning bar; EXPIRE_CARD leaves it as it was, and any
            // other state, such as the NON_CART_USER and NON_USER_ACTIVITY states handled in
            // onClick, shows it through setOrderCardWarning.
            if ("CARD_MEMBER".equals(checkResponse.hjCardState)) {
                cardDesc.setText("提示：您的惠家卡处于有效期内，将按正常的商品会员价进行结算，快乐购物吧~");
                getCard.setVisibility(View.GONE);
                orderCardWarning.setVisibility(View.GONE);
                isHaveCard.setBackgroundResource(R.drawable.bg_green_with_corner);
                isHaveCard.setText("已绑定");
            } else if ("EXPIRE_CARD".equals(checkResponse.hjCardState)) {
                cardDesc.setText("提示：您的惠家卡已过有效期，请前往延长期限，完成后将享受商品会员价。否则，将额外加收10%服务费。");
                isHaveCard.setBackgroundResource(R.drawable.bg_red_raduis);
                getCard.setVisibility(View.VISIBLE);
                getCard.setText("去延期");
                isHaveCard.setText("已过期");
            } else {
                cardDesc.setText("提示：亲，您暂时还没有惠家卡，新用户可免费领取一张30天有效期的体验卡，领取成功将享受商品会员价。否则，将额外加收10%服务费。");
                isHaveCard.setBackgroundResource(R.drawable.bg_red_raduis);
                getCard.setVisibility(View.VISIBLE);
                isHaveCard.setText("未绑定");
                setOrderCardWarning();
            }
        } else {
            ToastUtils.showShortToast(mContext, "请选择收货地址");
        }
        totalCountTips.setText(String.format("共%s件商品，商品价格：", totalCount));
        totalCountBottom.setText(String.valueOf(totalCount));
        totalFeeCenter.setText((NumberUtils.toDouble(goodsAmount)) + "元");
        totalFeePay.setText((NumberUtils.toDouble(totalAmount)) + "元");
        getCouponInfo();
    }

    /**
     * 获取优惠券信息
     */
    private void getCouponInfo() {
        if (couponDatas == null || couponDatas.size() < 1) {
            closeDialog();
        } else {
            closeDialog();
        }
    }

    /**
     * 测试用优惠券
     */
    private void initCouponInfo() {
        orderCouponList.removeAllViews();
        couponDatas = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            CouponData couponData = new CouponData();
            couponData.setTitle("优惠券" + i);
            couponData.setEndTime(System.currentTimeMillis() + 30 * 60 * 1000);
            couponData.setFeeFree("10");
            couponDatas.add(couponData);
        }

        for (CouponData nowCoupon : couponDatas) {
            View view = getCouponInfoView(nowCoupon, R.layout.order_coupon_item);
            orderCouponList.addView(view);
        }
    }

    /**
     * 获取优惠券view
     */
    private View getCouponInfoView(CouponData nowCoupon, int layoutId) {
        View view = mLayoutInflater.inflate(layoutId, orderCouponList, false);
        return view;
    }

    private void closeDialog() {
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }
    }

    /**
     * 设置购买惠家卡提示条
     */
    private void setOrderCardWarning() {
        // Must run after checkResponse is set; initPrice calls it only inside its non-null branch.
        orderCardWarning.setVisibility(View.VISIBLE);
        String showS = String.format(getString(R.string.order_card_warning), NumberUtils.toDouble(checkResponse.extFee));
        SpannableString msp = new SpannableString(showS);
        // Characters at indices 2 to 6 (end index 7 is exclusive) get an underline and an absolute
        // size of 30 pixels.
        msp.setSpan(new UnderlineSpan(), 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(30);
        msp.setSpan(span, 2, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        warningCardTxt.setText(msp);
    }

    private void initGoodsInfo() {
        // Rebuilds the list from scratch on every check. Without a check result every incoming
        // item is shown and counted and goodsAmount is summed locally, e.g. 2 × 1500 plus 1 × 800
        // gives 3800; with one, available items are counted and ordered, while unavailable ones
        // are shown with a reason but neither counted nor ordered.
        totalCount = 0;
        orderInfo = new HjOrderModel();
        orderInfo.shoppingCartModels = new ArrayList<>();
        goodsInfoList.removeAllViews();
        if (checkResponse == null) {
            goodsAmount = 0;
            for (OrderGoodsModel orderGoods: unCheckedOrderGoods) {
                totalCount += orderGoods.goodsNumber;
                View view = getGoodsInfoView(orderGoods, R.layout.order_commidity_item);
                goodsAmount += orderGoods.goodsNumber * orderGoods.goodsPrice;
                goodsInfoList.addView(view);
            }
        } else {
            // The check's ts travels with the order payload.
            orderInfo.ts = checkResponse.ts;
            if (checkResponse.avaGoods != null) {
                for (CheckOrderGoodsModel orderGoods : checkResponse.avaGoods) {
                    totalCount += orderGoods.goodsNumber;
                    View view = getGoodsInfoView(orderGoods, R.layout.order_commidity_item);
                    // Check items pass through getGoodsKey and getGoodsInfoView as
                    // OrderGoodsModel, so they share its key fields.
                    String key = getGoodsKey(orderGoods);
                    // The original cart object, found by key, is added rather than the check
                    // model, so the order carries the item exactly as the caller passed it in.
                    orderInfo.shoppingCartModels.add(unCheckedOrderGoods.get(unCheckedIds.get(key)));
                    goodsInfoList.addView(view);
                }
            }

            if (checkResponse.nonAvaGoods != null) {
                for (CheckOrderGoodsModel orderGoods : checkResponse.nonAvaGoods) {
                    View view = getGoodsInfoView(orderGoods, R.layout.order_commodity_non_item);
                    TextView tips = (TextView) view.findViewById(R.id.order_goods_tips);
                    setTipText(tips, orderGoods.nonAvaType, orderGoods.storage);
                    view.findViewById(R.id.order_goods_know).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The acknowledge button only removes the row from the screen; the
                            // item was never added to orderInfo.
                            goodsInfoList.removeView(view);
                        }
                    });
                    goodsInfoList.addView(view);
                }
            }
        }
    }

    /**
     * 根据商品不可用类型，设置不可用提示文字
     * @param tips
     * @param nonAvaType
     */
    private void setTipText(TextView tips, int nonAvaType, int orderStorage) {
        // Builds prefix, reason and removal notice; only type 2 uses orderStorage, e.g. type 2
        // with storage 3 gives 该商品库存不足(库存3) followed by the notice, and an unknown type gets no
        // reason text.
        StringBuilder tipsBuilder = new StringBuilder("该商品");
        switch (nonAvaType) {
            case 1:
                tipsBuilder.append("不在配送范围内");
                break;
            case 2:
                tipsBuilder.append("库存不足(库存").append(orderStorage).append(")");
                break;
            case 3:
                tipsBuilder.append("限购，有未支付订单，请前往处理");
                break;
            case 4:
                tipsBuilder.append("限购，您已经购买过了");
                break;
            case 5:
                tipsBuilder.append("限购，您的选择超过限购数");
                break;
        }
        tipsBuilder.append("，将在本次交易中被移除。您仍可以在购物车中查看该商品");
        tips.setText(tipsBuilder.toString());
    }

    private String getGoodsKey(OrderGoodsModel orderGoods) {
        // Separates one product's attribute variants: id 12 with attribute ids 7 gives 12_7, while
        // id 12 with null attribute ids gives 12.
        return orderGoods.goodsAttrIds == null ? String.valueOf(orderGoods.goodsId) : orderGoods.goodsId + "_" + orderGoods.goodsAttrIds;
    }

    /**
     * 获取商品View
     *
     * @param orderGoods
     * @return
     */
    public View getGoodsInfoView(OrderGoodsModel orderGoods, int layoutId) {
        // Inflated with the list as parent but not attached, so its layout params take effect when
        // the caller adds it; the attribute line is hidden when empty.
        View view = mLayoutInflater.inflate(layoutId, goodsInfoList, false);
        ImageView image = (ImageView) view.findViewById(R.id.order_com_img);
        ImageLoaderUtil.displayImage(orderGoods.picUrl, image, R.mipmap.im_load_80_80);
        TextView textView = (TextView) view.findViewById(R.id.order_com_title);
        textView.setText(orderGoods.goodsName);

        TextView price = (TextView) view.findViewById(R.id.order_com_price);
        FFViewUtils.setPrice(price, orderGoods.goodsPrice);

        TextView model = (TextView) view.findViewById(R.id.order_com_model);
        model.setText(orderGoods.goodsSpecs);

        TextView count = (TextView) view.findViewById(R.id.order_com_count);
        count.setText("x" + orderGoods.goodsNumber);

        TextView attr = (TextView) view.findViewById(R.id.order_com_attr);
        if (TextUtils.isEmpty(orderGoods.goodsAttr)) {
            attr.setVisibility(View.GONE);
        } else {
            attr.setText(orderGoods.goodsAttr);
        }
        return view;
    }

    /**
     * 修改收货地址或者添加收货地址后，重置收货地址信息
     */
    private void resetAddressInfo() {
        // 检查订单状态
        CheckOrderModel req = new CheckOrderModel();
        // Shows the dialog, updates the address block, then validates the whole incoming item list
        // against the address's province, empty when there is none; success re-renders items and
        // prices, and a null or error reply closes the screen.
        req.userId = mContext.userId;
        req.shoppingCartModels = unCheckedOrderGoods;
        req.province = "";
        preloadDialog.show();
        if (currAddress == null) {
            addressAddLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            // With no address, the dialog is closed by whichever callback next sees this flag.
            isOrderChecked = true;
        } else {
            addressAddLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            addressCons.setText(currAddress.consignee);
            addressPhone.setText(currAddress.mobile);
            addressDetail.setText(String.format("收货地址：%s", HjUtils.getAddress(currAddress)));
            req.province = currAddress.province;
        }
        // Uses its own listener rather than the shared one, so reqType is untouched and this reply
        // never reaches the order-creation branch.
        OrderService.checkOrder(req, new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                isOrderChecked = true;
                preloadDialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                FFResponse<CheckOrderResponse> response = JSONUtils.toObject(s, new TypeReference<FFResponse<CheckOrderResponse>>() {
                });
                if (response == null) {
                    ToastUtils.showShortToast(mContext, "商品验证失败，请重试");
                    isOrderChecked = true;
                    // A failed check closes the screen instead of showing any items.
                    finish();
                } else {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(mContext, "商品验证失败，请重试，失败原因：" + response.error);
                        isOrderChecked = true;
                        finish();
                    } else {
                        checkResponse = response.data;
                        initGoodsInfo();
                        initPrice();
                    }
                }
                // After a successful check with an address the flag stays false; initPrice has
                // already closed the dialog through getCouponInfo.
                if (isOrderChecked) {
                    preloadDialog.dismiss();
                }
            }
        });
    }

    @OnClick({ R.id.go_back, R.id.order_address_main_layout, R.id.warning_clear, R.id.warning_card_txt,
            R.id.confirm_order_btn, R.id.go_get_card })
    public void onClick(View view) {
        // Every click builds an event, but only the address and card branches write it.
        LogClickModel logClick = getLogClick();
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.order_address_main_layout:
                Intent intent = new Intent(this, AddressManageActivity.class);
                // The current address is sent under the key that onActivityResult reads back.
                intent.putExtra("key_act_addr_checked", currAddress);
                intent.putExtra("is_check", false);
                // A new referral model carries this page's name with the inherited event id to the
                // address screen.
                LogCacheModel logCacheModel = new LogCacheModel();
                logCacheModel.eventId = logCache.eventId;
                logCacheModel.pageName = pageName;
                intent.putExtra("key_refer_event_id", logCacheModel);
                logClick.name = "choose_address";
                logClick.data = null;
                QijiLogger.writeLog(logClick);
                startActivityForResult(intent, REQ_ADDRESS_CHECKED);
                break;
            case R.id.warning_clear:
                orderCardWarning.setVisibility(View.GONE);
                break;
            case R.id.warning_card_txt:
            case R.id.go_get_card:
                if (checkResponse != null) {
                    // EXPIRE_CARD and NON_CART_USER open the purchase screen and NON_USER_ACTIVITY
                    // the free trial screen, all with REQ_CARD_BUY; any other state, CARD_MEMBER
                    // included, breaks out without opening a screen or logging.
                    if (checkResponse.hjCardState.equals("EXPIRE_CARD")) {
                        logClick.name = "go_renew_card";
                        Intent intentCard = new Intent(this, HuijiaCardBuyActivity.class);
                        startActivityForResult(intentCard, REQ_CARD_BUY);
                    } else if ("NON_CART_USER".equals(checkResponse.hjCardState)) {
                        Intent intentCard = new Intent(this, HuijiaCardBuyActivity.class);
                        startActivityForResult(intentCard, REQ_CARD_BUY);
                        logClick.name = "go_buy_card";
                    } else if ("NON_USER_ACTIVITY".equals(checkResponse.hjCardState)) {
                        logClick.name = "go_get_free_card";
                        // 可免费领取，跳转免费领取页面
                        Intent intentCard = new Intent(this, HuijiaTryCardActivity.class);
                        startActivityForResult(intentCard, REQ_CARD_BUY);
                    } else {
                        break;
                    }
                    QijiLogger.writeLog(logClick);
                }
                break;
            case R.id.confirm_order_btn:
                confirmOrder();
                break;
        }
    }

    private void confirmOrder() {
        // Checks address, available count and payment type in that order and shows only the first
        // failure. Without an order number it completes orderInfo and switches reqType before
        // sending; with one it goes straight to doPay, so taps after creation retry payment on the
        // same order.
        if(currAddress == null) {
            ToastUtils.showShortToast(mContext, "请选择收货地址");
        } else if (totalCount == 0) {
            ToastUtils.showShortToast(mContext, "没有可购买的商品");
        } else if(payType == -1) {
            ToastUtils.showShortToast(mContext, "请选择支付方式");
        } else if (orderSn == null) {
            orderInfo.address = currAddress;
            orderInfo.userId = mContext.userId;
            orderInfo.device = mContext.deviceInfo;
            orderInfo.channel = mContext.channel;
            reqType = REQ_TYPE_CONFIRM_ORDER;
            logClick = getLogClick();
            logClick.clickType = "button";
            logClick.name = "confirm_order";
            // Shown only if not already up; it stays until the reply or the payment flow closes
            // it.
            if (!preloadDialog.isShowing()) {
                preloadDialog.show();
            }
            // The request path returned by the service is kept on the event, which the shared
            // listener writes once the order is created.
            logClick.apiPath = OrderService.conformOrder(orderInfo, listener);
        } else {
            doPay();
        }
    }
}
