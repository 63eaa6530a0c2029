package com.ixvira.ffhj.ui.huijiacard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.alipay.AlipayUtils;
import com.ixvira.core.alipay.PayCallBack;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.model.HuiJiaCardType;
import com.ixvira.ffhj.pay.OnPayTypeSelect;
import com.ixvira.ffhj.pay.PaySelDialog;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HuijiaCardBuyActivity extends BaseActivity {
    /**
     * Self reference used as the Context for dialogs, listeners and intents built inside anonymous
     * classes.
     */
    private HuijiaCardBuyActivity mActivity;

    private static final String pageName = "huijia_card_buy";

    private PreloadDialog dialog;

    @ViewInject(R.id.hjc_radio_group)
    private RadioGroup hjcRadioGroup;

    @ViewInject(R.id.hjc_buy_t1)
    private RadioButton hjcRadio1;

    @ViewInject(R.id.hjc_buy_t2)
    private RadioButton hjcRadio2;

    @ViewInject(R.id.hjc_buy_price)
    private TextView hjcShowPrice;

    @ViewInject(R.id.huijia_card_st)
    private TextView hjcST;

    @ViewInject(R.id.huijia_card_sp)
    private TextView hjcSP;

    @ViewInject(R.id.huijia_card_yt)
    private TextView hjcYT;

    @ViewInject(R.id.huijia_card_yp)
    private TextView hjcYP;

    @ViewInject(R.id.hjc_choose_price)
    private TextView hjcChoosePrice;

    @ViewInject(R.id.hjc_choose_type)
    private TextView hjcChooseType;

    private List<HuiJiaCardType> cardTypes;

    /**
     * Index into cardTypes of the selected type, 0 for the first radio button and 1 for the
     * second; setPrice and gotoBuy both read it.
     */
    private int nowChecked = 0;

    /**
     * Result code passed to setResult on every close. It starts at -1, the platform's
     * Activity.RESULT_OK, and is overwritten after login or a successful payment.
     */
    int resultBack = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huijia_activity_buy);
        ViewUtils.inject(this);
        mActivity = this;
        dialog = new PreloadDialog(mActivity, true);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds both listeners here so the buy listener is ready in a field before any click can
     * reach gotoBuy; only the card-type request is sent now.
     */
    private void init() {
        dialog = new PreloadDialog(mActivity, true);
        dialog.show();
        hjCBuyListener = new BaseVollyListener(mActivity) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity, "请求出错, " + err);
                dialog.dismiss();
            }

            @Override
            public void onResponse(String result) {
                // A null parse result is treated as a failed request; the loading dialog is
                // dismissed on every branch.
                FFResponse<String> response = JSONUtils.toObject(result,
                    new TypeReference<FFResponse<String>>() {
                    });
                if (response != null) {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mContext, "购买失败：" + response.error);
                    } else {
                        orderSN = response.data;
                        if (orderSN != null) {
                            todoPay(orderSN);
                        } else {
                            ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mContext, "不能生成订单");
                        }

                    }
                } else {
                    ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity, "请求出错");
                }
                dialog.dismiss();
            }
        };

        // Unlike the buy listener, any failure to load card types closes the page, because the
        // page cannot work without them.
        BaseVollyListener hjCardListener = new BaseVollyListener(mActivity) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity, "请求出错, " + err);
                closeActivity();
                dialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                FFResponse<List<HuiJiaCardType>> response = JSONUtils.toObject(s,
                    new TypeReference<FFResponse<List<HuiJiaCardType>>>() {
                    });
                if (response != null) {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity,
                            "获得惠家卡类型出错：, " + response.error);
                        closeActivity();
                    } else {
                        cardTypes = response.data;
                        // At least two entries are required because changePage reads indexes 0 and
                        // 1; a list of zero or one closes the page, and entries past the second
                        // are never shown.
                        if (cardTypes != null && cardTypes.size() > 1) {
                            changePage();
                        } else {
                            ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity, "没有惠家卡类型信息");
                            closeActivity();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mActivity, "请求出错");
                    closeActivity();
                }
                dialog.dismiss();
            }
        };

        HuijiaCardService.getCardAllType(hjCardListener);
    }

    String orderSN;

    /**
     * The local PaySelDialog shadows the field named dialog, so the loading dialog is unaffected
     * here.
     */
    private void todoPay(final String orderSN) {

        // The selected type is captured now, so changing the radio while the pay dialog is open
        // does not change what is paid for.
        final HuiJiaCardType cardNow = cardTypes.get(nowChecked);

        final PaySelDialog dialog = new PaySelDialog(this);
        dialog.reShow(new OnPayTypeSelect() {
            @Override
            public void select(int type) {
                String body = HjUtils.getPayBody(cardNow.getTypeName(), 1);
                // Only pay type 1 starts a payment; any other choice returns without action.
                if (type == 1) {
                    AlipayUtils.pay(orderSN, "惠家商城自营", body, cardNow.cardPrice, getPayCallBack());
                }
            }
        });
    }

    private PayCallBack aliCallBack;

    /**
     * Created lazily and cached, so every payment on this page reports to the same callback
     * instance.
     */
    private PayCallBack getPayCallBack() {
        if (aliCallBack == null) {
            aliCallBack = new PayCallBack(this) {
                @Override
                public void onPaySuccess() {
                    ToastUtils.showShortToast(HuijiaCardBuyActivity.this.mContext, "支付成功");
                    // The success code replaces any earlier value, including the one set after
                    // login, before the page closes.
                    resultBack = 16392;
                    closeActivity();
                }
            };
        }
        return aliCallBack;
    }

    /**
     * Fills both type labels and prices, names the two radio buttons after the types, shows the
     * current selection, and only then installs the change listener.
     */
    private void changePage() {
        HuiJiaCardType hjcT1 = cardTypes.get(0);
        HuiJiaCardType hjcT2 = cardTypes.get(1);
        hjcST.setText(hjcT1.getTypeName() + "：");
        FFViewUtils.setPrice(hjcSP, NumberUtils.toDouble(hjcT1.getCardPrice()));
        hjcYT.setText(hjcT2.getTypeName() + "：");
        FFViewUtils.setPrice(hjcYP, NumberUtils.toDouble(hjcT2.getCardPrice()));

        hjcRadio1.setText(hjcT1.getTypeName());
        hjcRadio2.setText(hjcT2.getTypeName());

        setPrice(nowChecked);

        hjcRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button id to an index. An unknown id leaves nowChecked as it
                // was but still refreshes the display. For example, checking the second button
                // sets nowChecked to 1, and setPrice(1) shows cardTypes.get(1).
                switch (checkedId) {
                    case R.id.hjc_buy_t1:
                        nowChecked = 0;
                        break;
                    case R.id.hjc_buy_t2:
                        nowChecked = 1;
                        break;

                    default:
                        break;
                }
                setPrice(nowChecked);
            }
        });
    }

    /**
     * Writes the chosen type's price into both price views and its name into the type view; the
     * parameter shadows the field of the same name.
     */
    private void setPrice(int nowChecked) {
        HuiJiaCardType hjcChoose = cardTypes.get(nowChecked);

        FFViewUtils.setPrice(hjcShowPrice, NumberUtils.toDouble(hjcChoose.getCardPrice()));
        FFViewUtils.setPrice(hjcChoosePrice, NumberUtils.toDouble(hjcChoose.getCardPrice()));
        hjcChooseType.setText(hjcChoose.getTypeName());
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @OnClick({ R.id.my_huijia_card_back, R.id.right_button })
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.my_huijia_card_back:
                closeActivity();
                break;
            case R.id.right_button:
                // A userId above zero counts as logged in; otherwise login is started with request
                // code 12289.
                if (mContext.userId > 0) {
                    gotoBuy();
                } else {
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    startActivityForResult(intent, 12289);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Relies on cardTypes having been loaded with an entry at nowChecked; the server reply arrives
     * in hjCBuyListener.
     */
    private void gotoBuy() {
        showDialog();
        HuijiaCardService.buyCard(mContext.userId, cardTypes.get(nowChecked).getCardType(), hjCBuyListener);
    }

    BaseVollyListener hjCBuyListener;

    /**
     * Creates the loading dialog only if it is missing and shows it only if hidden, so repeated
     * taps do not stack dialogs.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new PreloadDialog(mActivity, true);

        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void closeActivity() {
        // The result must be set before finish so the caller receives it.
        setResult(resultBack);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches on resultCode only, not requestCode; 16386 records that result for the caller
        // and continues straight into the purchase.
        switch (resultCode) {
            case 16386:
                //登录成功，直接购买惠家卡
                resultBack = 16386;
                gotoBuy();
                break;

            default:
                break;
        }

    }
}
