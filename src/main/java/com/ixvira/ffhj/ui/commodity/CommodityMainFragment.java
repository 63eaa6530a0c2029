/*
 * Shows the main page of a product's detail view: title, specs, prices, postage, a swipeable
 * picture carousel and a comparison block fed by a price request. onCreateView injects the views,
 * builds the price listener and fires the request. init, called separately through the base
 * fragment, fills the static fields from detailInfo. The carousel pads multi-image lists with
 * wrap-around pages so that a page-change listener can move dots and keep paging circular. onClick
 * logs taps and opens the attributes screen, switches the outer pager, or starts a chat through
 * the WPA helper.
 */
package com.ixvira.ffhj.ui.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.NumberUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.core.widget.adapter.ImageViewPagerAdapter;
import com.ixvira.core.widget.listener.PointPageChangeListener;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.model.HjPrice;
import com.ixvira.ffhj.service.ItemService;
import com.tencent.open.wpa.WPA;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.codehaus.jackson.type.TypeReference;

public class CommodityMainFragment extends CommodityBaseFragment {

    @ViewInject(R.id.commidity_progress)
    private LinearLayout pointGroup;

    @ViewInject(R.id.commidity_main_pics)
    private ViewPager mainPics;

    @ViewInject(R.id.commidity_title)
    private TextView commName;
    @ViewInject(R.id.commidity_model)
    private TextView commModel;
    @ViewInject(R.id.commidity_price)
    private TextView price;
    @ViewInject(R.id.commidity_origin_price)
    private TextView originPrice;
    @ViewInject(R.id.commidity_price_chaoshi)
    private TextView chaoshiPrice;
    @ViewInject(R.id.commidity_price_jd)
    private TextView jdPrice;
    @ViewInject(R.id.commidity_price_one_shop)
    private TextView oneShopPrice;
    @ViewInject(R.id.post_city)
    private TextView postCity;
    @ViewInject(R.id.post_fee)
    private TextView postage;

    @ViewInject(R.id.show_commidity_attrs)
    private View showAttrsView;

    @ViewInject(R.id.show_commidity_attrs_ul)
    private View showAttrsViewUl;

    @ViewInject(R.id.commidity_detail_scroll)
    private ScrollView scrollView;

    @ViewInject(R.id.commidity_price_compare)
    private LinearLayout llCompare;

    @ViewInject(R.id.commidity_price_compare_chaoshi)
    private LinearLayout llCompareChaoshi;

    @ViewInject(R.id.commidity_price_compare_jd)
    private LinearLayout llCompareJD;

    @ViewInject(R.id.commidity_price_compare_one_shop)
    private LinearLayout llCompareYHD;

    /**
     * Created in init and used by the contact click, so that click relies on init having run
     * first.
     */
    private WPA qqWpa;

    /**
     * Last price-comparison payload from the server; stays null until a successful response
     * arrives.
     */
    private HjPrice hjPrice;

    private BaseVollyListener priceListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views must be injected before the request goes out, because the listener writes into
        // injected fields when the response arrives.
        View mainView = inflater.inflate(R.layout.commidity_detail_main, container, false);
        ViewUtils.inject(this, mainView);
        // Has to run before getPrice, or the request would be handed a null listener.
        initListener();
        ItemService.getPrice(detailInfo.id,priceListener);
        return mainView;
    }

    private void initListener(){
        priceListener=new BaseVollyListener(){
            @Override
            public void onErrorResponse(VolleyError err) {
                super.onErrorResponse(err);
            }

            @Override
            public void onResponse(String result) {
                Log.e("参考价结果result===",result);
                FFResponse<HjPrice> hjResponse=JSONUtils.toObject(result, new TypeReference<FFResponse<HjPrice>>() {});
                // A null parse result and a status of "error" are handled alike: a toast, with the
                // comparison block left in its current state.
                if (hjResponse==null||"error".equals(hjResponse.status)){
                    ToastUtils.showShortToast(mContext,"请求服务器出错");
                    return;
                }
                hjPrice=hjResponse.data;
                if (hjPrice!=null){
                    llCompare.setVisibility(View.VISIBLE);

                    Log.e("京东价格：",hjPrice.jdPrice+"");
                    FFViewUtils.setPrice(jdPrice, NumberUtils.toDouble(hjPrice.jdPrice));
                    FFViewUtils.setPrice(oneShopPrice, NumberUtils.toDouble(hjPrice.yhdPrice));

                    // A reference price is shown only when it is nonzero and not below our own
                    // price, e.g. priceFen 3990 keeps a jdPrice of 4500 and hides one of 3500.
                    if (hjPrice.jdPrice==0|| hjPrice.jdPrice<detailInfo.priceFen){
                        llCompareJD.setVisibility(View.GONE);
                    }
                    if (hjPrice.yhdPrice==0|| hjPrice.yhdPrice<detailInfo.priceFen){
                        llCompareYHD.setVisibility(View.GONE);
                    }
                    // Hides the whole block when both prices are below ours. Both being 0 also
                    // hides it whenever priceFen is positive. If one price is 0 and the other is
                    // at least ours, only that one row disappears.
                    if ((hjPrice.jdPrice<detailInfo.priceFen&hjPrice.yhdPrice<detailInfo.priceFen)){
                        llCompare.setVisibility(View.GONE);
                    }
                }
            }
        };
    }

    /**
     * Null-safe, since scrollView exists only after onCreateView has injected it.
     */
    public void scrollTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void init() {
        // Without a detail record there is nothing to show, so every view keeps its layout
        // defaults.
        if (detailInfo == null)
            return;
        FFViewUtils.setPrice(chaoshiPrice, detailInfo.originPriceFen);

        qqWpa = new WPA(mainActivity, Tencent.createInstance(UmengUtils.QQ_APP_ID, mContext).getQQToken());
        commName.setText(detailInfo.title);
        commModel.setText(detailInfo.specs);
        FFViewUtils.setPrice(price, detailInfo.priceFen);
        // Shows the saving rather than a price, e.g. originPriceFen 5000 minus priceFen 3990 gives
        // 1010.
        FFViewUtils.setPrice(originPrice, detailInfo.originPriceFen - detailInfo.priceFen);
        postage.setText(detailInfo.postFeeText);
        postCity.setText(detailInfo.location);

        String[] mainPicUrls = detailInfo.mainPicUrls;
        ArrayList<ImageView> imageViews = new ArrayList<>();
        int len;
        // With no URLs a single placeholder page is shown. len stays 0, so no dots and no page
        // listener are set up.
        if (mainPicUrls == null || mainPicUrls.length == 0) {
            ImageView imageView = new ImageView(mainActivity);
            imageView.setImageResource(R.mipmap.im_load_720_720);
            imageViews.add(imageView);
            len = 0;
            pointGroup.setVisibility(View.GONE);
        } else {
            len = mainPicUrls.length;
            // A single picture needs no padding and no dots, and len 1 also skips the listener
            // below.
            if (len == 1) {
                ImageView imageView = new ImageView(mainActivity);
                ImageLoaderUtil.displayImage(detailInfo.mainPicUrls[0], imageView, R.mipmap.im_load_720_720);
                imageViews.add(imageView);
                pointGroup.setVisibility(View.GONE);
            } else {
                pointGroup.removeAllViews();
                pointGroup.setVisibility(View.VISIBLE);
                // extra first/last pages wrap around for circular paging
                addImageView(mainPicUrls[len - 1], imageViews);
                // Builds len+2 pages: last, every real image, then first. With a, b, c that is c,
                // a, b, c, a. Only the real images get a dot, and the first dot starts selected.
                for (int i = 0; i < len; i++) {
                    addImageView(mainPicUrls[i], imageViews);
                    FFViewUtils.addPoint(pointGroup, R.drawable.sel_green_gray, mainActivity,i==0);
                }
                addImageView(mainPicUrls[0], imageViews);
            }
        }
        ViewGroup.LayoutParams layoutParam = mainPics.getLayoutParams();
        // Sets the pager's height to mContext.width, so the carousel is as tall as that width
        // value.
        layoutParam.height = mContext.width;
        mainPics.setLayoutParams(layoutParam);
        mainPics.setAdapter(new ImageViewPagerAdapter(imageViews));
        if (len > 1) {
            // Passes the padded page count and the real count. Page 1 is the first real image,
            // because page 0 is the wrap-around copy of the last one.
            mainPics.setOnPageChangeListener(new PointPageChangeListener(pointGroup, mainPics, len + 2, len));
            mainPics.setCurrentItem(1);
        }
        // Both attribute entries are hidden when the item has no sale attributes; otherwise they
        // keep their layout visibility.
        if (detailInfo.saleAttrs == null || detailInfo.saleAttrs.length == 0) {
            showAttrsView.setVisibility(View.GONE);
            showAttrsViewUl.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.show_commidity_attrs, R.id.show_commidity_desc, R.id.concat_us})
    public void onClick(View view) {
        // The page context is copied from logCache only when it exists; otherwise those log fields
        // stay at their defaults.
        LogClickModel clickModel = new LogClickModel();
        if (mainActivity.logCache != null) {
            clickModel.pageName=mainActivity.logCache.pageName;
            clickModel.refer = mainActivity.logCache.refer;
            clickModel.eventId = mainActivity.logCache.eventId;
        }
        clickModel.data = detailInfo.itemId;
        clickModel.clickType = "button";
        switch (view.getId()) {
            case R.id.show_commidity_attrs:
                Intent intent = new Intent(mainActivity, CommodityAttrActivity.class);
                intent.putExtra("key_goods_item", detailInfo);
                intent.putExtra("key_refer_event_id", mainActivity.logCache);
                // Request code 1 marks the result of the attributes screen.
                startActivityForResult(intent, 1);
                clickModel.name="go_commodity_attr";
                QijiLogger.writeLog(clickModel);
                break;
            case R.id.show_commidity_desc:
                // Switches the outer pager to page 1. This branch writes no click log.
                mainActivity.mainPager.setCurrentItem(1);
                break;
            case R.id.concat_us:
                int result = qqWpa.startWPAConversation(mainActivity, UmengUtils.QQ_CONTACT, "");
                // Any nonzero return is treated as failure and shown as a toast, but the click is
                // logged either way.
                if (result != 0) {
                    ToastUtils.showShortToast(mContext,"发起会话失败");
                }
                clickModel.name="contact_us";
                QijiLogger.writeLog(clickModel);
                break;
        }
    }

    private void addImageView(String mainPicUrl, ArrayList<ImageView> imageViews) {
        ImageView imageView = new ImageView(mainActivity);
        // FIT_XY stretches each picture to fill the page instead of cropping it.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageViews.add(imageView);
        ImageLoaderUtil.displayImage(mainPicUrl, imageView, R.mipmap.im_load_720_720);
    }

}
