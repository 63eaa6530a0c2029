/*
 * Holds the article rows and builds a new view for each row on request. add appends rows, or
 * replaces them for a first-page load. getView picks a multi-image layout for items with style 1
 * and a non-null pics array, and a single-image layout for every other item.
 */
package com.ixvira.ffhj.find.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.find.model.FindTopic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 文章列表项适配器
 */
public class FindTopicAdapter extends BaseAdapter {
    private Activity mActivity;

    /**
     * Each change is followed by notifyDataSetChanged, so the list redraws from this collection.
     */
    private List<FindTopic> datas = new ArrayList<FindTopic>();  //文章列表关联集合

    public FindTopicAdapter(Activity activity) {
        super();
        this.mActivity = activity;
    }

    public void add(FindTopic info) {
        datas.add(info);
        notifyDataSetChanged();
    }

    /**
     * isInit drops the existing rows first, so a first-page or refreshed load replaces the list
     * while later pages are appended. The getCount check only skips clearing a list that is
     * already empty.
     */
    public void add(Collection<FindTopic> collection,boolean isInit) {
        if (isInit&&getCount()!=0){
            datas.clear();
        }
        datas.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FindTopic getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The topic id serves as the row id.
        return datas.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call inflates and fills a new row.
        FindTopic ft = getItem(position);
        if (ft.style == 1 && ft.pics != null) {
            return initViewThreeImg(ft);
        } else {
            return initViewLeftImg(ft);
        }
    }

    /**
     * 三图
     *
     * @param ft 文章实体
     */
    private View initViewThreeImg(FindTopic ft) {
        View v = View.inflate(mActivity, R.layout.find_topic_item2, null);
        TextView title = (TextView) v.findViewById(R.id.topic_item_title);
        TextView auth = (TextView) v.findViewById(R.id.topic_item_auth);
        TextView comment = (TextView) v.findViewById(R.id.topic_item_comment);

        title.setText(ft.title);
        auth.setText("by " + ft.author);
        comment.setText(String.valueOf(ft.commentCount));

        // At most four pictures are loaded. With 6 pics only the first 4 are shown; with 2, only
        // children 0 and 1 are set and the rest keep what the layout inflated.
        int len = ft.pics.length;
        if (len > 4) {
            len = 4;
        }
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.topic_pics_layout);
        for (int i = 0; i < len; i++) {
            // Relies on the layout holding ImageView children in order, at least as many as len.
            ImageView iv = (ImageView) layout.getChildAt(i);  //获取已存在的View
            ImageLoaderUtil.displayImage(ft.pics[i], iv, R.mipmap.im_load_220_220);
        }
        return v;
    }

    /**
     * 单图
     *
     * @param ft 文章实体
     */
    private View initViewLeftImg(FindTopic ft) {
        View v = View.inflate(mActivity, R.layout.find_topic_item1, null);
        ImageView pic = (ImageView) v.findViewById(R.id.topic_item_pic);
        TextView title = (TextView) v.findViewById(R.id.topic_item_title);
        TextView desc = (TextView) v.findViewById(R.id.topic_item_desc);
        TextView auth = (TextView) v.findViewById(R.id.topic_item_auth);
        TextView comment = (TextView) v.findViewById(R.id.topic_item_comment);

        // Only mainPic is shown here, so pics is not used even when it is present.
        ImageLoaderUtil.displayImage(ft.mainPic, pic, R.mipmap.im_load_220_220);
        title.setText(ft.title);
        desc.setText(ft.summary);
        auth.setText("by " + ft.author);
        comment.setText(String.valueOf(ft.commentCount));
        return v;
    }
}
