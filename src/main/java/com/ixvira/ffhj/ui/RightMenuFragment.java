/*
 * Shows the user's favourited commodities in the right-hand drawer, up to ten rows, and opens a
 * commodity's detail screen when a row is tapped. onCreateView inflates and injects the views.
 * onActivityCreated then calls init, which builds the shared Volley listener and the adapter.
 * startGetFavorData shows the spinner and then fills the adapter from one of two sources: a server
 * request for a logged-in user, or the local collection store for a guest. Every path ends in
 * showNoColl, which hides the spinner and shows either the list or the empty layout. init must run
 * before startGetFavorData, because that method uses both the adapter and the listener.
 */
package com.ixvira.ffhj.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.CollectionsUtils;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.model.CommiViewHolder;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.MyCollectionActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.service.CollectionService;
import com.ixvira.ffhj.ui.commodity.CommodityActivity;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class RightMenuFragment extends BaseFragment {
    /**
     * Hides the BaseFragment field of the same name with the narrower MainActivity type, so drawer
     * and tab methods can be called; assigned in onActivityCreated.
     */
    protected MainActivity mActivity;

    /**
     * The list container, the empty-state layout and the spinner below are toggled together by
     * resetVisible and showNoColl.
     */
    @ViewInject(R.id.list_layout)
    private View listLayout;
    @ViewInject(R.id.col_no_lay)
    private View   colNoLay;
    @ViewInject(R.id.loading_progress)
    private View   loading;

    @ViewInject(R.id.my_like_list)
    private ListView myLikeList;
    private MyLikeAdapter myLikeAdapter;
    /**
     * Built once in makeVollyListener and reused for every server request for the collection.
     */
    private BaseVollyListener collectListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_right_menu, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must run before any
        // of those fields are used.
        ViewUtils.inject(this,v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the hosting activity is not a MainActivity.
        mActivity = (MainActivity) super.mActivity;
        init();
    }

    /**
     * [右侧页面]  添加事件监听
     */
    @OnClick(value = { R.id.go_to_collect, R.id.btn_go_shopping })
    public void onRightMenuClick(View v) {
        // The drawer is closed before either navigation starts.
        mActivity.closeDrawer(false);
        switch (v.getId()) {
            case R.id.go_to_collect:
                Intent intentCollect = new Intent(mActivity, MyCollectionActivity.class);
                // Started through the fragment, so the result is delivered to this fragment's
                // onActivityResult with this request code.
                startActivityForResult(intentCollect, UserConstant.ACTIVITY_REQ_CODE_COLLECT);
                break;
            case R.id.btn_go_shopping:
                mActivity.changeTo(0);
                break;
        }
    }

    private void setAdapter() {
        myLikeAdapter = new MyLikeAdapter(mContext);
        myLikeList.setAdapter(myLikeAdapter);

        myLikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mActivity.closeDrawer(false);
                // The position maps straight into the adapter's list, and only the first ten items
                // can ever be shown as rows.
                Commodity commodity = (Commodity) parent.getAdapter().getItem(position);

                Intent intent = new Intent(mActivity, CommodityActivity.class);
                intent.putExtra("comm_item", commodity);
                // Request code 1 identifies this launch when the result comes back to the
                // fragment.
                RightMenuFragment.this.startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void init() {
        // The listener and the adapter are both created here, and startGetFavorData needs both of
        // them.
        makeVollyListener();
        setAdapter();
    }

    private void makeVollyListener() {
        collectListener = new BaseVollyListener(mActivity) {
            @Override
            public void onResponse(String result) {
                FFResponse<List<Commodity>> response = JSONUtils.toObject(result, new TypeReference<FFResponse<List<Commodity>>>() {});
                // Any parsed reply whose status is not exactly "error" counts as success,
                // including one with no status; add replaces the adapter contents, and an empty
                // data list simply clears them.
                if (response != null && !"error".equals(response.status)) {
                    setLoadSuccess(true);
                    myLikeAdapter.add(response.data);
                } else {
                    setLoadSuccess(false);
                    ToastUtils.showShortToast(mActivity, "暂时不能获得已收藏信息");
                }
                // Runs on both branches, so the spinner is hidden whether or not the reply was
                // usable.
                showNoColl();
            }

            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
                setLoadSuccess(false);
                // A network failure also ends in showNoColl, so the empty layout appears instead
                // of an endless spinner.
                showNoColl();
            }
        };
    }

    /**
     * Entry point for loading favourites: a positive userId asks the server, and the reply arrives
     * in collectListener; any other userId reads the local store synchronously.
     */
    public void startGetFavorData() {
        resetVisible();
        if(mContext.userId > 0){
            startGetListData(1);
        }
        else {
            List<Commodity> dbCollTemp = CollectionService.getAllColl();
            if(dbCollTemp.size() > 0) {
                myLikeAdapter.add(dbCollTemp);
            } else {
                ToastUtils.showShortToast(mActivity, "您没有任何收藏");
                // Empties the list so that showNoColl sees a count of zero and shows the empty
                // layout.
                myLikeAdapter.datas.clear();
            }

            // Only the local branch updates visibility here; the server branch does so later, in
            // collectListener.
            showNoColl();
        }
    }

    /**
     * While loading, only the spinner is visible.
     */
    private void resetVisible() {
        colNoLay.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
    }

    private void startGetListData(int page) {
        // Asynchronous; the result or error is handled by collectListener, which ends in
        // showNoColl.
        CollectionService.getAllColl(mContext.userId, null, collectListener);
    }

    private void showNoColl() {
        // Reads the capped count, so zero means there are no items at all.
        if (0 == myLikeAdapter.getCount()) {
            colNoLay.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } else {
            colNoLay.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
        loading.setVisibility(View.GONE);
    }

    /**
     * Inner adapter holding the favourites list. It uses the fragment's mContext to inflate rows,
     * and recycled rows keep their widgets in a CommiViewHolder tag.
     */
    class MyLikeAdapter extends BaseAdapter {
        private ArrayList<Commodity> datas = new ArrayList<Commodity>();
        private int mResource;

        public MyLikeAdapter(Context context){
           this.mResource = R.layout.main_right_menu_item;
        }

        /**
         * Replaces the contents rather than appending: adding 3 items to an adapter that holds 5
         * leaves 3. An empty list clears it, and both cases notify the ListView.
         */
        public void add(List<Commodity> colls) {
            if (!CollectionsUtils.isEmpty(colls)) {
                datas.clear();
                datas.addAll(colls);
                notifyDataSetChanged();
            } else {
                datas.clear();
                notifyDataSetChanged();
            }
        }

        /**
         * Removes the item at position and shifts later items down; throws
         * IndexOutOfBoundsException if position is out of range.
         */
        public Commodity remove(int position) {
            Commodity commodity = datas.remove(position);
            return commodity;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommiViewHolder holder = null;
            // A fresh row is inflated and its child views are looked up once; recycled rows take
            // them back from the tag.
            if (null == convertView) {
                convertView = View.inflate(mContext, mResource, null);
                holder = new CommiViewHolder();
                holder.listPic = (ImageView) convertView.findViewById(R.id.commidity_pic);
                holder.price = (TextView) convertView.findViewById(R.id.commidity_price);
                holder.originPrice = (TextView) convertView.findViewById(R.id.commidity_origin_price);
               convertView.setTag(holder);
            } else {
                holder = (CommiViewHolder) convertView.getTag();
            }

            Commodity commodity = this.getItem(position);

            // Falls back to the placeholder image while the picture loads.
            ImageLoaderUtil.displayImage(commodity.getListPic(),holder.listPic, R.mipmap.im_load_300_300);
            FFViewUtils.setPrice(holder.price, NumberUtils.toDouble(commodity.price));

            //设置原价格
            FFViewUtils.setPriceWithStrick(holder.originPrice, NumberUtils.toDouble(commodity.originPrice));

            return convertView;
        }

        @Override
        public int getCount() {
            // Caps the rows at ten: 14 favourites give 10 rows, and 7 give 7.
            return datas.size() <= 10 ? datas.size() : 10;
        }

        @Override
        public Commodity getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler works from the position, not the id.
            return 0;
        }
    }

}
