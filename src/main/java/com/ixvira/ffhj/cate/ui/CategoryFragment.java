/*
 * Shows the category list and opens the commodity screen for the tapped row. onCreateView inflates
 * the layout, injects views, sets pageName and keeps the ListView. init then builds the preload
 * dialog and the adapter, attaches the row click listener and starts a CateUtils load whose
 * onGetData callback replaces the adapter's contents. init reads cateListView and pageName, so it
 * needs onCreateView to have run first.
 */
package com.ixvira.ffhj.cate.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.model.CateListData;
import com.ixvira.ffhj.cate.ui.adapter.CategoryViewAdapter;
import com.ixvira.ffhj.ui.BaseFragment;
import com.ixvira.ffhj.ui.PreloadDialog;

import java.util.List;

/**
 * 分类Fragment
 */
public class CategoryFragment extends BaseFragment {
	private CategoryViewAdapter itemAdapter;
	private ListView cateListView;
	private PreloadDialog dialog;
	private BaseVollyListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.category_fragment, container, false);
		ViewUtils.inject(this, view);
		// Must be set before init, which copies pageName into the adapter.
		pageName = "category";
		
		cateListView = (ListView)view.findViewById(R.id.cate_list);
		return view;
	}
	
	@Override
	public void init() {
		dialog = new PreloadDialog(mActivity, true);
		
		itemAdapter = new CategoryViewAdapter(mActivity, R.layout.category_list_item);
		// Copies the current value once; a later change to the fragment's pageName does not reach
		// the adapter.
		itemAdapter.pageName = pageName;
		cateListView.setAdapter(itemAdapter);
		cateListView.setOnItemClickListener(itemClickListener);
		
		// The fragment keeps no reference to this CateUtils; results arrive only through
		// onGetData, and isRefresh true clears the old list before adding.
		new CateUtils(this.mContext, dialog) {
			@Override
			public void onGetData(List<CateListData> data) {
				if (this.data != null) {
					itemAdapter.addData(data, true);
				}
			}
		};
	}
	
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(mActivity, CategoryCommidityActivity.class);
			// Sends the row position as the choice, while the click log records id, which
			// CategoryViewAdapter.getItemId turns into the category's own id.
			intent.putExtra("cateChoose", position);
			LogClickModel logCLick = new LogClickModel();
			logCLick.pageName = pageName;
			logCLick.data = id;
			logCLick.name = "category_item";
			logCLick.clickType = "item_button";
			QijiLogger.writeLog(logCLick);
			startActivity(intent);
		}
    };
    
    /**
     * Dismisses only when showing, so calling it with the dialog already closed does nothing.
     */
    private void closePreloadDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
