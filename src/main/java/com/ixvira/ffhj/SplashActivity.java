/*
 * Runs the launch screen and the first-run questions, then forwards to MainActivity. In onCreate,
 * PhoneUtils.isNewVersion picks one of two paths: a new version shows the guide pager at once, and
 * otherwise MainActivity opens after 2 seconds. In the guide, the go_next button on the last page
 * opens a sex choice and then a category grid. Its finish button saves both choices with
 * CacheUtils and starts MainActivity through finishThis. The share texts are fetched at the same
 * time and stored as static defaults on UmengShareActivity.
 */
package com.ixvira.ffhj;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.ffhj.cate.model.CateListData;
import com.ixvira.ffhj.cate.ui.CateUtils;
import com.ixvira.ffhj.model.ShareDes;
import com.ixvira.ffhj.service.ShareService;
import com.ixvira.ffhj.ui.BaseFragmentActivity;
import com.ixvira.ffhj.ui.MainActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.utils.CacheUtils;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

public class SplashActivity extends BaseFragmentActivity {

	@ViewInject(R.id.go_next)
	private Button goNext;
	@ViewInject(R.id.splash_img)
	private ImageView splashImg;
	@ViewInject(R.id.vp_guide)
	private ViewPager guidePager;
	@ViewInject(R.id.usertest_sex_m)
	private ImageView useSexM;
	@ViewInject(R.id.usertest_sex_f)
	private ImageView useSexF;
	@ViewInject(R.id.usertest_1)
	private View useT1;
	@ViewInject(R.id.usertest_2)
	private View useT2;
	@ViewInject(R.id.usertest_gridview)
	private GridView userGrid;

	private PagerAdapter pagerAdapter;
	/**
	 * Set to 0 by usertest_sex_m and 1 by usertest_sex_f; -1 means nothing is chosen yet, and
	 * usertest_next refuses to go on.
	 */
	private int userSex = -1;
	/**
	 * Grid position of the chosen category; -1 means none. getView reads it to draw the highlight,
	 * and usertest_finish refuses to go on while it is negative.
	 */
	private int nowCateChoose = -1;
	private List<CateListData> cateData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		ViewUtils.inject(this);
		mContext.setPhoneSize(getWindowManager());

		// The message carries this activity in obj so SplashHandler can call back into it.
		Message message = new Message();
		message.obj = SplashActivity.this;
		if (PhoneUtils.isNewVersion(mContext)) {// 是新版本
			message.what = 1;
			new SplashHandler().sendMessage(message);
		} else {
			message.what = 0;
			// The 2000 ms delay keeps the splash image on screen before finishThis runs.
			new SplashHandler().sendMessageDelayed(message, 2000);
		}

		// 获取分享语
		ShareService.getShareDes(new BaseVollyListener() {
			public void onResponse(String result) {
				FFResponse<ShareDes> response = JSONUtils
						.toObject(
								result,
								new TypeReference<FFResponse<ShareDes>>() {
								});

				// A null response or an "error" status leaves the share texts already set on
				// UmengShareActivity unchanged.
				if (response != null && !"error".equals(response.status)) {
					ShareDes nowDes = response.data;

					UmengShareActivity
							.setSHARE_DESC_DEFAULT(nowDes.circleContent);
					UmengShareActivity
							.setSHARE_DESC_TO_ONE(nowDes.personalContent);
				}
			}
		});
	}

	/**
	 * Swaps the splash image for a three-page guide; the splash image is hidden only after the
	 * pager is ready.
	 */
	public void changeShow() {
		guidePager.setVisibility(View.VISIBLE);
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			private Fragment[] fragments = new Fragment[] {
					new SplashFragment1(), new SplashFragment2(),
					new SplashFragment3() };

			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		};

		guidePager.setAdapter(pagerAdapter);
		guidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Shows go_next only on the last page; with 3 fragments, that is position 2.
				if (position == pagerAdapter.getCount() - 1) {
					goNext.setVisibility(View.VISIBLE);
				} else {
					goNext.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		splashImg.setVisibility(View.GONE);
	}

	private void goToTestOne() {
		useT1.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the category panel and a dialog. The CateUtils subclass gets the category list in
	 * onGetData, and a null list leaves cateData null and the grid unset.
	 */
	private void goToTestTwo() {
		useT2.setVisibility(View.VISIBLE);
		PreloadDialog dialog = new PreloadDialog(this, false);
		dialog.show();
		new CateUtils(mContext, dialog) {

			@Override
			public void onGetData(List<CateListData> data) {
				if (data != null) {
					cateData = data;
					initGridView(cateData);
				}
			}
		};

	}

	UserListAdapter ulistAdapter;

	private void initGridView(List<CateListData> cateData) {
		ulistAdapter = new UserListAdapter(this, cateData);
		userGrid.setAdapter(ulistAdapter);
		userGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the already chosen item does nothing; any other tap redraws the grid so
				// getView moves the highlight.
				if (position != nowCateChoose) {
					nowCateChoose = position;
					ulistAdapter.notifyDataSetChanged();
				}
			}

		});
	}

	/**
	 * Builds the MainActivity intent from the launch intent, then closes this screen so it is not
	 * left on the back stack.
	 */
	public void finishThis() {
		Intent mIntent = getIntent();

		String action = mIntent.getAction();
		Intent intent;
		// For a view intent, the data uri and the view action are passed on; if the uri is
		// missing, MainActivity gets a plain intent.
		if (Intent.ACTION_VIEW.equals(action)) {
			intent = new Intent(SplashActivity.this, MainActivity.class);
			Uri uri = mIntent.getData();
			if (uri != null) {
				intent.setData(uri);
				intent.setAction(Intent.ACTION_VIEW);
			}
		} else {
			Bundle bundle = mIntent.getExtras();
			intent = new Intent(SplashActivity.this, MainActivity.class);
			if (bundle != null) {
				// Only the push_params extra is carried over; any other extras of the launch
				// intent are dropped.
				Serializable pushParams = bundle.getSerializable("push_params");
				if (pushParams != null) {
					intent.putExtra("push_params", pushParams);
				}
			}
		}
		startActivity(intent);
		finish();
	}

	public class UserListAdapter extends BaseAdapter {
		private Activity activity = null;
		List<CateListData> data;

		public UserListAdapter(Activity activity, List<CateListData> data) {
			this.activity = activity;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed value -1 instead of a CateListData when the position is past the
			// end of the data.
			return (data != null && data.size() > position) ? data
					.get(position) : -1;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(activity).inflate(
						R.layout.usertest_grid_item, null);

				holder.textView = (TextView) view
						.findViewById(R.id.usertest_item);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Every row except nowCateChoose gets the plain background and orange text; the chosen
			// row gets the other background and white text.
			if (position != nowCateChoose) {
				holder.textView
						.setBackgroundResource(R.mipmap.usertest_like_bk);
				holder.textView.setTextColor(getResources().getColor(
						R.color.orange_ff));
			} else {
				holder.textView
						.setBackgroundResource(R.mipmap.usertest_like_bk1);
				holder.textView
						.setTextColor(getResources().getColor(R.color.white));
			}
			holder.textView.setText(data.get(position).getTitle());
			return view;
		}

	}

	/**
	 * Left empty, so the back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	class ViewHolder {
		TextView textView;
	}

	@OnClick({ R.id.go_next, R.id.usertest_sex_f, R.id.usertest_sex_m,
			R.id.usertest_next, R.id.usertest_finish })
	private void onClickView(View v) {
		switch (v.getId()) {
		case R.id.go_next:
			goToTestOne();
			break;
		case R.id.usertest_sex_m:
			userSex = 0;
			useSexM.setBackgroundResource(R.drawable.shape_blue_stroke);
			useSexF.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.usertest_sex_f:
			userSex = 1;
			useSexF.setBackgroundResource(R.drawable.shape_blue_stroke);
			useSexM.setBackgroundResource(android.R.color.transparent);
			break;
		case R.id.usertest_next:
			// The sex must be chosen before it is saved and the category step opens.
			if (userSex < 0) {
				ToastUtils.showLongToast(mContext, "请选性别");
				return;
			}
			CacheUtils.saveUserSex(mContext, userSex);
			goToTestTwo();
			break;
		case R.id.usertest_finish:
			if (nowCateChoose < 0) {
				ToastUtils.showLongToast(mContext, "请选你喜欢的类别");
				return;
			}
			// If ulistAdapter is still unset, or getItem returns -1 instead of a CateListData, the
			// exception is caught and -1L is saved as the liked category.
			try {
				long cateChoose = ((CateListData) ulistAdapter
						.getItem(nowCateChoose)).getId();
				CacheUtils.saveUserLikecate(mContext, cateChoose);
			} catch (Exception e) {
				CacheUtils.saveUserLikecate(mContext, -1L);
			}
			finishThis();
			break;
		}
	}

	/**
	 * what 0 forwards to MainActivity; any other value shows the guide. The handler is created in
	 * onCreate, so it runs on that thread's looper.
	 */
	class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				SplashActivity context = (SplashActivity) msg.obj;

				if (msg.what == 0) {
					context.finishThis();
				} else {
					context.changeShow();
				}
			}
		}
	}
}
