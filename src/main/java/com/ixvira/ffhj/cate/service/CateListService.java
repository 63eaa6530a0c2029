/*
 * Stores the category list in the local database and fetches it from the server.
 * saveCategoryItemsLocal replaces all stored rows and stamps each item's queeId with its list
 * index. getCategoryItemsLocal reads the rows back ordered by queeId, which restores the saved
 * order.
 */
package com.ixvira.ffhj.cate.service;

import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.utils.FFDBUtils;
import com.ixvira.core.utils.StackTraceUtil;
import com.ixvira.ffhj.cate.model.CateListData;

import java.util.ArrayList;
import java.util.List;

public class CateListService extends BaseService {

    /**
     * 列表页展示--网络
     */
    public static void getCategoryItems(String image_version, BaseVollyListener listener) {
        // The result arrives later on the listener, not as a return value.
        doStringGet(image_version, "hj_category/", null, listener);
    }

    /**
     * 列表页展示--本地
     */
    public static List<CateListData> getCategoryItemsLocal() {
        DbUtils dao = FFDBUtils.getDao();
        List<CateListData> result = new ArrayList<>();
        try {
            Selector selector = Selector.from(CateListData.class).orderBy("queeId", false);
            // Ascending queeId, since the desc flag is false. If findAll throws, result keeps the
            // empty list made above, so null is never returned.
            result = dao.findAll(selector);
            if (result == null) {
                result = new ArrayList<>();
            }
        } catch (DbException e) {
            Log.e("DB ERROR", StackTraceUtil.getCompactStackTrace(e));
        }
        return result;
    }

    public static void saveCategoryItemsLocal(List<CateListData> cateListDatas) {
        DbUtils dao = FFDBUtils.getDao();
        try {
            dao.deleteAll(CateListData.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        int count = cateListDatas.size();
        for (int i = 0; i < count; i++) {
            CateListData cld = cateListDatas.get(i);
            // For example, the third item gets 2; the caller's objects are changed in place.
            cld.setQueeId(i);
            try {
                // A failed save is printed and skipped; later items are still saved.
                dao.save(cld);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }
}
