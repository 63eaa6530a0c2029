/*
 * Shows the names and prices of the first two card types fetched from the server and sends the
 * user on to the buy page or the trial page. When started with the extra "hasCard" set to true, it
 * hides the left button and relabels the right one "我要延期". Each button starts the next activity
 * with FLAG_ACTIVITY_FORWARD_RESULT and then finishes, so a result set by the next page goes to
 * whoever started this one for a result. A failure to load types only shows a toast and leaves the
 * page open.
 */
package com.ixvira.ffhj.ui.huijiacard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.HuiJiaCardType;
import com.ixvira.ffhj.service.HuijiaCardService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class HuijiaCardIntroActivity extends BaseActivity {
    private HuijiaCardIntroActivity mActivity;

    private static final String pageName = "huijia_card_intro";

    private PreloadDialog dialog;

    @ViewInject(R.id.huijia_card_st)
    private TextView hjcST;

    @ViewInject(R.id.huijia_card_sp)
    private TextView hjcSP;

    @ViewInject(R.id.huijia_card_yt)
    private TextView hjcYT;

    @ViewInject(R.id.huijia_card_yp)
    private TextView hjcYP;

    /**
     * Read once from the launching intent in init and defaults to false; it only changes which
     * buttons are visible.
     */
    boolean hasCard;

    private List<HuiJiaCardType> cardTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huijia_activity_intro);
        ViewUtils.inject(this);
        mActivity = this;
        dialog = new PreloadDialog(mActivity, true);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void init() {
        hasCard = getIntent().getBooleanExtra("hasCard", false);
        if (hasCard) {
            findViewById(R.id.left_button).setVisibility(View.GONE);
            View rightBtn = findViewById(R.id.right_button);
            ((Button) rightBtn).setText("我要延期");
        }
        dialog = new PreloadDialog(mActivity, true);
        dialog.show();

        BaseVollyListener hjCardListener = new BaseVollyListener(mActivity) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                ToastUtils.showShortToast(HuijiaCardIntroActivity.this.mActivity, "请求出错, " + err);
                dialog.dismiss();
            }

            @Override
            public void onResponse(String s) {
                FFResponse<List<HuiJiaCardType>> response = JSONUtils.toObject(s,
                    new TypeReference<FFResponse<List<HuiJiaCardType>>>() {
                    });
                if (response != null) {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(HuijiaCardIntroActivity.this.mActivity,
                            "获得惠家卡类型出错：, " + response.error);
                    } else {
                        cardTypes = response.data;
                        // At least two types are needed because changePage reads indexes 0 and 1;
                        // extra entries are ignored.
                        if (cardTypes != null && cardTypes.size() > 1) {
                            changePage();
                        } else {
                            ToastUtils.showShortToast(HuijiaCardIntroActivity.this.mActivity, "没有惠家卡信息");
                        }
                    }
                } else {
                    ToastUtils.showShortToast(HuijiaCardIntroActivity.this.mActivity, "请求出错");
                }
                // Dismissed after every parsed or unparsed reply; the error callback dismisses it
                // separately.
                dialog.dismiss();
            }
        };

        HuijiaCardService.getCardAllType(hjCardListener);
    }

    private void changePage() {
        HuiJiaCardType hjcT1 = cardTypes.get(0);
        HuiJiaCardType hjcT2 = cardTypes.get(1);
        hjcST.setText(hjcT1.getTypeName() + "：");
        FFViewUtils.setPrice(hjcSP, NumberUtils.toDouble(hjcT1.getCardPrice()));
        hjcYT.setText(hjcT2.getTypeName() + "：");
        FFViewUtils.setPrice(hjcYP, NumberUtils.toDouble(hjcT2.getCardPrice()));
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @OnClick({ R.id.my_huijia_card_back, R.id.right_button, R.id.left_button })
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.my_huijia_card_back:
                closeActivity();
                break;
            case R.id.right_button:
                Intent intent2 = new Intent(mActivity, HuijiaCardBuyActivity.class);
                // Forwarding the result lets the buy page's setResult reach the activity that
                // opened this page; this page finishes right after.
                intent2.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent2);
                closeActivity();
                break;
            case R.id.left_button:
                Intent intent = new Intent(mActivity, HuijiaTryCardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                closeActivity();
                break;

            default:
                break;
        }
    }

    /**
     * Sets no result, unlike the buy page's closeActivity; any result comes from the forwarded
     * next page.
     */
    private void closeActivity() {
        finish();
    }
}
