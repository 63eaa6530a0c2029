/*
 * Shows the user's shopping cart as a pull-to-refresh list. On start and on refresh, a logged-in
 * user's locally stored items are uploaded to the server in one batch and the server list is then
 * loaded; a guest sees the local list directly. Rows come from cartGoods, and selection is kept as
 * a set of item ids in checkedId. Quantity changes, deletions and attribute changes go either to
 * the server, through one shared listener whose branch is chosen by reqType, or straight to local
 * storage. A normal/edit mode swaps the row layouts and the bottom bar, and checked items become
 * order lines sent to order confirmation, or to login first.
 */
package com.ixvira.ffhj.mine.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.LogPvModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.CollectionsUtils;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshBase;
import com.ixvira.core.widget.pulltorefresh.PullToRefreshListView;
import com.ixvira.core.widget.tagview.Tag;
import com.ixvira.core.widget.tagview.TagListView;
import com.ixvira.core.widget.tagview.TagView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.model.OrderGoodsModel;
import com.ixvira.ffhj.model.ProductAttr;
import com.ixvira.ffhj.model.ShopProduct;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.commodity.OrderConfirmActivity;
import com.ixvira.ffhj.ui.holder.BaseHolder;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * 购物车页面
 */
public class ShoppingCartActivity extends BaseActivity {


    /**
     * Wrapper that adds pull-to-refresh; initViews takes its inner ListView into listView.
     */
    @ViewInject(R.id.shop_cart_list)
    private PullToRefreshListView refListView;

    /**
     * Empty-state view, shown in turn with shoppingCartLayout by showNothingTips.
     */
    @ViewInject(R.id.nothing_tips)
    private View nothingLayout;

    @ViewInject(R.id.shopping_cart_layout)
    private View shoppingCartLayout;

    /**
     * Select-all box; its checked state follows checkAll, set both here and by the single-row
     * listener.
     */
    @ViewInject(R.id.cart_check_all)
    private CheckBox checkAllView;

    /**
     * Written only by resetCountAndPrice, like confirmBtn's label.
     */
    @ViewInject(R.id.cart_total_fee)
    private TextView totalFee;

    @ViewInject(R.id.cart_confirm)
    private Button confirmBtn;

    /**
     * Bottom bar with totals and confirm, hidden while in edit mode.
     */
    @ViewInject(R.id.cart_bottom_lay)
    private View cartBottomLay;

    /**
     * Title action that toggles edit mode; its label switches between "编辑" and "完成".
     */
    @ViewInject(R.id.title_text_right)
    private TextView titleTextRight;

    /**
     * Shown before server calls and dismissed by closeLoadingTips.
     */
    private PreloadDialog preloadDialog;
    private CartAdapter adapter;
    private ListView listView;
    /**
     * One listener is shared by list, delete and update requests, so reqType must be set before
     * each request is sent.
     */
    private BaseVollyListener listener;
    /**
     * Row index captured on long press and read later by the delete dialog's callback.
     */
    int delTempPos;
    /**
     * Page-view log model; its eventId is copied into logCacheModel.
     */
    private LogPvModel logPvModel;
    /**
     * Click log model for the current action; resetClickModel replaces it before each logged
     * action, and for server calls it is written only after a successful reply.
     */
    private LogClickModel logClick;

    /**
     * Null until the first successful load after resetPvModel; it is then passed to the commodity,
     * confirm and login screens as refer data.
     */
    private LogCacheModel logCacheModel;

    /**
     * Request code used when confirm is pressed without a login; REQ_CODE_CONFIRM is the next
     * value.
     */
    private static final int REQ_CODE_CONFIRM_LOGIN = 0x1010;
    private static final int REQ_CODE_CONFIRM = 0x1010 + 1;

    /**
     * Request kinds that select the branch in listener.onResponse: list, delete, then update.
     */
    private static final int REQ_TYPE_LIST = 0;
    private static final int REQ_TYPE_DEL = REQ_TYPE_LIST + 1;

    private static final int REQ_TYPE_UPDATE = REQ_TYPE_DEL + 1;

    /**
     * Kind of the most recent request; a reply is read according to whatever value this holds when
     * it arrives.
     */
    private int reqType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping_cart_activity);
        // Injection must follow setContentView so that the @ViewInject fields can find their
        // views.
        ViewUtils.inject(this);

        // Page name copied into every page-view, click and cache log model.
        pageName = "shopping_cart";

        preloadDialog = new PreloadDialog(this, false);
        // Created here so that edit-mode rows can open it.
        attrDialog = new CommodityAttrDialog(this);

        // Must run before syncAndGet, which reads logPvModel.eventId when it builds logCacheModel.
        resetPvModel();
        initViews();

        syncAndGet();

    }

    /**
     * Starts a new page-view event and clears logCacheModel, so the next successful load writes a
     * fresh page-view log.
     */
    private void resetPvModel() {
        logPvModel = new LogPvModel();
        logCacheModel = null;
        logPvModel.pageName = pageName;
        logPvModel.eventId = QijiLogger.buildEventId(mContext);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login return reloads only if login succeeded; confirm return reloads only on
        // RES_CODE_CONFIRM; any other code, such as 2 from the commodity page, reloads while
        // keeping the current selection.
        switch (requestCode) {
            case REQ_CODE_CONFIRM_LOGIN:

                if (mContext.userId > 0) {

                    preloadDialog.show();
                    // After login, every item is selected again.
                    checkAll = true;

                    resetPvModel();
                    syncAndGet();

                }

                break;
            case REQ_CODE_CONFIRM:

                if (resultCode == OrderConfirmActivity.RES_CODE_CONFIRM) {

                    checkAll = true;
                    resetPvModel();
                    // Goes straight to the server, because local items were already merged before
                    // the order.
                    getCartFromServer();

                }

                break;
            default:
                // With checkAll false, resetCartGoods keeps checkedId, so ids of items still
                // present stay selected.
                checkAll = false;
                syncAndGet();

                break;
        }

    }

    /**
     * Uploads all local items in one batch. Every outcome then loads the server list, but the
     * local store is cleared only on a non-error reply, so a failed sync leaves the items for the
     * next syncAndGet.
     */
    private void syncCart(List<ShoppingCartGoods> cartGoodses) {
        ToastUtils.showShortToast(mContext, "正在同步购物车信息...");
        ShopCartService.batchAdd(mContext.userId, cartGoodses, new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                ToastUtils.showShortToast(context, "购物车同步失败，");
                getCartFromServer();
            }

            @Override
            public void onResponse(String s) {
                FFResponse<String> response = JSONUtils.toObject(s,
                        new TypeReference<FFResponse<String>>() {
                        });
                if (response == null) {
                    ToastUtils.showShortToast(context, "购物车同步失败");
                    getCartFromServer();
                } else {
                    if ("error".equals(response.status)) {
                        ToastUtils.showShortToast(context, "购物车同步失败，" + response.error);
                        getCartFromServer();
                    } else {
                        ToastUtils.showShortToast(context, "购物车同步成功");
                        getCartFromServer();
                        ShopCartService.removeAll();
                    }

                }
            }
        });
    }

    /**
     * Returns null instead of an empty list, so callers test for null. Each item is stamped with
     * the current userId so that the batch upload carries the owner.
     */
    private List<ShoppingCartGoods> getCartFromLoacle() {
        List<ShoppingCartGoods> cartGoods = ShopCartService.getList();
        if (CollectionsUtils.isEmpty(cartGoods)) {
            cartGoods = null;
        } else {
            for (ShoppingCartGoods cart : cartGoods) {
                cart.userId = mContext.userId;
            }
        }

        return cartGoods;
    }

    /**
     * Builds the adapter, the shared request listener, and the checkbox and quantity listeners
     * that the row holders attach. It must run before syncAndGet, whose replies use listener and
     * adapter.
     */
    private void initViews() {
        listView = refListView.getRefreshableView();

        adapter = new CartAdapter();

        listView.setAdapter(adapter);

        listener = new BaseVollyListener(mContext) {
            @Override
            public void onErrorResponse(VolleyError err) {
                // Any failed request, whatever its kind, ends loading and shows the empty state.
                super.onErrorResponse(err);
                closeLoadingTips();
                showNothingTips(true);
            }

            @Override
            public void onResponse(String s) {

                // reqType picks how the reply is read: list, delete, or otherwise update.
                if (reqType == REQ_TYPE_LIST) {
                    handleListResponse(s);

                } else if (reqType == REQ_TYPE_DEL) {
                    // On a successful delete, the row at delPos saved by delCommitAt is removed,
                    // then the screen shows either the empty state or new totals, and delPos
                    // returns to -1.
                    FFResponse<String> response = JSONUtils.toObject(s,
                            new TypeReference<FFResponse<String>>() {
                            });
                    if (response == null) {
                        ToastUtils.showShortToast(mContext, "操作失败");
                    } else {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShortToast(mContext, "操作失败，" + response.error);
                        } else {
                            ToastUtils.showShortToast(mContext, "删除成功");
                            delete(delPos);

                            if (cartGoods.size() == 0) {
                                showNothingTips(true);
                            } else {
                                resetCountAndPrice();
                                showNothingTips(false);
                            }

                            QijiLogger.writeLog(logClick);
                            delPos = -1;
                        }
                    }
                } else {
                    // Update reply, for both quantity and attribute changes. On success the whole
                    // list is reloaded, which sets reqType back to list.
                    FFResponse<String> response = JSONUtils.toObject(s,
                            new TypeReference<FFResponse<String>>() {
                            });
                    if (response == null) {
                        ToastUtils.showShortToast(mContext, "操作失败");
                    } else {
                        if ("error".equals(response.status)) {
                            ToastUtils.showShortToast(mContext, "操作失败，" + response.error);
                        } else {
                            ToastUtils.showShortToast(mContext, "操作成功");
                            QijiLogger.writeLog(logClick);
                            getCartFromServer();
                        }
                    }

                }
                // Runs after every branch, dismissing the dialog and ending any pull refresh.
                closeLoadingTips();
            }
        };

        // Row checkbox handler. The tag holds the item id set in resetInfo. Select-all follows
        // whether every row is checked: with 3 items and 2 checked it is false, and checking the
        // third gives 3 == 3, so true.
        onSingleSelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = (CheckBox) v;
                Long id = (Long) v.getTag();

                boolean isCheckedThis = checkBox.isChecked();

                if (isCheckedThis) {
                    checkedId.add(id);
                } else {
                    checkedId.remove(id);
                }

                checkAll = checkedId.size() == cartGoods.size();
                checkAllView.setChecked(checkAll);

                resetCountAndPrice();

            }
        };

        onAddReduceClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Direction, item, position and count view come from the tags set by setTags.
                boolean isAdd = (Boolean) v.getTag(R.id.item_click_type);
                ShoppingCartGoods data = (ShoppingCartGoods) v.getTag(R.id.item_click_data);

                int pos = (Integer) v.getTag(R.id.item_click_position);

                int number;

                resetClickModel();
                logClick.data = data.itemId;
                if (isAdd) {
                    number = data.number + 1;

                    // Stock is enforced only for logged-in users. Example: number 5 and storage 5
                    // give 6 > 5, so a toast is shown and nothing changes.
                    if (number > data.storage && mContext.userId > 0) {

                        ToastUtils.showShortToast(mContext, String.format("已到最大库存(%s)", data.storage));

                        return;
                    }

                    // A purchaseLimit of 0 or less means no limit is applied.
                    if (data.purchaseLimit > 0 && number > data.purchaseLimit) {

                        ToastUtils.showShortToast(mContext, String.format("已到最大限购数(%s)", data.purchaseLimit));

                        return;
                    }

                    logClick.name = "add_cart_goods_num";
                } else {

                    number = data.number - 1;

                    // A quantity never drops below 1; reducing from 1 returns without any change.
                    if (number == 0) {

                        return;
                    }

                    logClick.name = "reduce_cart_goods_num";

                }

                // The item is changed in place and its count text is updated at once, before any
                // server reply.
                data.number = number;

                TextView buyCount = (TextView) v.getTag(R.id.cart_item_click_count);
                buyCount.setText(String.valueOf(data.number));

                reqType = REQ_TYPE_UPDATE;

                // A logged-in user's totals are refreshed by the list reload that follows a
                // successful reply; a guest's are recomputed here and logged at once.
                if (mContext.userId > 0) {

                    preloadDialog.show();

                    logClick.apiPath = ShopCartService.update(data, listener);

                } else {

                    ShopCartService.update(data);

                    ToastUtils.showShortToast(mContext, "操作成功");

                    resetCountAndPrice();

                    QijiLogger.writeLog(logClick);
                }
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Rows open the commodity page only in normal mode; request code 2 later reaches
                // the default branch of onActivityResult.
                if (!isEdit) {
                    ShoppingCartGoods cart = (ShoppingCartGoods) parent.getAdapter().getItem(position);

                    resetClickModel();

                    logClick.name = "go_commodity";
                    logClick.clickType = "item";

                    Intent intent = HjUtils.getCommodityIntent(ShoppingCartActivity.this, cart.itemId, logCacheModel);

                    startActivityForResult(intent, 2);

                    QijiLogger.writeLog(logClick);
                }
            }

        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                // The adapter position includes header views, so the header count is subtracted
                // and the result is clamped at 0. Example: one header and position 3 give row 2.
                int hesdercount = listView.getHeaderViewsCount();
                delTempPos = position - hesdercount;
                if (delTempPos < 0) {
                    delTempPos = 0;
                }

                AlertDialog.Builder alertDialog;
                // The themed Builder constructor needs API 11 or later.
                if (Build.VERSION.SDK_INT >= 11) {
                    alertDialog = new AlertDialog.Builder(ShoppingCartActivity.this,
                            R.style.light_dialog);
                } else {
                    alertDialog = new AlertDialog.Builder(ShoppingCartActivity.this);
                }

                alertDialog.setTitle("删除商品")
                        .setItems(R.array.long_click, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the first entry of R.array.long_click deletes; the other
                                // entries just close the dialog.
                                if (which == 0) {

                                    delCommitAt(delTempPos);

                                }
                            }
                        }).show();
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

        refListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh leaves edit mode and restores the normal title and bottom bar before
                // reloading.
                isEdit = false;
                refreshPageNormal();
                syncAndGet();
            }
        });
    }

    /**
     * For a logged-in user the server delete is sent and the row is removed in the listener. For a
     * guest the item is removed from local storage and the row is removed here at once.
     */
    private void delCommitAt(int position) {
        ShoppingCartGoods cartGood = adapter.getItem(position);

        reqType = REQ_TYPE_DEL;

        // Read by the listener's delete branch to know which row to remove.
        delPos = position;

        resetClickModel();

        logClick.data = cartGood.itemId;
        logClick.name = "delete_cart_goods";

        if (mContext.userId > 0) {
            preloadDialog.show();
            logClick.apiPath = ShopCartService.delete(mContext.userId, listener, cartGood.id);
        } else {
            ShopCartService.delete(cartGood.id);

            ToastUtils.showShortToast(mContext, "操作成功");

            delete(position);

            if (cartGoods.size() == 0) {
                showNothingTips(true);
            } else {

                showNothingTips(false);
                resetCountAndPrice();
            }

            QijiLogger.writeLog(logClick);
        }
    }

    /**
     * Each check lets callers invoke this whether or not the dialog or a refresh is active.
     */
    private void closeLoadingTips() {
        if (preloadDialog.isShowing()) {
            preloadDialog.dismiss();
        }

        if (refListView.isRefreshing()) {
            refListView.onRefreshComplete();
        }
    }

    /**
     * Fresh click model with default clickType "item_button". eventId and refer are filled in only
     * once logCacheModel exists, that is, after a successful load.
     */
    private void resetClickModel() {
        logClick = new LogClickModel();
        logClick.pageName = pageName;
        logClick.clickType = "item_button";

        if (logCacheModel != null) {
            logClick.eventId = logCacheModel.eventId;
            logClick.refer = logCacheModel.refer;
        }

    }

    /**
     * A null parse, an error status or an empty list all show the empty state. Only a non-empty
     * list replaces cartGoods and recomputes totals. The first such load writes the page-view log
     * and keeps the returned refer in logCacheModel.
     */
    private void handleListResponse(String s) {
        FFResponse<List<ShoppingCartGoods>> response = JSONUtils.toObject(s,
                new TypeReference<FFResponse<List<ShoppingCartGoods>>>() {
                });

        if (response == null) {
            ToastUtils.showShortToast(mContext, "获取购物车信息失败");
            showNothingTips(true);
        } else {

            if ("error".equals(response.status)) {
                ToastUtils.showShortToast(mContext, "获取购物车信息失败，" + response.error);
                showNothingTips(true);
            } else {

                if (response.data == null || response.data.size() == 0) {

                    showNothingTips(true);
                } else {
                    showNothingTips(false);

                    resetCartGoods(response.data);
                    resetCountAndPrice();

                    if (logCacheModel == null) {
                        logCacheModel = new LogCacheModel();
                        logCacheModel.pageName = pageName;
                        logCacheModel.eventId = logPvModel.eventId;

                        logCacheModel.refer = QijiLogger.writeLog(logPvModel);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Handles the injected title, bottom-bar and warning views, plus row delete buttons routed
     * here from CartHolder by method reference.
     */
    @OnClick({R.id.go_shopping, R.id.go_back, R.id.title_text_right, R.id.warning_clear,
            R.id.cart_check_all, R.id.cart_confirm, R.id.cart_item_del})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_shopping:
                // Sets a result code and then, with no break, falls through to finish as go_back
                // does.
                setResult(UserConstant.ACTIVITY_RES_CODE_GO_RECOM);
            case R.id.go_back:
                finish();
                break;
            case R.id.title_text_right:
                changeEditModel();
                break;
            case R.id.warning_clear:
                // Clearing the flag makes showNothingTips keep the warning hidden later on.
                findViewById(R.id.shopping_cart_warning).setVisibility(View.GONE);
                mContext.setIsShowWarning(false);
                break;
            case R.id.cart_check_all:

                // The box has already toggled when this runs. Selecting fills every id, clearing
                // empties the set, and notifyDataSetChanged redraws the row checkboxes.
                boolean isSelAll = checkAllView.isChecked();

                if (isSelAll) {

                    fillCheckedId();
                    checkAll = true;
                } else {

                    checkAll = false;
                    checkedId.clear();
                }
                adapter.notifyDataSetChanged();

                resetCountAndPrice();

                break;
            case R.id.cart_confirm:

                // Cleared first so that repeated taps do not pile up lines. Lines follow cart
                // order and include only items whose id is checked.
                preConfirmShoppingCartGoods.clear();

                for (ShoppingCartGoods cartGood : cartGoods) {

                    if (checkedId.contains(cartGood.id)) {

                        OrderGoodsModel orderGoods = new OrderGoodsModel();


                        orderGoods.goodsNumber = cartGood.number;

                        orderGoods.picUrl = cartGood.listPic;
                        orderGoods.goodsName = cartGood.title;
                        orderGoods.goodsSpecs = cartGood.specs;
                        orderGoods.goodsPrice = cartGood.price;
                        orderGoods.goodsAttr = cartGood.goodsAttr;
                        orderGoods.goodsAttrIds = cartGood.goodsAttrId;
                        orderGoods.productId = cartGood.productId;
                        orderGoods.goodsId = cartGood.goodsId;


                        preConfirmShoppingCartGoods.add(orderGoods);

                    }
                }

                if (preConfirmShoppingCartGoods.size() == 0) {
                    ToastUtils.showShortToast(mContext, "未选中任何商品");

                    return;
                }

                // A guest goes to login with REQ_CODE_CONFIRM_LOGIN. On return onActivityResult
                // re-syncs and selects all, and confirm must be pressed again.
                if (mContext.userId > 0) {

                    resetClickModel();

                    logClick.clickType = "button";
                    logClick.name = "go_confirm_order";

                    QijiLogger.writeLog(logClick);

                    Intent intent = new Intent(this, OrderConfirmActivity.class);
                    intent.putExtra("order_cart_goods", preConfirmShoppingCartGoods);
                    intent.putExtra("key_refer_event_id", logCacheModel);
                    startActivityForResult(intent, REQ_CODE_CONFIRM);

                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("key_refer_event_id", logCacheModel);
                    startActivityForResult(intent, REQ_CODE_CONFIRM_LOGIN);
                }
                break;
            case R.id.cart_item_del:
                // The tag holds the row position, set in resetInfo while in edit mode.
                int position = (Integer) view.getTag();

                delCommitAt(position);
                break;
        }
    }

    /**
     * 切换编辑状态
     */
    private void changeEditModel() {

        // Edit mode can be entered only when the list has rows, but it can always be left.
        if (adapter.getCount() != 0 || isEdit) {

            isEdit = !isEdit;

            if (isEdit) {

                refreshPageEdit();

            } else {

                refreshPageNormal();
            }
        }
    }

    /**
     * 切换到非编辑状态需要恢复的一些状态
     */
    private void refreshPageNormal() {
        titleTextRight.setText("编辑");
        cartBottomLay.setVisibility(View.VISIBLE);
    }

    private void refreshPageEdit() {
        titleTextRight.setText("完成");
        cartBottomLay.setVisibility(View.GONE);
    }

    /**
     * Adds every current item id; HashSet ignores duplicates, so a partly filled set is fine.
     */
    private void fillCheckedId() {

        for (int i = 0; i < cartGoods.size(); i++) {

            ShoppingCartGoods cartGood = cartGoods.get(i);

            checkedId.add(cartGood.id);
        }
    }

    /**
     * The list is replaced in place because the adapter reads the same object. Without checkAll
     * the old selection is kept; ids no longer in the list stay in the set, but they are not
     * counted because totals iterate cartGoods.
     */
    private void resetCartGoods(List<ShoppingCartGoods> data) {
        cartGoods.clear();
        cartGoods.addAll(data);

        if (checkAll) {
            checkedId.clear();
            fillCheckedId();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 是否显示空白提示
     *
     * @param isShow
     */
    private void showNothingTips(boolean isShow) {
        if (isShow) {
            nothingLayout.setVisibility(View.VISIBLE);
            shoppingCartLayout.setVisibility(View.GONE);

            // Showing the empty state also forces normal mode.
            isEdit = false;
            refreshPageNormal();
        } else {
            nothingLayout.setVisibility(View.GONE);
            shoppingCartLayout.setVisibility(View.VISIBLE);
            // This only hides the warning; it never makes it visible again.
            if (!mContext.isShowWarning()) {
                findViewById(R.id.shopping_cart_warning).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sum of the quantities of checked items, not the number of checked rows.
     */
    private int totalCheckCount;

    public void resetCountAndPrice() {

        totalCheckCount = 0;
        int totalPrice = 0;

        for (int i = 0; i < cartGoods.size(); i++) {


            ShoppingCartGoods cartGood = cartGoods.get(i);


            if (checkedId.contains(cartGood.id)) {
                totalCheckCount += cartGood.number;

                totalPrice += cartGood.price * cartGood.number;
            }
        }

        confirmBtn.setText(String.format("结算(%s)", totalCheckCount));

        totalFee.setText(String.format("合计：%s%s", "¥", NumberUtils.toDouble(totalPrice)));
    }

    /**
     * Logged in with local items: sync, then load. Logged in without local items: load from the
     * server. Guest: show the local list, write the page-view log once, and close loading. For
     * logged-in users the page-view log is written in handleListResponse.
     */
    public void syncAndGet() {

        List<ShoppingCartGoods> localList = getCartFromLoacle();

        if (mContext.userId > 0) {

            if (localList == null) {

                getCartFromServer();

            } else {
                syncCart(localList);
            }
        } else {

            if (localList != null) {

                showNothingTips(false);
                resetCartGoods(localList);
                resetCountAndPrice();
            } else {
                showNothingTips(true);
            }

            if (logCacheModel == null) {
                logCacheModel = new LogCacheModel();
                logCacheModel.pageName = pageName;
                logCacheModel.eventId = logPvModel.eventId;

                logCacheModel.refer = QijiLogger.writeLog(logPvModel);
            }
            closeLoadingTips();
        }

    }

    /**
     * Sets reqType to list before sending and stores the API path the service returns for
     * page-view logging.
     */
    public void getCartFromServer() {
        logPvModel.page = 1;
        reqType = REQ_TYPE_LIST;
        if (!preloadDialog.isShowing()) {
            preloadDialog.show();
        }
        logPvModel.apiPath = ShopCartService.getList(mContext.userId, listener);
    }

    /**
     * Removes the row by index and drops its id from the selection. The parameter hides the delPos
     * field of the same name.
     */
    public void delete(int delPos) {
        ShoppingCartGoods cartGood = cartGoods.remove(delPos);
        checkedId.remove(cartGood.id);
        adapter.notifyDataSetChanged();
    }

    /**
     * -1 while no server delete is pending.
     */
    private int delPos = -1;
    /**
     * Single backing list for the adapter, the totals and the order lines; it is changed in place
     * and never reassigned.
     */
    private ArrayList<ShoppingCartGoods> cartGoods = new ArrayList<>();
    /**
     * Selection is kept by item id rather than position, so it survives reloads and the index
     * shifts caused by deletion.
     */
    private HashSet<Long> checkedId = new HashSet<>();

    private View.OnClickListener onSingleSelListener;
    private View.OnClickListener onAddReduceClick;

    /**
     * Rebuilt on every confirm tap and passed to OrderConfirmActivity as "order_cart_goods".
     */
    ArrayList<OrderGoodsModel> preConfirmShoppingCartGoods = new ArrayList<>();

    private CommodityAttrDialog attrDialog;

    /**
     * Starts true, so the first load selects every item.
     */
    private boolean checkAll = true;

    /**
     * Reads cartGoods directly; the item id is the cart item's id.
     */
    class CartAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return cartGoods.size();
        }

        @Override
        public ShoppingCartGoods getItem(int position) {
            return cartGoods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return cartGoods.get(position).id;
        }

        /**
         * Reuses convertView with its holder stored in the tag. resetInfo rebinds every time
         * because a reused row still shows the previous item's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShoppingCartGoods cartGood = cartGoods.get(position);
            CartHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.shopping_cart_item, parent, false);
                holder = new CartHolder();
                holder.setViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CartHolder) convertView.getTag();
            }
            holder.resetInfo(cartGood, position);
            return convertView;
        }
    }

    /**
     * Read by resetInfo, the row click handler and onBackPressed.
     */
    private boolean isEdit = false;

    /**
     * One row view holds two layouts, vSub1 for normal mode and vSub2 for edit mode; listPic,
     * title and price are fields from BaseHolder.
     */
    class CartHolder extends BaseHolder {

        public CheckBox checkThis;

        public TextView title_2;

        public TextView model;

        public TextView attrs; // 购物车编辑模式下
        public TextView attrs1; // 购物车非编辑模式下

        public TextView buyCount;

        public View add;
        public View reduce;

        public View delT;

        public View vSub1;
        public View vSub2;

        public void setViews(View view) {
            listPic = (ImageView) view.findViewById(R.id.cart_item_img);
            title = (TextView) view.findViewById(R.id.cart_item_title);
            price = (TextView) view.findViewById(R.id.cart_item_price);
            model = (TextView) view.findViewById(R.id.cart_item_model);

            attrs = (TextView) view.findViewById(R.id.cart_item_attr);
            buyCount = (TextView) view.findViewById(R.id.cart_item_count);

            attrs1 = (TextView) view.findViewById(R.id.cart_item_attr_1);
            title_2 = (TextView) view.findViewById(R.id.cart_item_title_2);

            add = view.findViewById(R.id.cart_item_add);
            reduce = view.findViewById(R.id.cart_item_reduce);
            checkThis = (CheckBox) view.findViewById(R.id.cart_item_check);

            vSub1 = view.findViewById(R.id.cart_item_sub1);
            vSub2 = view.findViewById(R.id.cart_item_sub2);
            delT = view.findViewById(R.id.cart_item_del);

        }


        /**
         * Normal mode binds the checkbox, price and quantity buttons. Edit mode binds title_2, the
         * attribute picker and the delete button. The attribute line is hidden whenever
         * goodsAttrId is empty.
         */
        public void resetInfo(final ShoppingCartGoods item, int position) {

            ImageLoaderUtil.displayImage(item.listPic, listPic, R.mipmap.im_load_80_80);

            if (!isEdit) {

                vSub2.setVisibility(View.GONE);
                vSub1.setVisibility(View.VISIBLE);
                checkThis.setVisibility(View.VISIBLE);
                title.setText(item.title);
                model.setText(item.specs);

                FFViewUtils.setPrice(price, item.price);

                if (TextUtils.isEmpty(item.goodsAttrId)) {
                    attrs1.setVisibility(View.GONE);
                } else {
                    attrs1.setVisibility(View.VISIBLE);
                    attrs1.setText(item.goodsAttr);
                }


                // The tag carries the item id for onSingleSelListener. Checked state comes from
                // checkedId because the view may be reused.
                checkThis.setTag(item.id);
                checkThis.setOnClickListener(onSingleSelListener);
                checkThis.setChecked(checkedId.contains(item.id));

                // Each button gets the other button as item_click_other_view, plus the row
                // position and the count view.
                setTags(add, true, item, reduce, position);

                setTags(reduce, false, item, add, position);
                buyCount.setText(String.valueOf(item.number));

            } else {

                vSub1.setVisibility(View.GONE);
                checkThis.setVisibility(View.GONE);
                vSub2.setVisibility(View.VISIBLE);

                title_2.setText(item.title);

                if (TextUtils.isEmpty(item.goodsAttrId)) {
                    attrs.setVisibility(View.GONE);
                } else {
                    attrs.setVisibility(View.VISIBLE);
                    attrs.setText(item.goodsAttr);

                    // The click model is reset first because resetInfos writes itemId and apiPath
                    // into logClick.
                    attrs.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            resetClickModel();
                            logClick.name = "choose_attr";

                            attrDialog.resetInfos(item);
                        }
                    });
                }

                // The position tag routes the click into the cart_item_del case of the activity's
                // onClick.
                delT.setTag(position);
                delT.setOnClickListener(ShoppingCartActivity.this::onClick);

            }
        }

        /**
         * View ids serve as tag keys. The count TextView lets the click handler update the number
         * without rebinding the row.
         */
        private void setTags(View view, boolean isAdd, ShoppingCartGoods item, View otherView,
                             int position) {
            view.setTag(R.id.item_click_type, isAdd);
            view.setTag(R.id.item_click_data, item);
            view.setTag(R.id.item_click_other_view, otherView);
            view.setTag(R.id.item_click_position, position);
            view.setTag(R.id.cart_item_click_count, buyCount);

            view.setOnClickListener(onAddReduceClick);
        }
    }

    /**
     * Dialog for choosing a cart item's sale attribute. resetInfos loads the product's SKU detail,
     * and a tag click writes the new attribute, productId and storage into the item and saves it.
     */
    class CommodityAttrDialog extends Dialog {

        @ViewInject(R.id.attrs_list)
        private TagListView listView;


        // 加载中提示
        @ViewInject(R.id.loading_progress)
        private View loadingView;

        // 隐藏层root
        @ViewInject(R.id.tag_list_layout)
        private View tagLayout;

        /**
         * Detail from the latest SKU reply; tag clicks read its first sale attribute and its
         * products.
         */
        private CommodityDetail detail;

        /**
         * The same object held in cartGoods, so changes made here show in the list.
         */
        private ShoppingCartGoods currentCartGoods;

        public int position;

        public CommodityAttrDialog(Context context) {
            super(context, R.style.light_dialog);
            setContentView(R.layout.commodity_attrs_dialog);

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog is 100 narrower than mContext.width.
            params.width = mContext.width - 100;
            window.setAttributes(params);

            // Injection uses the window's decor view because the dialog's views live in its own
            // window.
            ViewUtils.inject(this, window.getDecorView());

            listView.setOnTagClickListener(new TagListView.OnTagClickListener() {

                @Override
                public void onTagClick(TagView tagView, Tag tag) {

                    Log.e("reset tag", tag.data.toString());

                    ProductAttr attr = (ProductAttr) tag.data;

                    // Example format: first attribute title, a full-width colon, then the chosen
                    // value. goodsAttrId becomes the attribute id as a string.
                    currentCartGoods.goodsAttr = String.format("%s：%s", detail.saleAttrs[0].title, attr.value);

                    currentCartGoods.goodsAttrId = String.valueOf(attr.id);

                    // The first product whose goodsAttr equals the attribute id supplies productId
                    // and storage; if none matches, the old values stay.
                    for (ShopProduct product : detail.products) {
                        if (product.goodsAttr.equals(String.valueOf(attr.id))) {

                            currentCartGoods.productId = product.id;
                            currentCartGoods.storage = product.storge;
                            break;
                        }
                    }

                    // Redraws before saving so the row shows the new attribute right away.
                    adapter.notifyDataSetChanged();


                    resetClickModel();

                    logClick.name = "change_attribute";
                    // Any exception while building the log text is ignored, leaving data unset.
                    try {
                        logClick.data = String.format("itemId:%s,productId:%s,attr:%s", currentCartGoods.itemId,
                                currentCartGoods.productId, currentCartGoods.goodsAttr);
                    } catch (Exception e) {
                    }

                    // resetInfos already set reqType to update, so a logged-in reply reloads the
                    // list. A guest's change is saved locally and the list is rebuilt from the
                    // local store.
                    if (mContext.userId > 0) {
                        logClick.apiPath = ShopCartService.update(currentCartGoods, listener);
                    } else {
                        ShopCartService.update(currentCartGoods);
                        QijiLogger.writeLog(logClick);
                        resetCartGoods(getCartFromLoacle());

                        ToastUtils.showShortToast(mContext, "操作成功");
                    }

                    dismiss();
                }
            });
        }

        /**
         * Opens the dialog with the tags hidden and the spinner shown until the SKU reply arrives.
         * It sets reqType to update ahead of the later save, and expects logClick to have been
         * reset by the caller.
         */
        public void resetInfos(final ShoppingCartGoods cartGood) {

            currentCartGoods = cartGood;

            tagLayout.setVisibility(View.GONE);
            show();
            loadingView.setVisibility(View.VISIBLE);


            reqType = REQ_TYPE_UPDATE;

            logClick.data = cartGood.itemId;
            // Uses its own listener, so reqType does not affect how this reply is read; the click
            // log is written only when detail arrives.
            logClick.apiPath = ItemService.getCommiditySku(cartGood.itemId,
                    new BaseVollyListener() {
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            super.onErrorResponse(err);
                            loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onResponse(String s) {

                            FFResponse<CommodityDetail> response = JSONUtils.toObject(s,
                                    new TypeReference<FFResponse<CommodityDetail>>() {
                                    });

                            if (response == null) {
                                ToastUtils.showShortToast(mContext, "获取商品属性失败");
                            } else {

                                if (response.status.equals("error")) {
                                    ToastUtils.showShortToast(mContext, "获取商品属性失败，" + response.error);
                                } else {

                                    // Null data leaves the tags hidden. Otherwise the tag adapter
                                    // is built from the first sale attribute's list and the item's
                                    // current goodsAttrId.
                                    if (response.data != null) {

                                        detail = response.data;
                                        tagLayout.setVisibility(View.VISIBLE);

                                        TagListView.Adapter adpater = HjUtils.getTagAdapter(detail.saleAttrs[0].productAttrList, cartGood.goodsAttrId);

                                        listView.setAdapter(adpater);

                                        QijiLogger.writeLog(logClick);
                                    }
                                }

                            }

                            // The spinner is hidden after every successful-transport reply,
                            // whatever its content.
                            loadingView.setVisibility(View.GONE);
                        }
                    });

        }
    }

    @Override
    public void onBackPressed() {

        // In edit mode, back only leaves edit mode instead of closing the screen.
        if (isEdit) {
            changeEditModel();
        } else {
            super.onBackPressed();
        }
    }
}
