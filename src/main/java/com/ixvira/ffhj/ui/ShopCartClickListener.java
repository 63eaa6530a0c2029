/*
 * Handles an "add to cart" tap on any view whose tag holds a Commodity. It shows a progress dialog
 * and requests the commodity's SKU detail. On a successful reply it copies the commodity's display
 * fields onto that detail and opens the attribute-selection screen for a result. After any parsed
 * reply it refreshes the cart count and closes the dialog. The click is logged at the moment of
 * the tap, whenever the view also carries a log-cache tag.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.volley.VolleyError;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.ui.commodity.CommodityAttrActivity;
import com.ixvira.ffhj.utils.HjUtils;

import org.codehaus.jackson.type.TypeReference;

/**
 * One instance can serve many buttons, because all per-click data comes from each view's tags.
 */
public class ShopCartClickListener implements View.OnClickListener {
    private Activity mActivity;
    private HjApplication mContext;

    private PreloadDialog preloadDialog;
    private ShoppingCartCountHandler countHandler;

    public ShopCartClickListener(Activity activity, PreloadDialog preloadDialog, ShoppingCartCountHandler countHandler ) {
        this.mActivity = activity;
        // The application context is cast to HjApplication to reach userId.
        this.mContext = (HjApplication) this.mActivity.getApplicationContext();
        this.preloadDialog = preloadDialog;
        this.countHandler = countHandler;
    }

    @Override
    public void onClick(View v) {
        final Object obj = v.getTag();
        // Views with no tag are ignored; a tag that is not a Commodity throws ClassCastException.
        if (null != obj) {
            final Commodity commodity = (Commodity)obj;
            HjUtils.getCartGoods(commodity, mContext.userId);
            // Optional second tag, keyed by a string resource id; when it is absent nothing is
            // logged and the activity gets a null referral extra.
            final LogCacheModel logCache = (LogCacheModel)v.getTag(R.string.comm_tag_log_cache);
            // Shown before the request and dismissed in both the error and the response callbacks.
            preloadDialog.show();
            ItemService.getCommiditySku(commodity.id, new BaseVollyListener(mContext) {
                @Override
                public void onErrorResponse(VolleyError err) {
                    super.onErrorResponse(err);
                    ToastUtils.showShortToast(mContext, "请求服务器出错");
                    preloadDialog.dismiss();
                }

                @Override
                public void onResponse(String s) {
                    FFResponse<CommodityDetail> response = JSONUtils.toObject(s, new TypeReference<FFResponse<CommodityDetail>>() {});
                    // Only a "success" status with data opens the attribute screen; any other
                    // reply just refreshes the count and closes the dialog.
                    if (null != response && "success".equals(response.status) && null != response.data) {
                        CommodityDetail detailInfo = response.data;
                        // Fills the SKU detail with the clicked commodity's title, image, id,
                        // price, specs and purchase limit, so the attribute screen has everything
                        // it needs.
                        detailInfo.title = commodity.title;
                        detailInfo.thumb = commodity.listPic;
                        detailInfo.itemId = commodity.id;
                        detailInfo.priceFen = commodity.price;
                        detailInfo.specs = commodity.specs;
                        detailInfo.purchaseLimit = commodity.purchaseLimit;
                        Intent intent = new Intent(mActivity, CommodityAttrActivity.class);
                        intent.putExtra("key_goods_item", detailInfo);
                        intent.putExtra("key_refer_event_id", logCache);
                        // Started from the activity, so the result returns to that activity under
                        // the go-buy request code.
                        mActivity.startActivityForResult(intent, UserConstant.ACTIVITY_REQ_CODE_GO_BUY);
                    }
                    // The count is refreshed even when the reply was not a success; countHandler
                    // may be null when no badge is shown.
                    if(null != countHandler ){
                        countHandler.doGetCount(mContext);
                    }
                    preloadDialog.dismiss();
                }
            });

            //记录点击埋点
            if (null != logCache) {
                // Written straight away on the tap, before the server replies, so it records the
                // tap itself rather than a successful add.
                LogClickModel log = new LogClickModel();
                log.data = commodity.id;
                log.eventId = logCache.eventId;
                log.pageName = logCache.pageName;
                log.clickType = "item_button";
                log.refer = logCache.refer;
                log.name = "put_in_cart";
                QijiLogger.writeLog(log);
            }
        }
    }

}
