/*
 * Shows one product's detail screen. It takes either a product id or a passed Commodity from the
 * extras, sets the favourite icon, shows a loading dialog and requests the detail through
 * ItemService. The response listener stores the detail and fills a two-page vertical pager with a
 * main page and a description page. The bottom buttons log a click and then close the screen, open
 * the cart, open a share screen or open the attribute screen. finish is overridden so that leaving
 * the description page first returns to the main page.
 */
package com.ixvira.ffhj.ui.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.VerticalViewPager;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.ui.ShoppingCartActivity;
import com.ixvira.ffhj.model.Commodity;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.service.ItemService;
import com.ixvira.ffhj.ui.BaseFragmentActivity;
import com.ixvira.ffhj.ui.ComFavorClickListener;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.ui.ShoppingCartCountHandler;
import com.ixvira.ffhj.ui.UmengShareActivity;
import com.ixvira.ffhj.utils.FavorUtils;
import com.ixvira.ffhj.utils.HjUtils;

import org.codehaus.jackson.type.TypeReference;

public class CommodityActivity extends BaseFragmentActivity {

	public static final String KEY_COMMODITY_ID = "comm_id";
	public static final String KEY_COMMIDITY_ITEM = "comm_item";

	@ViewInject(R.id.shop_cart_num)
	private TextView cartGoodsCount;

	private PreloadDialog preloadDialog;
	private Fragment[] frags;
	private BaseVollyListener commListener;
	private CommodityDetail detailInfo;
	private long itemId;
	private Commodity itemInfo;
	public CommodityMainFragment mainFragment;

	@ViewInject(R.id.commidity_main_pager)
	public VerticalViewPager mainPager;

	@ViewInject(R.id.cart_num_img)
	private ImageView cartNumImage;

	@ViewInject(R.id.like_this)
	private ImageView likeThis;
	private ShoppingCartCountHandler countHandler;
	public LogCacheModel logCache;
	private String picUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commidity_detail_activity);
		// The phone size is set only once, when no height has been recorded yet.
		if (mContext.height <= 0) {
			mContext.setPhoneSize(this.getWindowManager());
		}
		ViewUtils.inject(this);
		// This may be null. When it is present it is tagged with this page's name. When it is
		// absent, click logs are written without refer or event id.
		logCache = (LogCacheModel) mExtras
				.get("key_refer_event_id");
		if (logCache != null) {
			logCache.pageName = "commodity_detail";
		}
		countHandler = new ShoppingCartCountHandler(cartNumImage,
				cartGoodsCount, R.mipmap.ic_shopcart_with_ring,
				R.mipmap.ic_shopcart_empty);
		countHandler.doGetCount(mContext);
		preloadDialog = new PreloadDialog(this, true);

		// The id extra is preferred. Otherwise the Commodity extra must be present, because its id
		// is read directly.
		if (mExtras.containsKey(KEY_COMMODITY_ID)) {
			itemId = mExtras.getLong(KEY_COMMODITY_ID,-1l);
		}else{
			itemInfo = (Commodity) mExtras.get(KEY_COMMIDITY_ITEM);
			itemId = itemInfo.id;
		}
		
		// The icon reflects the local favourite state when the screen opens, before any detail has
		// loaded.
		if (FavorUtils.isFavor(itemId)) {
			likeThis.setImageResource(R.mipmap.ic_liked_detail);
		} else {
			likeThis.setImageResource(R.mipmap.ic_like_detail);
		}

		mainFragment = new CommodityMainFragment();
		// Array order is the pager order: 0 is the main page and 1 is the description page. finish
		// relies on position 1 being the description.
		frags = new Fragment[] { mainFragment, new CommodityDescFragment() };
		initLisitener();
		// The dialog is shown before the request, and both the error and the response callbacks
		// dismiss it.
		preloadDialog.show();
		ItemService.getCommidityInfo(itemId, commListener);
	}

	private void initLisitener() {
		commListener = new BaseVollyListener(mContext) {

			@Override
			public void onErrorResponse(VolleyError err) {
				super.onErrorResponse(err);
				preloadDialog.dismiss();
			}

			@Override
			public void onResponse(String result) {
				FFResponse<CommodityDetail> response = JSONUtils.toObject(
						result, new TypeReference<FFResponse<CommodityDetail>>() {
						});
				// For an unparsable reply or an "error" status, detailInfo keeps its previous
				// value, so after a failed first load the share button does nothing.
				if (response == null) {
					ToastUtils.showShortToast(mContext, "请求服务器出错");
				} else if ("error".equals(response.status)) {
					ToastUtils.showShortToast(mContext, "请求服务器出错，"
							+ response.error);
				} else {
					detailInfo = response.data;
					// Fragments and the pager adapter are not built for an activity that is
					// already closing.
					if (!isFinishing()) {
						initInfos();
					}
				}
				preloadDialog.dismiss();
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The cart badge is refreshed after any activity started for a result returns, whether the
		// cart (request 2) or the attribute screen (request 1).
		countHandler.doGetCount(mContext);
	}

	private void initInfos() {
		// The thumbnail is used when present; otherwise the first main picture URL is used. The
		// same URL is later sent as the share image.
		picUrl = TextUtils.isEmpty(detailInfo.thumb) ? detailInfo.mainPicUrls[0]
				: detailInfo.thumb;
		Bundle args = new Bundle();
		args.putSerializable("commodity_info",
				detailInfo);

		// When opened by id only, a Commodity is built from the detail, with prices kept in fen.
		// When a Commodity was passed, its purchase limit is copied onto the detail, which is what
		// the attribute screen receives.
		if (itemInfo == null) {
			itemInfo = new Commodity();
			itemInfo.id = itemId;
			itemInfo.title = detailInfo.title;
			itemInfo.specs = detailInfo.specs;
			itemInfo.price = detailInfo.priceFen;
			itemInfo.originPrice = detailInfo.originPriceFen;
			itemInfo.listPic = picUrl;
		} else {
			detailInfo.purchaseLimit = itemInfo.purchaseLimit;
		}
		// Both fragments receive the same Bundle holding the detail.
		frags[1].setArguments(args);
		mainFragment.setArguments(args);
		mainPager.setAdapter(new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {

				return frags[position];
			}

			@Override
			public int getCount() {
				// The count is fixed at 2 to match the frags array.
				return 2;
			}
		});

		// These tags carry the item, position 0 and the log cache to ComFavorClickListener, which
		// switches between the liked and unliked icons.
		likeThis.setTag(R.string.commid_tag_com, itemInfo);
		likeThis.setTag(R.string.commid_tag_position, 0);
		likeThis.setTag(R.string.comm_tag_log_cache, logCache);
		likeThis.setOnClickListener(new ComFavorClickListener(mContext,
				R.mipmap.ic_liked_detail, R.mipmap.ic_like_detail));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@OnClick({ R.id.go_back, R.id.put_in_cart, R.id.go_may_cart, R.id.share_this })
	public void onMainBtnClick(View v) {
		// A click model is built for every button, but go_back returns before writeLog, and share
		// returns before it too when no detail has loaded, so neither of those is logged.
		LogClickModel clickModel = new LogClickModel();
		clickModel.clickType = "button";
		if (logCache != null) {
			clickModel.refer = logCache.refer;
			clickModel.eventId = logCache.eventId;
		}
		clickModel.pageName = pageName;
		clickModel.data = itemId;
		switch (v.getId()) {
		case R.id.go_back:
			finish();
			return;
		case R.id.go_may_cart:
			clickModel.name = "go_my_cart";
			Intent cartIntent = new Intent(this, ShoppingCartActivity.class);
			startActivityForResult(cartIntent, 2);
			break;
		case R.id.share_this:
			clickModel.name = "share_commodity";
			if (detailInfo == null) {
				return;
			}
			Intent shareIntent = new Intent(this, UmengShareActivity.class);
			shareIntent.putExtra("share_title",
					detailInfo.title);
			String des = detailInfo.specs;
			if (TextUtils.isEmpty(des)) {
				shareIntent.putExtra("share_desc",
						String.format("特价：%s元，立省%s元",
								NumberUtils.toDouble(detailInfo.priceFen),
								NumberUtils.toDouble(detailInfo.originPriceFen
										- detailInfo.priceFen)));
			} else {
				// When specs are present, they are added to the description ahead of the price
				// text.
				shareIntent.putExtra(
						"share_desc",
						String.format("规格：%s；特价：%s元，立省%s元", des,
								NumberUtils.toDouble(detailInfo.priceFen),
								NumberUtils.toDouble(detailInfo.originPriceFen
										- detailInfo.priceFen)));
			}

			shareIntent.putExtra("share_img", picUrl);
			shareIntent.putExtra("share_url",
					HjUtils.getCommodityUrl(itemId));
			shareIntent.putExtra("share_refer", pageName);
			shareIntent.putExtra("share_data", itemId);
			startActivity(shareIntent);
			break;
		case R.id.put_in_cart:
			clickModel.name = "go_commodity_attr";
			Intent intent = new Intent(this, CommodityAttrActivity.class);
			intent.putExtra("key_goods_item", detailInfo);
			intent.putExtra("key_refer_event_id", logCache);
			// Request code 1; the result only triggers a cart count refresh in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
		QijiLogger.writeLog(clickModel);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void finish() {
		// Both the back button and the system back end up here. On the description page they
		// scroll back to the main page and reset it to the top instead of closing the screen.
		if (mainPager.getCurrentItem() == 1) {
			mainPager.setCurrentItem(0);
			mainFragment.scrollTop();
		} else {
			super.finish();
		}
	}
}
