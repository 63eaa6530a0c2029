/*
 * Loads the category list for a screen, using the local database cache unless it is empty or
 * CacheUtils reports it out of date, in which case it asks the network. Subclasses receive the
 * list through onGetData, which may run synchronously inside the constructor or later from the
 * network listener. A fresh network result is saved back to the database along with a new save
 * time. On network failure the older cached list, if non-empty, is delivered instead. The optional
 * preload dialog is dismissed on every outcome.
 */
package com.ixvira.ffhj.cate.ui;

import android.support.annotation.Nullable;

import com.android.volley.VolleyError;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.HjApplication;
import com.ixvira.ffhj.cate.model.CateListData;
import com.ixvira.ffhj.cate.service.CateListService;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.CacheUtils;

import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public abstract class CateUtils {
    /**
     * Holds the cached list from the constructor, then the network result once one arrives; the
     * failure paths fall back to it.
     */
    List<CateListData> data;

    public CateUtils(HjApplication mContext, @Nullable PreloadDialog dialog) {
        data = CateListService.getCategoryItemsLocal();
        if (data != null && data.size() > 0) {
            // When this returns true the cached rows are not delivered until the network attempt
            // ends.
            if (CacheUtils.checkCateOutTime(10, mContext)) {
                CateListService.getCategoryItems(null, getListener(mContext, dialog));
            } else {
                onGetData(data);
                closePreloadDialog(dialog);
            }
        } else {
            CateListService.getCategoryItems(null, getListener(mContext, dialog));
        }

    }

    public BaseVollyListener getListener(final HjApplication mContext, final PreloadDialog dialog) {
        BaseVollyListener listener = new BaseVollyListener(mContext) {
            @Override
            public void onResponse(String result) {
                FFResponse<List<CateListData>> response = JSONUtils.toObject(result, new TypeReference<FFResponse<List<CateListData>>>() {
                });

                // A null parse result or a status of "error" is handled as a failure.
                if (response != null && !"error".equals(response.status)) {
                    setLoadSuccess(true);
                    data = response.data;
                    onGetData(data);
                    // Delivered first, then persisted; saving reassigns each item's queeId to its
                    // index.
                    CateListService.saveCategoryItemsLocal(data);
                    CacheUtils.setCateSaveTime(mContext);
                    closePreloadDialog(dialog);
                } else {
                    setLoadSuccess(false);
                    ToastUtils.showShortToast(mContext, "网络请求失败，请检查网络！");
                    if (data.size() > 0) onGetData(data); // 取不到新的就用过期的本地缓存
                    closePreloadDialog(dialog);
                }
            }


            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                if (data.size() > 0) onGetData(data); // 取不到新的就用过期的本地缓存
                closePreloadDialog(dialog);
            }
        };
        return listener;
    }

    public abstract void onGetData(List<CateListData> cateList);

    private void closePreloadDialog(PreloadDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
