/*
 * Drives the personal page, which shows login state, name, avatar, default delivery address and a
 * card panel, and routes taps to other activities. resetUserInfos does the central refresh: init
 * calls it with a card reload, and onActivityResult calls it after a returning screen. onResume
 * calls init only after a login change. Network work goes through minehandler messages: one
 * fetches the address list and picks a default, and another switches the card panel through
 * HuijiaCardInfoUtils callbacks. The fields hasCard, hjCardData, currentComState and address carry
 * state between these callbacks and later taps or activity results.
 */
package com.ixvira.ffhj.mine.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.CollectionsUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.ui.FindTopicLikeActivity;
import com.ixvira.ffhj.image.CircularImage;
import com.ixvira.ffhj.mine.constant.HuijiaCardConstant;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.mine.ui.activity.MyCollectionActivity;
import com.ixvira.ffhj.mine.ui.activity.UserInfoActivity;
import com.ixvira.ffhj.model.HuiJIaCard;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.service.AddressService;
import com.ixvira.ffhj.ui.BaseFragment;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.commodity.OrderListActivity;
import com.ixvira.ffhj.ui.huijiacard.HuijiaCardBuyActivity;
import com.ixvira.ffhj.ui.huijiacard.HuijiaCardInfoUtils;
import com.ixvira.ffhj.ui.huijiacard.HuijiaCardIntroActivity;
import com.ixvira.ffhj.ui.huijiacard.HuijiaTryCardActivity;
import com.ixvira.ffhj.ui.huijiacard.MyHuijiaCardActivity;
import com.ixvira.ffhj.utils.HjUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class MineFragment extends BaseFragment {


    /**
     * Message codes for minehandler; each case in handleMessage switches on one of them.
     */
    private final int HANDLE_GETADDRESS = 1;
    private final int HANDLE_GETHJCARD = 2;
    private final int HANDLE_GOTOINFO = 3;
    @ViewInject(R.id.mine_head)
    private CircularImage userHeadImg;
    @ViewInject(R.id.mine_user_phone)
    private TextView userPhone;
    @ViewInject(R.id.mine_user_address)
    private TextView userAddress;
    @ViewInject(R.id.mine_hjc_focustxt)
    private TextView mineHJCFocus;
    @ViewInject(R.id.mine_hjc_no_card)
    private View nocardShow;
    @ViewInject(R.id.mine_hjc_has_card)
    private View hasCardShow;
    /**
     * Set to true only in goHasCard, which also sets hjCardData, so hjCardData is non-null
     * whenever this is true; every other path sets it to false.
     */
    boolean hasCard;
    //  保存订单状态的临时变量
    private OrderComState currentComState;
    /**
     * Built once in onActivityCreated and reused for every click; onClick and goOrderListPage
     * reset it before filling in a name.
     */
    private LogClickModel logClickModel;
    /**
     * The no-argument constructor binds it to the looper of the thread that builds the fragment;
     * resetUserInfos and onActivityResult post messages to it instead of doing the work inline.
     */
    Handler minehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_GETADDRESS:
                    BaseVollyListener addressListener = new BaseVollyListener(mActivity) {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            super.onErrorResponse(err);
                            ToastUtils.showShortToast(mActivity, "请求出错, " + err);
                        }

                        @Override
                        public void onResponse(String s) {
                            // The TypeReference keeps the generic element type, so Jackson parses
                            // a list of Address rather than untyped maps.
                            FFResponse<List<com.ixvira.ffhj.model.Address>> response = JSONUtils.toObject(s, new TypeReference<FFResponse<List<com.ixvira.ffhj.model.Address>>>() {
                            });
                            if (response != null) {
                                // A status other than "success" leaves address unchanged, so the
                                // label below shows the last fetched value, or the prompt if
                                // nothing was fetched yet.
                                if ("success".equals(response.status)) {
                                    List<com.ixvira.ffhj.model.Address> addresses = response.data;
                                    if (!CollectionsUtils.isEmpty(addresses)) {
                                        com.ixvira.ffhj.model.Address defaultAdd = null;
                                        // Picks the first entry with isDefault == 1. For example,
                                        // [A(0), B(1), C(1)] yields B, and [A(0), C(0)] falls back
                                        // to A below.
                                        for (com.ixvira.ffhj.model.Address add : addresses) {
                                            if (add.isDefault == 1) {
                                                defaultAdd = add;
                                                break;
                                            }
                                        }
                                        if (defaultAdd == null)
                                            defaultAdd = addresses.get(0);
                                        address = HjUtils.getAddress(defaultAdd);
                                    } else {
                                        // An empty list clears the address, so the label switches
                                        // to the add-address prompt.
                                        address = "";
                                    }
                                }
                            } else {
                                ToastUtils.showShortToast(mActivity, "请求出错");
                            }
                            // Runs for every outcome, including a null response, so the label
                            // always reflects the current field value.
                            if (!TextUtils.isEmpty(address))
                                userAddress.setText("默认地址：" + address);
                            else
                                userAddress.setText("尚无默认地址，请点击添加地址");

                        }
                    };
                    AddressService.get(mContext.userId, addressListener);
                    break;
                case HANDLE_GETHJCARD:
                    // Anonymous subclass; its goNoCard and goHasCard callbacks decide which card
                    // panel is visible.
                    new HuijiaCardInfoUtils(mContext, null) {
                        @Override
                        public void goNoCard() {
                            hasCard = false;
                            setNoCardPage();
                        }

                        @Override
                        public void goHasCard(HuiJIaCard cardData) {
                            hasCard = true;
                            // The card holder name falls back to the phone number when the
                            // nickname is null or empty; resetUserInfos repeats this rule.
                            String sName = mContext.nickname;
                            if(sName == null || "".equals(sName))
                                sName =  mContext.userPhone;
                            cardData.userName = sName;
                            // Must be set before setCardInfo, which reads its expireTime, userName
                            // and cardNum.
                            hjCardData = cardData;
                            setCardInfo();
                        }
                    };
                    break;
                case HANDLE_GOTOINFO:
                    // Reached when a returning screen reports ACTIVITY_RES_CODE_HJC_INFO; it
                    // reopens the card screen with the INTENT_HJC_REINFO flag.
                    gotoMyHUijia();
                    break;
            }
        }
    };
    /**
     * Last default address text. It is null until the first successful fetch, and the label logic
     * treats null the same as empty.
     */
    String address;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, container, false);
        // Binds the @ViewInject fields and @OnClick methods to the inflated view; those fields are
        // null until this runs.
        ViewUtils.inject(this, view);
        // Must be set here, before onActivityCreated copies it into logClickModel.
        pageName = "mine";
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the login state changed, then clears the flag so later resumes skip
        // the network calls.
        if (mContext.isLoginChange()) {
            init();
            mContext.setIsLoginChange(false);
        }
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logClickModel = new LogClickModel();
        logClickModel.pageName = pageName;
        logClickModel.eventId = QijiLogger.buildEventId(mContext);
        logClickModel.clickType = "button";

    }
    @Override
    public void init() {
        // Forces a fresh card lookup, because resetUserInfos(true) clears hasCard again and posts
        // HANDLE_GETHJCARD.
        hasCard = false;
        resetUserInfos(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode; the requestCode checks after the switch run for every result.
        switch (resultCode) {
            case UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC:
                // Completes an order tap that needed login first, using the currentComState saved
                // in onGoOrderClick.
                if(requestCode == UserConstant.ACTIVITY_REQ_CODE_ORDER)
                    goOrderListPage();
                // Passing false keeps the card panel and only refreshes name, avatar and address.
                resetUserInfos(false);
                break;
            case UserConstant.ACTIVITY_RES_CODE_HJC_REINFO:
                break;
            case UserConstant.ACTIVITY_RES_CODE_HJC_INFO:
                minehandler.sendEmptyMessage(HANDLE_GOTOINFO);
                break;
            default:
                // Any other result refreshes name, avatar and address without reloading the card.
                resetUserInfos(false);
        }
        // After a login started from the praise tap, opens the liked-topics screen only if the
        // login succeeded.
        if (requestCode == UserConstant.ACTIVITY_REQ_CODE_LIKE && isLogin()) {
            Intent it = new Intent(mActivity, FindTopicLikeActivity.class);
            startActivity(it);
        }
        else if (requestCode == UserConstant.ACTIVITY_REQ_CODE_COLLECT && resultCode==Activity.RESULT_OK){
            ((MainActivity)mActivity).changeTo(0);
        }
    }

    @OnClick({R.id.go_my_shoppingcart, R.id.mine_hjc_has_card, R.id.mine_go_collect, R.id.huijia_goto_intro, R.id.huijia_goto_try, R.id.go_my_praise, R.id.hjcard_goto_recharge, R.id.huijia_goto_buy, R.id.mine_head_info, R.id.mine_hjc_focustxt})
    public void onClick(View v) {
        // Clears fields left from the previous click; the name set in each case is what writeLog
        // records.
        logClickModel.reset();
        switch (v.getId()) {
            case R.id.hjcard_goto_recharge:
                logClickModel.name = "go_renew_card";
                goBuyCard();
                break;
            case R.id.mine_head_info:
                if (isLogin()) {
                    Intent intent = new Intent(mActivity, UserInfoActivity.class);
                    logClickModel.name = "go_user_info";
                    startActivityForResult(intent, UserConstant.ACTIVITY_REQ_USER_INFO);
                } else {
                    logClickModel.name = "go_login_reg";
                    goLogin(UserConstant.ACTIVITY_REQ_CODE_LOGIN);
                }
                break;
            case R.id.go_my_shoppingcart:
                Intent sIntent = new Intent(mActivity, ShoppingCartActivity.class);
                logClickModel.name = "go_my_cart";
                startActivityForResult(sIntent, UserConstant.ACTIVITY_REQ_CODE_GO_CART);
                break;
            case R.id.mine_go_collect:
                Intent cIntent = new Intent(mActivity, MyCollectionActivity.class);
                startActivityForResult(cIntent, UserConstant.ACTIVITY_REQ_CODE_COLLECT);
                logClickModel.name = "go_my_collection";
                break;
            case R.id.go_my_praise:
                if (isLogin()) {
                    logClickModel.name = "go_my_praise";
                    Intent pIntent = new Intent(mActivity, FindTopicLikeActivity.class);
                    startActivityForResult(pIntent, UserConstant.ACTIVITY_REQ_CODE_GO_PRAISE);
                } else {
                    // Returns before logging, so a praise tap that only leads to login writes no
                    // click log.
                    goLogin(UserConstant.ACTIVITY_REQ_CODE_LIKE);
                    return;
                }
                break;

            case R.id.mine_hjc_focustxt:
                // Without a card, this case sets no name but still reaches writeLog below.
                if (hasCard){
                    goHjCartIntroduce();
                    logClickModel.name = "go_hjcart_introduce";
                }
                break;
            case R.id.huijia_goto_intro:
                goHjCartIntroduce();
                logClickModel.name = "go_hjcart_introduce";
                break;
            case R.id.huijia_goto_try:
                Intent tryIntent = new Intent(mActivity, HuijiaTryCardActivity.class);
                logClickModel.name = "go_get_free_card";
                startActivityForResult(tryIntent, UserConstant.ACTIVITY_REQ_CODE_HJCBUY);
                break;
            case R.id.huijia_goto_buy:
                logClickModel.name = "go_buy_card";
                goBuyCard();
                break;
            case R.id.mine_hjc_has_card:
                Intent hIntent = new Intent(mActivity, MyHuijiaCardActivity.class);
                logClickModel.name = "go_my_card";
                startActivityForResult(hIntent, UserConstant.ACTIVITY_REQ_CODE_HUIJIACARD);
                break;
            default:
                // Ids not listed here return without logging.
                return;
        }
        QijiLogger.writeLog(logClickModel);
    }

    private void goHjCartIntroduce() {
        Intent intent = new Intent(mActivity, HuijiaCardIntroActivity.class);
        // Passes the result of the last card lookup, so the next screen knows whether a card
        // exists.
        intent.putExtra(HuijiaCardConstant.INTENT_HJC_HASCARD, hasCard);
        startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_HJCINTRO);
    }

    private void goBuyCard() {
        Intent intent = new Intent(mActivity, HuijiaCardBuyActivity.class);
        intent.putExtra(HuijiaCardConstant.INTENT_HJC_HASCARD, hasCard);
        startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_HJCTRY);
    }

    @OnClick({R.id.mine_go_myorder, R.id.go_order_unpay, R.id.go_order_shipped, R.id.go_order_done, R.id.go_order_cancle})
    public void onGoOrderClick(View view) {
        // Reset first, so the plain order entry or an unmatched id opens the list with no status
        // set.
        currentComState = null;
        switch (view.getId()) {
            case R.id.mine_go_myorder:
                currentComState = null;
                break;
            case R.id.go_order_unpay:
                currentComState = OrderComState.WAITINGFORPAY;
                break;
            case R.id.go_order_shipped:
                currentComState = OrderComState.SHIPPED;
                break;
            case R.id.go_order_done:
                currentComState = OrderComState.DONE;
                break;
            case R.id.go_order_cancle:
                currentComState = OrderComState.CANCEL;
                break;
        }
        if (isLogin()) {
            goOrderListPage();
        } else {
            // The login result comes back through onActivityResult with ACTIVITY_REQ_CODE_ORDER,
            // which then calls goOrderListPage.
            startActivityForResult(new Intent(mActivity, LoginActivity.class), UserConstant.ACTIVITY_REQ_CODE_ORDER);
        }
    }

    private void goOrderListPage() {
        logClickModel.reset();
        logClickModel.name = "go_my_order";
        Intent intent = new Intent(mActivity, OrderListActivity.class);
        intent.putExtra("order_status", currentComState);
        // The same state is both sent and logged, so the log records which filter the list opened
        // with; for the plain order entry it is null.
        logClickModel.data = currentComState;
        QijiLogger.writeLog(logClickModel);
        startActivity(intent);
    }

    private void goLogin(int reqCode) {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivityForResult(intent, reqCode);
    }

    /**
     * Refreshes the header from mContext. Passing true discards the current card and posts a new
     * lookup; passing false reuses hjCardData only to update the holder name.
     */
    public void resetUserInfos(boolean shouldChangeCard) {
        if (isLogin()) {
            if (!TextUtils.isEmpty(mContext.nickname))
                userPhone.setText(mContext.nickname);
            else
                userPhone.setText(mContext.userPhone);
            ImageLoaderUtil.displayImage(mContext.avatar, userHeadImg,
                    R.mipmap.mine_head_default);
                if (shouldChangeCard) {
                    hasCard = false;
                    minehandler.sendEmptyMessage(HANDLE_GETHJCARD);
                }else {
                    // Dereferences hjCardData, relying on goHasCard having set it whenever hasCard
                    // is true.
                    if(hasCard) {
                        String sName = mContext.nickname;
                        if(sName == null || "".equals(sName))
                            sName =  mContext.userPhone;
                        hjCardData.userName = sName;
                        setCardInfo();}
                }
            // Refetches the address on every logged-in refresh, whatever shouldChangeCard is.
            minehandler.sendEmptyMessage(HANDLE_GETADDRESS);
        } else {
            // When logged out, shows the no-card view and resets every user field to its
            // placeholder.
            setNoCardPage();
            hasCard = false;
            userPhone.setText("登录/注册");
            userHeadImg.setImageResource(R.mipmap.mine_head_default);
            userAddress.setText("登录后查看默认地址");
        }
    }

    /**
     * Card shown in the panel; written only in goHasCard and read by setCardInfo and
     * resetUserInfos.
     */
    HuiJIaCard hjCardData;

    /**
     * Called through HANDLE_GOTOINFO; uses the same request code as a tap on the card panel.
     */
    public void gotoMyHUijia() {
        Intent intent = new Intent(mActivity, MyHuijiaCardActivity.class);
        intent.putExtra(HuijiaCardConstant.INTENT_HJC_REINFO, true);
        startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_HUIJIACARD);
    }

    private void setNoCardPage() {
        // Clears the focus text; taps on that view do nothing while hasCard is false.
        mineHJCFocus.setText("");
        hasCardShow.setVisibility(View.GONE);
        nocardShow.setVisibility(View.VISIBLE);
    }

    private void setCardInfo() {
        mineHJCFocus.setText("关于惠家卡");
        nocardShow.setVisibility(View.GONE);
        hasCardShow.setVisibility(View.VISIBLE);
        // Looks these views up on every call instead of using injected fields.
        TextView userName = (TextView) findViewById(R.id.hjcard_user_name);
        TextView hjcardNum = (TextView) findViewById(R.id.hjcard_num);
        TextView hjcardExtime = (TextView) findViewById(R.id.hjcard_extime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Date reads expireTime as milliseconds since the epoch, and the format uses the device
        // time zone. For example, 86400000 gives 1970-01-02 in a UTC zone.
        String expireDate = sdf.format(new Date(hjCardData.expireTime));
        hjcardExtime.setText(expireDate);
        userName.setText(hjCardData.userName);
        hjcardNum.setText(hjCardData.cardNum);
    }

}
