/*
 * Shows the signed-in user's orders as a paged list, with a radio-button filter by order state,
 * and lets the user pay for or cancel an order from its row. getOrder is the only way requests for
 * list pages start. The fields loading, reload, page and totalPage make sure only one request runs
 * at a time. One shared Volley listener, orderListener, handles both list pages and cancel
 * results, and isReqOrderList tells it which kind of reply has arrived. Each successful action, a
 * row tap, a returned result or a finished WeChat payment leads back to getOrder(true), which
 * reloads from page 1. Page views and clicks are logged, and each click log refers to the first
 * page-view log, which is kept in logCache.
 */
package com.ixvira.ffhj.ui.commodity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.alipay.AlipayUtils;
import com.ixvira.core.alipay.PayCallBack;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.wechat.WechatPayUtil;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.OrderComState;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.OrderModel;
import com.ixvira.ffhj.model.PageResponse;
import com.ixvira.ffhj.model.PayStatus;
import com.ixvira.ffhj.pay.OnPayTypeSelect;
import com.ixvira.ffhj.pay.PaySelDialog;
import com.ixvira.ffhj.service.OrderService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class OrderListActivity extends BaseActivity {
    /**
     * Used as the intent extra key for the starting filter state, and also as the filter name in
     * the page-view log.
     */
    public static final String KEY_ORDER_STATUS = "order_status";
    private ListView orderList;
    @ViewInject(R.id.move_right)
    private View moveRightView;
    @ViewInject(R.id.order_list)
    private PullToRefreshListView refreshListView;
    /**
     * One listener serves two request kinds: order-list pages and cancel-order calls.
     * isReqOrderList tells onResponse and onErrorResponse which kind a reply belongs to.
     */
    private BaseVollyListener orderListener;
    private OrderAdapter adapter;//订单信息适配器
    private PreloadDialog preloadDialog;

    //翻页参数
    private int page = 1;
    /**
     * Stays 0 until the first list reply arrives. While it is 0, getOrder's end-of-pages check
     * never stops paging, and onScroll never asks for more pages.
     */
    private int totalPage;
    /**
     * Page size sent with every list request.
     */
    private int size = 20;
    private boolean loading;//记录是否正在加载订单
    private boolean reload;//加载中又要求刷新（切换状态、下拉），应答到来后重新加载

    @ViewInject(R.id.order_status_filter)
    private RadioGroup typeRadio;
    @ViewInject(R.id.no_order_tips)
    private View notOrders;

    private LogPvModel logPvModel;
    private LogClickModel logClick;
    private LogCacheModel logCache;
    private OrderComState preStatus;//记录从启动参数中获取的状态，便于resetCheckId
    /**
     * Filter currently sent to the server; null means all states.
     */
    private OrderComState currStatus;

    /**
     * Set when a WeChat payment starts. The result is not delivered through a callback here, so
     * onResume uses this flag to close the progress dialog and reload once the user comes back.
     */
    private boolean isWechatPay;
    /**
     * Created lazily by getPayCallBack and reused for every Alipay payment.
     */
    private PayCallBack aliCallBack;
    private PaySelDialog paySelect;
    /**
     * True while a list request is pending and false while a cancel request is pending. getOrder
     * sets it back to true before each list request.
     */
    private boolean isReqOrderList = true;

    @ViewInject(R.id.filter_scroll)
    private HorizontalScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_order_activity);
        if (mExtras != null) {
            // The starting filter is kept in preStatus so resetCheckId can select the matching
            // radio button. It is copied to currStatus so the first request uses it.
            preStatus = (OrderComState) mExtras.get(KEY_ORDER_STATUS);
            currStatus = preStatus;
        }
        // Shown until the first list reply or error arrives. The same dialog is reused later for
        // cancels, filter switches and payments.
        preloadDialog = new PreloadDialog(this, false);
        preloadDialog.show();
        // Injection fills refreshListView, typeRadio and the other annotated views, so it must run
        // before the next line reads refreshListView.
        ViewUtils.inject(this);
        pageName = "order";
        orderList = refreshListView.getRefreshableView();

        // The radio button is checked before init attaches the checked-change listener, so
        // selecting it here does not start a request; only the getOrder call below loads data.
        if (currStatus != null)
            resetCheckId();
        init();//初始化监听器和适配器
        getOrder(true);//获取订单列表
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shipped, done and cancelled are the filter buttons at the right end of the horizontal
        // bar, so the bar is scrolled right whenever the screen becomes visible with one of them
        // active.
        if (currStatus != null && (currStatus.equals(OrderComState.SHIPPED) || currStatus.equals(OrderComState.DONE) || currStatus.equals(OrderComState.CANCEL))) {
            moveScrollView(true);
        }
    }

    /**
     * Maps preStatus to its radio button. Any state without its own button, or a null preStatus
     * check, falls back to the "all" button.
     */
    private void resetCheckId() {
        if (preStatus != null) {
            int checkId = R.id.order_status_all;
            if (OrderComState.WAITINGFORPAY.equals(preStatus)) {
                checkId = R.id.order_status_unpay;
            } else if (OrderComState.PAYED.equals(preStatus)) {
                checkId = R.id.order_status_unshipped;
            } else if (OrderComState.SHIPPED.equals(preStatus)) {
                checkId = R.id.order_status_shipped;
            } else if (OrderComState.CANCEL.equals(preStatus)) {
                checkId = R.id.order_status_cancle;
            } else if (OrderComState.DONE.equals(preStatus)) {
                checkId = R.id.order_status_done;
            }
            typeRadio.check(checkId);
        }
    }


    /**
     * The visibility of the move-right arrow doubles as the bar's position flag: visible means
     * scrolled left, GONE means scrolled right. For example, a second call with true while the
     * arrow is already GONE does nothing, so the bar is not scrolled again.
     */
    private void moveScrollView(boolean isRight) {
        if (isRight) {
            if (moveRightView.getVisibility() != View.GONE) {
                scroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                moveRightView.setVisibility(View.GONE);
            }
        } else {
            if (moveRightView.getVisibility() != View.VISIBLE) {
                scroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                moveRightView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user returns from the WeChat payment screen. It closes the "creating
        // WeChat payment" dialog, puts back the default message and reloads from page 1.
        if (isWechatPay) {
            preloadDialog.dismiss();
            preloadDialog.setMessage("努力加载中...");
            isWechatPay = false;
            getOrder(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen is started with request code 1. Request and result codes are not
        // checked, so any returned result reloads the list from page 1 with the dialog shown.
        super.onActivityResult(requestCode, resultCode, data);
        preloadDialog.show();
        getOrder(true);
    }

    public void initListener() {
        orderListener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                if (preloadDialog.isShowing())
                    preloadDialog.dismiss();
                if (refreshListView.isRefreshing()) {
                    refreshListView.onRefreshComplete();
                }
                loading = false;
                // A failed next-page request undoes getOrder's page++ so the next scroll asks for
                // the same page again. A failed first page shows the empty tip. A failed cancel
                // only clears loading.
                if (isReqOrderList && page > 1)
                    page--;
                else if (isReqOrderList)
                    showNoTips(true);
            }

            @Override
            public void onResponse(String body) {
                // A refresh was asked for while this request was running, so this reply is
                // discarded and page 1 is fetched. loading has to be cleared first, or getOrder
                // would only set reload again and return. The progress dialog stays up until that
                // new reply arrives.
                if (isReqOrderList && reload) {
                    loading = false;
                    getOrder(true);
                } else if (isReqOrderList) {
                    PageResponse<OrderModel> response = JSONUtils.toObject(body, new TypeReference<PageResponse<OrderModel>>() {
                    });
                    if (response == null) {
                        ToastUtils.showShortToast(mContext, "请求出错，请稍后尝试");
                        showNoTips(true);
                    } else {
                        // Page 1 replaces the adapter contents; later pages are appended.
                        adapter.addData(response.result, page == 1);
                        totalPage = response.totalPage;
                    }
                    if (preloadDialog.isShowing())
                        preloadDialog.dismiss();
                    if (refreshListView.isRefreshing())
                        refreshListView.onRefreshComplete();
                    // Only the first list reply writes the page-view log. Its refer and event id
                    // are kept, and every later click log points at them.
                    if (logCache == null) {
                        logCache = new LogCacheModel();
                        logCache.refer = QijiLogger.writeLog(logPvModel);
                        logCache.eventId = logPvModel.eventId;
                    }
                    loading = false;
                } else {
                    // Reply to a cancel request.
                    loading = false;
                    FFResponse<String> response = JSONUtils.toObject(body, new TypeReference<FFResponse<String>>() {
                    });
                    if (response != null && "success".equals(response.status)) {
                        ToastUtils.showShortToast(mContext, "操作成功");
                        QijiLogger.writeLog(logClick);
                        // After a successful cancel the dialog stays up; the list reply that
                        // follows closes it.
                        getOrder(true);
                    } else {
                        if (preloadDialog.isShowing())
                            preloadDialog.dismiss();
                        ToastUtils.showShortToast(mContext, "操作失败");
                    }
                }
            }
        };
        payOrCancleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags set in resetStatus: item_click_type holds a Boolean, true for pay.
                // item_click_data holds the OrderModel for pay and the order id (a Long) for
                // cancel.
                final boolean isPay = (Boolean) v.getTag(R.id.item_click_type);
                // A new click model is made per click so fields from an earlier click, such as
                // data or name, do not carry over.
                resetLogClick();
                logClick.eventId = logCache.eventId;
                logClick.refer = logCache.refer;
                logClick.clickType = "item_button";
                if (isPay) {
                    logClick.name = "pay_order";
                    final OrderModel orderModel = (OrderModel) v.getTag(R.id.item_click_data);
                    logClick.data = orderModel.id;
                    if (paySelect == null) {
                        paySelect = new PaySelDialog(OrderListActivity.this);
                    }
                    // The pay-type dialog is built once and reused. The order is handed to
                    // OnPayTypeSelect and read back inside select as orderInfo.
                    paySelect.reShow(new OnPayTypeSelect(orderModel) {
                        @Override
                        public void select(int type) {
                            String orderDesc = HjUtils.getPayBody(orderInfo.goodsModels);
                            // Type 1 pays through Alipay, and getPayCallBack reloads the list on
                            // success. Type 2 pays through WeChat, and onResume handles the
                            // return.
                            if (type == 1) {
                                AlipayUtils.pay(orderInfo.orderSN, "惠家商城自营", orderDesc, orderInfo.orderAmount.intValue(), getPayCallBack());
                            } else if (type == 2) {
                                preloadDialog.setMessage("正在创建微信支付信息");
                                preloadDialog.show();
                                // Tells onResume that a WeChat payment is under way.
                                isWechatPay = true;
                                WechatPayUtil.pay(orderInfo.orderSN, orderDesc, orderInfo.orderAmount, OrderListActivity.this);
                            }
                        }
                    });
                } else {
                    final long orderId = (Long) v.getTag(R.id.item_click_data);
                    logClick.data = orderId;
                    logClick.name = "cancel_order";
                    AlertDialog.Builder alertDialog = null;
                    // The AlertDialog.Builder constructor that takes a theme exists only from API
                    // 11, so older devices get the default theme.
                    if (Build.VERSION.SDK_INT >= 11) {
                        alertDialog = new AlertDialog.Builder(OrderListActivity.this, R.style.light_dialog);
                    } else {
                        alertDialog = new AlertDialog.Builder(OrderListActivity.this);
                    }
                    alertDialog.setTitle("订单取消")
                            .setMessage("确定取消订单？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    preloadDialog.show();
                                    // Marks the pending request as a cancel so the shared listener
                                    // goes to its non-list branch. loading makes scroll, pull-down
                                    // and filter requests wait, and they are recorded in reload.
                                    isReqOrderList = false;
                                    loading = true;
                                    OrderService.cancleOrder(mContext.userId, orderId, orderListener);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }
            }
        };
        showMoreListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the OrderModel set in resetInfos. Adding its id to showAllIds makes
                // the next bind show every item of that order, and invalidateViews re-binds the
                // rows on screen.
                OrderModel data = (OrderModel) v.getTag();
                adapter.showAllIds.add(data.id);
                orderList.invalidateViews();
            }
        };
    }

    private void resetLogClick() {
        logClick = new LogClickModel();
        logClick.pageName = pageName;
    }

    /**
     * Switches between the empty-list tip and the list. Both the pull-to-refresh wrapper and its
     * inner ListView are toggled.
     */
    private void showNoTips(boolean isShow) {
        if (isShow) {
            notOrders.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
            orderList.setVisibility(View.GONE);
        } else {
            notOrders.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            orderList.setVisibility(View.VISIBLE);
        }
    }

    public void init() {
        // The listeners must exist before the adapter binds any rows, because rows attach
        // payOrCancleListener and showMoreListener.
        initListener();
        adapter = new OrderAdapter();
        orderList.setAdapter(adapter);
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter rather than the field, so the row
                // position is looked up in whatever adapter the list view actually holds.
                OrderModel orderModel = (OrderModel) parent.getAdapter().getItem(position);
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("order_id", orderModel.id);
                intent.putExtra("key_refer_event_id", logCache);
                resetLogClick();
                logClick.refer = logCache.refer;
                logClick.eventId = logCache.eventId;
                logClick.name = "order_item";
                logClick.clickType = "item";
                logClick.data = orderModel.id;
                QijiLogger.writeLog(logClick);
                // Request code 1; onActivityResult reloads the list when the detail screen
                // returns.
                startActivityForResult(intent, 1);
            }
        });
        orderList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is within two rows of the end. For
                // example, 20 rows in total, first visible row 15 and 5 visible: 20 − 15 = 5,
                // which is ≤ 5 + 2, so a request starts. getOrder drops repeats while loading and
                // stops past totalPage.
                if (totalPage > 1 && (totalItemCount - firstVisibleItem) <= (visibleItemCount + 2)) {
                    getOrder(false);
                }
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getOrder(true);
            }
        });
        typeRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The first three filters sit at the left of the bar and the last three at the
                // right, so the bar is scrolled toward the chosen button.
                switch (checkedId) {
                    case R.id.order_status_all:
                        currStatus = null;
                        moveScrollView(false);
                        break;
                    case R.id.order_status_unpay:
                        currStatus = OrderComState.WAITINGFORPAY;
                        moveScrollView(false);
                        break;
                    case R.id.order_status_unshipped:
                        currStatus = OrderComState.PAYED;
                        moveScrollView(false);
                        break;
                    case R.id.order_status_shipped:
                        currStatus = OrderComState.SHIPPED;
                        moveScrollView(true);
                        break;
                    case R.id.order_status_done:
                        moveScrollView(true);
                        currStatus = OrderComState.DONE;
                        break;
                    case R.id.order_status_cancle:
                        currStatus = OrderComState.CANCEL;
                        moveScrollView(true);
                        break;
                    default:
                        currStatus = null;
                }
                // The filter change always restarts from page 1. If a request is still pending,
                // getOrder only sets reload, and that reply then triggers the new fetch.
                preloadDialog.show();
                getOrder(true);
            }
        });
    }

    /**
     * One Alipay callback is reused. On success it writes the pay click prepared in
     * payOrCancleListener and reloads the list.
     */
    private PayCallBack getPayCallBack() {
        if (aliCallBack == null) {
            aliCallBack = new PayCallBack(this) {
                @Override
                public void onPaySuccess() {
                    ToastUtils.showShortToast(mContext, "支付成功");
                    QijiLogger.writeLog(logClick);
                    getOrder(true);
                }
            };
        }
        return aliCallBack;
    }

    class OrderAdapter extends BaseAdapter {
        private ArrayList<OrderModel> datas = new ArrayList<>();
        /**
         * Ids of orders whose full item list the user has expanded. It is cleared on every page-1
         * load.
         */
        private HashSet<Long> showAllIds = new HashSet<>();

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public OrderModel getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The order id is used as the row id.
            return datas.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderHolder holder;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view. Its holder is kept in
                // the view tag and rebound for each position.
                convertView = mLayoutInflater.inflate(R.layout.mine_order_item, parent, false);
                holder = new OrderHolder();
                holder.setViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (OrderHolder) convertView.getTag();
            }
            holder.resetInfos(datas.get(position), position);
            return convertView;
        }

        public void addData(List<OrderModel> result, boolean isRefresh) {
            if (isRefresh) {
                datas.clear();
                showAllIds.clear();
                // An empty or missing first page clears the data, shows the empty tip and returns
                // without notifying the list.
                if (result == null || result.size() == 0) {
                    showNoTips(true);
                    return;
                } else {
                    showNoTips(false);
                }
            }

            datas.addAll(result);
            notifyDataSetChanged();
        }
    }

    class OrderHolder {
        TextView orderStatus;
        LinearLayout itemLayout;
        TextView totalCount, totalPay, payTips;
        View pay, cancle, showMoreLayout, operView;
        TextView showMoreText;

        public void setViews(View view) {
            orderStatus = (TextView) view.findViewById(R.id.order_status_text);
            itemLayout = (LinearLayout) view.findViewById(R.id.order_com_list);
            pay = view.findViewById(R.id.pay_this);
            cancle = view.findViewById(R.id.cancle_order);
            totalCount = (TextView) view.findViewById(R.id.mine_order_total_count);
            totalPay = (TextView) view.findViewById(R.id.mine_order_total_price);
            payTips = (TextView) view.findViewById(R.id.pay_tips);
            showMoreLayout = view.findViewById(R.id.show_more_layout);
            showMoreText = (TextView) view.findViewById(R.id.show_more_text);
            operView = view.findViewById(R.id.order_list_oper);
        }

        public void resetInfos(OrderModel data, int position) {
            // Orders with more than two items show only the first two until expanded. For example,
            // 5 items show 2 rows and the text "show the remaining 3".
            int len = data.goodsModels.size();
            if (len > 2 && !adapter.showAllIds.contains(data.id)) {
                showMoreLayout.setVisibility(View.VISIBLE);
                showMoreLayout.setTag(data);
                showMoreText.setText(String.format("显示其余%s种商品", len - 2));
                showMoreLayout.setOnClickListener(showMoreListener);
                len = 2;
            } else {
                showMoreLayout.setVisibility(View.GONE);
            }
            // Item rows are rebuilt on every bind because the holder's views are reused for other
            // orders.
            itemLayout.removeAllViews();
            int totalCount = 0;
            for (int i = 0; i < len; i++) {
                OrderGoodsModel goods = data.goodsModels.get(i);
                addOrderGoodsItem(goods, itemLayout);
                totalCount += goods.goodsNumber;
            }
            // Items hidden behind "show more" still count toward the total. For example,
            // quantities 1, 2 and 3 with only the first two shown still give a total of 6.
            for (int i = len; i < data.goodsModels.size(); i++) {
                totalCount += data.goodsModels.get(i).goodsNumber;
            }
            resetStatus(data, position);
            this.totalCount.setText(String.format("共%s件商品", totalCount));
        }

        /**
         * Sets the state text, the payment label and amount, and which buttons show. Tags and
         * listeners are set again on every bind because row views are reused.
         */
        private void resetStatus(OrderModel data, int position) {
            String statusStr;
            String payTips = "实付款：";
            double payed = NumberUtils.toDouble(data.orderAmount);
            switch (data.userOrderComState) {
                case WAITINGFORPAY:
                    statusStr = "待付款";
                    payTips = "应付款：";
                    operView.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.VISIBLE);
                    cancle.setVisibility(View.VISIBLE);
                    operView.setVisibility(View.VISIBLE);
                    pay.setTag(R.id.item_click_data, data);
                    pay.setTag(R.id.item_click_type, true);
                    cancle.setTag(R.id.item_click_data, data.id);
                    cancle.setTag(R.id.item_click_type, false);
                    pay.setOnClickListener(payOrCancleListener);
                    cancle.setOnClickListener(payOrCancleListener);
                    break;
                case SHIPPED:
                    statusStr = "卖家已发货";
                    operView.setVisibility(View.GONE);
                    break;
                case DONE:
                    statusStr = "交易成功";
                    operView.setVisibility(View.GONE);
                    break;
                case CANCEL:
                    // A cancelled order that was refunded keeps its order amount. A cancelled
                    // order that was not refunded shows an amount of 0.
                    if (data.payStatus == PayStatus.REFUND) {
                        statusStr = "退款成功，交易取消";
                    } else {
                        statusStr = "交易取消";
                        payed = 0;
                    }
                    operView.setVisibility(View.GONE);
                    break;
                case RETURNED:
                    statusStr = "交易取消";
                    payed = NumberUtils.toDouble(data.orderAmount);
                    operView.setVisibility(View.GONE);
                    break;
                case REFUNDING:
                    statusStr = "退款处理中...";
                    payed = NumberUtils.toDouble(data.orderAmount);
                    operView.setVisibility(View.GONE);
                    break;
                // Payed and any other state not listed above show only the cancel button.
                default://PAYED等其余状态
                    statusStr = "等待卖家发货";
                    operView.setVisibility(View.VISIBLE);
                    pay.setVisibility(View.GONE);
                    cancle.setVisibility(View.VISIBLE);
                    cancle.setTag(R.id.item_click_data, data.id);
                    cancle.setTag(R.id.item_click_type, false);
                    cancle.setOnClickListener(payOrCancleListener);
                    operView.setVisibility(View.VISIBLE);
                    break;
            }
            orderStatus.setText(statusStr);
            this.payTips.setText(payTips);
            FFViewUtils.setPrice(totalPay, payed);
        }
    }

    /**
     * Created in initListener and shared by every row holder.
     */
    private View.OnClickListener payOrCancleListener;
    private View.OnClickListener showMoreListener;

    public void addOrderGoodsItem(OrderGoodsModel goods, LinearLayout layout) {
        // Inflated without attaching to the layout so the layout parameters come from layout, and
        // the view is then added once at the end.
        View view = mLayoutInflater.inflate(R.layout.mine_order_goods_item, layout, false);
        ImageView im = (ImageView) view.findViewById(R.id.order_goods_img);
        TextView title = (TextView) view.findViewById(R.id.order_goods_title);
        TextView price = (TextView) view.findViewById(R.id.order_goods_price);
        TextView model = (TextView) view.findViewById(R.id.order_goods_model);
        TextView count = (TextView) view.findViewById(R.id.order_goods_count);

        ImageLoaderUtil.displayImage(goods.picUrl, im, R.mipmap.im_load_80_80);
        title.setText(goods.goodsName);
        FFViewUtils.setPrice(price, goods.goodsPrice);
        count.setText("x" + goods.goodsNumber);
        model.setText(goods.goodsSpecs);
        layout.addView(view);
    }

    /**
     * xUtils binds this method to both the back button and the move-right arrow.
     */
    @OnClick({R.id.go_back, R.id.move_right})
    public void onBackClick(View view) {
        switch (view.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.move_right:
                moveScrollView(true);
                break;
            default:
                break;
        }
    }

    private void getOrder(boolean isRefresh) {
        // While a request is running, a refresh is remembered in reload and replayed when the
        // reply arrives. A next-page request is dropped, because reload |= false changes nothing.
        if (loading) {
            reload |= isRefresh;
            return;
        }
        loading = true;
        if (isRefresh) {
            page = 1;
            // A refresh jumps the list back to the first row.
            orderList.setSelection(0);//如果是刷新设置listview滚动至第一个
        } else {
            page++;
        }
        // Past the last known page nothing is sent. For example, with totalPage 3 and page now 4,
        // loading is cleared and page stays 4. Every later scroll raises page again and also sends
        // nothing, until a refresh resets page to 1.
        if (!isRefresh && page > totalPage && totalPage > 0) {
            loading = false;
        } else {
            // Each request gets a new page-view model with its own event id, page and filter. Only
            // the first one is written, in onResponse.
            logPvModel = new LogPvModel();
            logPvModel.pageName = pageName;
            logPvModel.eventId = QijiLogger.buildEventId(mContext);
            logPvModel.page = page;
            logPvModel.appendFilter(KEY_ORDER_STATUS, currStatus);
            isReqOrderList = true;
            // reload is cleared here because this request already serves any refresh that was
            // pending.
            reload = false;
            logPvModel.apiPath = OrderService.getOrderList(mContext.userId, page, size, currStatus, orderListener);
        }
    }
}
