/*
 * Shows one order fetched by id, laying out its status, address, goods and fees, and lets the user
 * pay, cancel or open logistics tracking. A single Volley listener handles every server reply, and
 * the reqType field, set just before each request, decides whether a reply is parsed as order
 * details (1) or as a cancel result (2). Loaded data is kept in orderInfo, which both the render
 * methods and the click handlers read. After an Alipay success, a successful cancel, or a return
 * from WeChat payment, the order is fetched again and the whole screen is redrawn.
 */
package com.ixvira.ffhj.ui.commodity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.alipay.AlipayUtils;
import com.ixvira.core.alipay.PayCallBack;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.DateUtil;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.logis.LogisticalActivity;
import com.ixvira.ffhj.model.Address;
import com.ixvira.ffhj.model.CheckOrderResponse;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.OrderModel;
import com.ixvira.ffhj.model.PayStatus;
import com.ixvira.ffhj.pay.OnPayTypeSelect;
import com.ixvira.ffhj.pay.PaySelDialog;
import com.ixvira.ffhj.service.OrderService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import org.codehaus.jackson.type.TypeReference;

public class OrderDetailActivity extends BaseActivity {
    @ViewInject(R.id.order_detail_cons)
    private TextView cons;
    @ViewInject(R.id.order_detail_phone)
    private TextView phone;
    @ViewInject(R.id.order_detail_address)
    private TextView address;
    @ViewInject(R.id.order_detail_goods_list)
    private LinearLayout goodsList;
    @ViewInject(R.id.order_detail_status)
    private TextView status;
    @ViewInject(R.id.order_detail_price_header)
    private TextView headerOrderPrice;
    @ViewInject(R.id.order_detail_post_fee_header)
    private TextView headerOrderPostFee;
    @ViewInject(R.id.order_detail_sn)
    private TextView orderSN;
    @ViewInject(R.id.order_detail_post_sn)
    private TextView postSN;
    @ViewInject(R.id.order_detail_time)
    private TextView createTime;
    @ViewInject(R.id.order_detail_total_count)
    private TextView totalCount;
    @ViewInject(R.id.order_detail_total_price)
    private TextView totalPay;
    @ViewInject(R.id.order_detail_post_fee)
    private TextView postFee;
    @ViewInject(R.id.order_detail_post_com)
    private TextView postCom;
    @ViewInject(R.id.order_detail_cancle)
    private Button cancleThis;
    @ViewInject(R.id.order_detail_pay)
    private Button payThis;
    @ViewInject(R.id.order_detail_bottom_oper)
    private View operationBottom;
    @ViewInject(R.id.order_detail_post_layout1)
    private View postLayout1;
    @ViewInject(R.id.order_detail_post_layout2)
    private View postLayout2;
    @ViewInject(R.id.check_log)
    private View checkLogis;
    @ViewInject(R.id.order_detail_pay_tips)
    private TextView payTips;

    /**
     * Rebuilt on every click by resetLogClick, then given a name by the handler and written once
     * the action succeeds.
     */
    private LogClickModel logClick;
    /**
     * Passed in the extras; supplies the refer and eventId copied into each click log.
     */
    private LogCacheModel logCache;

    /**
     * Stays -1 when the launching intent carried no ORDER_ID extra.
     */
    private long orderId;

    public final static String ORDER_ID = "order_id";

    private OrderModel orderInfo;

    private PreloadDialog preloadDialog;
    private BaseVollyListener listener;

    /**
     * Kind of the most recent request (1 = fetch detail, 2 = cancel). The shared listener reads it
     * when a reply arrives, so it must be set before the request is issued.
     */
    int reqType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        ViewUtils.inject(this);

        pageName = "order_detail";
        // mExtras is read without a null check, so the activity expects to be started with extras.
        orderId = mExtras.getLong(ORDER_ID, -1);
        logCache= (LogCacheModel) mExtras.get("key_refer_event_id");
        // init must run before getDetail because it creates the listener that getDetail passes to
        // the service.
        init();

        getDetail();
    }

    private PaySelDialog paySelDialog;
    /**
     * Set when WeChat payment is launched. Payment finishes outside this activity, so onResume
     * uses the flag to refresh the order once the user comes back.
     */
    private boolean isWechatPay;

    @Override
    protected void onResume() {
        super.onResume();
        if(isWechatPay) {
            // Cleared first so the refresh happens only on the first resume after a payment
            // attempt.
            isWechatPay = false;
            preloadDialog.dismiss();
            // Restores the default loading text that was replaced while the WeChat order was being
            // created.
            preloadDialog.setMessage("努力加载中...");
            getDetail();
        }
    }


    @OnClick({R.id.go_back,R.id.order_detail_pay,R.id.order_detail_cancle,R.id.check_log})
    public void onClick(View evt) {
        // Gives each click a fresh log model, so fields set by an earlier click never leak into
        // this one.
        resetLogClick();
        switch (evt.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.order_detail_pay:
                logClick.name="pay_order";
                // Created lazily and reused on later clicks.
                if(paySelDialog==null) paySelDialog = new PaySelDialog(this);
                paySelDialog.reShow(new OnPayTypeSelect(orderInfo) {
                    @Override
                    public void select(int type) {
                        // The same description built from the goods list is sent to both payment
                        // providers.
                        String orderDesc = HjUtils.getPayBody(orderInfo.goodsModels);
                         if(type==1){
                            AlipayUtils.pay(orderInfo.orderSN, "示例店铺自营", orderDesc, orderInfo.orderAmount.intValue(), new PayCallBack(OrderDetailActivity.this){
                                @Override
                                public void onPaySuccess() {
                                    // Success refetches the order so the new status replaces the
                                    // pay buttons, then logs the click.
                                    getDetail();
                                    QijiLogger.writeLog(logClick);
                                }
                            });
                        }else if(type==2){
                           // No callback comes back here for WeChat. The dialog stays up and the
                           // refresh happens in onResume.
                           preloadDialog.setMessage("正在创建微信支付信息");
                           preloadDialog.show();
                           isWechatPay = true;
                           WechatPayUtil.pay(orderInfo.orderSN, orderDesc, orderInfo.orderAmount, OrderDetailActivity.this);
                        }
                    }
                });
                break;
            case R.id.order_detail_cancle:
                logClick.name="cancle_order";
                AlertDialog.Builder alertDialog;
                // The Builder constructor that takes a theme exists only from API 11, so older
                // devices get the default style.
                if (Build.VERSION.SDK_INT >= 11) {
                    alertDialog = new AlertDialog.Builder(this, R.style.light_dialog);
                } else {
                    alertDialog = new AlertDialog.Builder(this);
                }
                alertDialog.setTitle("订单取消")
                        .setMessage("确定取消订单？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                preloadDialog.show();
                                // Switched to 2 before the request so the listener parses the
                                // reply as a cancel result. cancleOrder returns the API path,
                                // which is recorded on the click log.
                                reqType = 2;
                                logClick.apiPath=OrderService.cancleOrder(mContext.userId, orderInfo.id, listener);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                break;
            case R.id.check_log:
                goCheckLogis();
                break;
        }
    }

    private void init() {
        // Shown straight away so it covers the first detail load started by onCreate.
        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();

        listener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                // Any failed request, fetch or cancel, just hides the loading dialog after the
                // base handling.
                closeDialog();
            }

            @Override
            public void onResponse(String rtnStr) {
                if (reqType == 1) {
                    handleGetResponse(rtnStr);
                    // The dialog is closed only after the views have been refreshed.
                    closeDialog();
                } else if (reqType == 2) {
                    FFResponse<String> response = JSONUtils.toObject(rtnStr, new TypeReference<FFResponse<String>>() {
                    });
                    // A reply that cannot be parsed counts as a failure, the same as a status
                    // other than "success".
                    if (response == null || !"success".equals(response.status)) {
                        closeDialog();
                        ToastUtils.showShortToast(mContext, "操作失败");
                        return;
                    }
                    ToastUtils.showShortToast(mContext, "取消成功");
                    QijiLogger.writeLog(logClick);
                    // The dialog is left open: getDetail switches reqType back to 1, and the
                    // detail reply closes it.
                    getDetail();
                } else if (reqType == 3) {

                }
            }
        };
    }

    private void getDetail() {
        // Reset here so the reply is parsed as an order even after a cancel.
        reqType = 1;
        OrderService.getOrder(orderId, mContext.userId, listener);
    }

    /**
     * A parse failure (null) or an "error" status only shows a toast, leaving the previous
     * orderInfo and views as they were. Any other status is treated as data.
     */
    private void handleGetResponse(String rtnStr) {
        FFResponse<OrderModel> response = JSONUtils.toObject(rtnStr, new TypeReference<FFResponse<OrderModel>>() {
        });

        if (response == null) {
            ToastUtils.showShortToast(mContext, "请求失败");
            return;
        }

        if ("error".equals(response.status)) {
            ToastUtils.showShortToast(mContext, "请求失败，" + response.error);
            return;
        }

        orderInfo = response.data;

        resetOrderInfos();
    }

    /**
     * Sets visibility per state. Each branch touches only some views, so views it skips keep
     * whatever an earlier render gave them; CANCEL, for example, never changes checkLogis. payed
     * starts at the full order amount, and a branch may replace it.
     */
    private void resetOrderInfos() {
        String statusStr;
        String payTips = "实付款：";
        double payed = NumberUtils.toDouble(orderInfo.orderAmount);
        // The header always shows the full amount, even when the total below is zeroed. The double
        // is formatted directly, so 25 shows as "¥25.0".
        headerOrderPrice.setText(String.format("订单金额：%s%s", "¥", payed));

        switch (orderInfo.userOrderComState) {
            case WAITINGFORPAY:
                statusStr = "待付款";
                payTips = "应付款：";
                operationBottom.setVisibility(View.VISIBLE);
                checkLogis.setVisibility(View.GONE);
                postLayout1.setVisibility(View.GONE);
                postLayout2.setVisibility(View.GONE);
                break;
            case SHIPPED:
                statusStr = "卖家已发货";
                payThis.setVisibility(View.GONE);
                cancleThis.setVisibility(View.GONE);
                checkLogis.setVisibility(View.VISIBLE);
                postLayout1.setVisibility(View.VISIBLE);
                postLayout2.setVisibility(View.VISIBLE);

                break;
            case DONE:
                statusStr = "交易成功";
                payThis.setVisibility(View.GONE);
                cancleThis.setVisibility(View.GONE);
                checkLogis.setVisibility(View.VISIBLE);
                postLayout1.setVisibility(View.VISIBLE);
                postLayout2.setVisibility(View.VISIBLE);
                break;
            case CANCEL:
                // A refunded cancel keeps the paid amount in the total. An unpaid cancel sets it
                // to 0, so an order of 25 shows a total of 0 while the header still shows 25.0.
                if(orderInfo.payStatus== PayStatus.REFUND){
                    statusStr = "退款成功，交易取消";
                }else{
                    statusStr = "交易取消";
                    payed = 0d;
                }

                postLayout1.setVisibility(View.GONE);
                postLayout2.setVisibility(View.GONE);
                operationBottom.setVisibility(View.GONE);
                break;
            case RETURNED:
                statusStr = "交易取消";
                payed = NumberUtils.toDouble(orderInfo.orderAmount);
                operationBottom.setVisibility(View.GONE);
                postLayout1.setVisibility(View.GONE);
                postLayout2.setVisibility(View.GONE);
                break;
            case REFUNDING:
                statusStr = "退款处理中...";
                payed = NumberUtils.toDouble(orderInfo.orderAmount);
                operationBottom.setVisibility(View.GONE);
                postLayout1.setVisibility(View.GONE);
                postLayout2.setVisibility(View.GONE);
                break;
            default:
                // Any state without its own case (for example, paid but not yet shipped) shows
                // only the cancel button.
                statusStr = "等待卖家发货";
                operationBottom.setVisibility(View.VISIBLE);
                checkLogis.setVisibility(View.GONE);
                payThis.setVisibility(View.GONE);
                cancleThis.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cancleThis.getLayoutParams();
                // The pay button is hidden in this state, so the cancel button is pinned to the
                // parent's right edge to take its place.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                cancleThis.setLayoutParams(params);
                postLayout1.setVisibility(View.GONE);
                postLayout2.setVisibility(View.GONE);
                break;
        }
        status.setText(statusStr);
        this.payTips.setText(payTips);
        orderSN.setText(orderInfo.orderSN);
        createTime.setText(DateUtil.getDateTime(orderInfo.createDate));
        FFViewUtils.setPrice(totalPay, payed);


        initAddress();
        initGoodsInfo();

        // Tracking number and carrier overwrite the labels only when present; otherwise the text
        // from the layout stays.
        if (!TextUtils.isEmpty(orderInfo.postId)) postSN.setText(orderInfo.postId);
        if (!TextUtils.isEmpty(orderInfo.postComTxt)) postCom.setText(orderInfo.postComTxt);

    }

    /**
     * Passes the carrier text and tracking id under the keys "post_com" and "post_id", then logs
     * the click after the screen is started.
     */
    public void goCheckLogis() {
        Intent intent = new Intent(this, LogisticalActivity.class);
        intent.putExtra("post_com", orderInfo.postComTxt);
        intent.putExtra("post_id", orderInfo.postId);
        logClick.name="check_logistics_status";
        startActivity(intent);
        QijiLogger.writeLog(logClick);
    }

    private void initGoodsInfo() {
        // Cleared first so each refresh after paying or cancelling does not add duplicate rows.
        goodsList.removeAllViews();
        View v;

        int total = 0;

        for (OrderGoodsModel goods : orderInfo.goodsModels) {
            // Inflated with attachToRoot false so the row gets goodsList's layout params, then
            // added by hand below.
            v = mLayoutInflater.inflate(R.layout.order_detail_item, goodsList, false);

            ImageView im = (ImageView) v.findViewById(R.id.order_detail_item_pic);
            TextView title = (TextView) v.findViewById(R.id.order_detail_item_title);
            TextView spec = (TextView) v.findViewById(R.id.order_detail_item_spec);
            TextView attr = (TextView) v.findViewById(R.id.order_detail_item_attr);
            TextView price = (TextView) v.findViewById(R.id.order_detail_item_price);
            TextView count = (TextView) v.findViewById(R.id.order_detail_item_count);
            v.findViewById(R.id.order_detail_item_reback);

            ImageLoaderUtil.displayImage(goods.picUrl, im, R.mipmap.im_load_80_80);
            title.setText(goods.goodsName);
            spec.setText(goods.goodsSpecs);
            attr.setText(goods.goodsAttr);
            FFViewUtils.setPrice(price, goods.goodsPrice);
            count.setText("x" + goods.goodsNumber);

            // Counts units, not rows: items with quantities 2 and 3 give "共5件商品".
            total += goods.goodsNumber;
            goodsList.addView(v);
        }

        totalCount.setText(String.format("共%s件商品", total));

        StringBuilder postText = new StringBuilder("运费：");

        // The three postage modes fill both the fee row and the header. Any other postState leaves
        // postFee unchanged and the header reads just "运费：".
        switch (orderInfo.postState) {
            case CheckOrderResponse.POST_STATUS_PAY:
                String postf = NumberUtils.toDouble(orderInfo.shippingfee) + "元";
                postFee.setText(postf);
                postText.append(postf);
                break;
            case CheckOrderResponse.POST_STATUS_FREE:
                postFee.setText(R.string.post_fee_free);
                postText.append(getString(R.string.post_fee_free));
                break;
            case CheckOrderResponse.POST_STATUS_FIRST:
                postFee.setText("首单免邮费");
                postText.append("首单免邮费");
                break;
            default:
                break;
        }

        // The service fee is shown only when positive, after a full-width space.
        if(orderInfo.extFee>0){
            postText.append("　服务费：").append(NumberUtils.formatPrice(orderInfo.extFee));
        }

        headerOrderPostFee.setText(postText.toString());
    }

    private void initAddress() {
        // This local variable hides the address TextView field, hence this.address below.
        Address address = orderInfo.address;
        cons.setText("收货人：" + address.consignee);
        phone.setText("电话：" + address.mobile);
        this.address.setText("地址：" + HjUtils.getAddress(address));
    }

    private void closeDialog() {
        // Checking isShowing makes repeated close calls from both listener branches harmless.
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }
    }

    /**
     * name and apiPath are left for the caller; data carries the order id and clickType is always
     * "button".
     */
    public void resetLogClick(){
        logClick=new LogClickModel();
        logClick.refer=logCache.refer;
        logClick.eventId=logCache.eventId;
        logClick.data=orderId;
        logClick.clickType="button";
    }
}
