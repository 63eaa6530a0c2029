/*
 * Lets the user pick one value per sale attribute of a commodity, choose a quantity and add the
 * result to the shopping cart. initViews fills the panel from the intent's CommodityDetail and
 * builds one tag row per attribute. Each row's MyTagClick writes the chosen index into attrCheck
 * and calls resetAttrTips, which joins the chosen ids into a key, looks up that combination in
 * mallStores and shows its stock via setGoodNum. Confirming builds a ShoppingCartGoods in
 * checkPutInCart and hands it to putInCart, which adds it on the server or locally, then animates
 * and finishes on success.
 */
package com.ixvira.ffhj.ui.commodity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.service.BaseVollyListener;
import com.ixvira.core.service.FFResponse;
import com.ixvira.core.utils.FFViewUtils;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.JSONUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.widget.tagview.Tag;
import com.ixvira.core.widget.tagview.TagListView;
import com.ixvira.core.widget.tagview.TagView;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.image.CircularImage;
import com.ixvira.ffhj.model.CommodityDetail;
import com.ixvira.ffhj.model.ProductAttr;
import com.ixvira.ffhj.model.SaleAttribute;
import com.ixvira.ffhj.model.ShopProduct;
import com.ixvira.ffhj.model.ShoppingCartGoods;
import com.ixvira.ffhj.service.ShopCartService;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.PreloadDialog;
import com.ixvira.ffhj.utils.HjUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.codehaus.jackson.type.TypeReference;

/**
 * 选择商品属性等
 *
 */
public class CommodityAttrActivity extends BaseActivity {

    public static final String KEY_GOODS_ITEM = "key_goods_item";
    public static final String PAGE_NAME = "mall_goods_detail";

    /**
     * Result code passed to setResult by finishPut once an add succeeds.
     */
    public final static int RES_CODE_BUY = 0x10001;

    /**
     * 添加到购物车
     */
    private ShoppingCartGoods cartGoods;


    @ViewInject(R.id.buy_count_add)
    private TextView addBtn;
    @ViewInject(R.id.attrs_tips)
    private TextView attrTips;
    @ViewInject(R.id.commidity_attrs_layout)
    private LinearLayout attrsLayout;

    @ViewInject(R.id.buy_count_reduce)
    private TextView reduceBtn;
    @ViewInject(R.id.buy_count_num)
    private TextView buyCount;
    @ViewInject(R.id.buy_count_limit_tips)
    private TextView buyCountLimit;


    @ViewInject(R.id.commidity_title)
    private TextView title;
    @ViewInject(R.id.commidity_storage)
    private TextView goodsNums;
    @ViewInject(R.id.commidity_thumb)
    private CircularImage goodsPic;
    @ViewInject(R.id.commidity_lay)
    private RelativeLayout commLay;
    @ViewInject(R.id.commidity_thumb_anm)
    private ImageView goodsPicAnim;
    @ViewInject(R.id.commidity_price)
    private TextView price;
    /**
     * 商品属性的组合及库存
     */
    private HashMap<String, ShopProduct> mallStores;

    private CommodityDetail itemInfo;

    /**
     * 已选属性 每个选种下标
     */
    private int[] attrCheck;
    /**
     * List image of the item: its thumb, or the first main picture when the thumb is empty; used
     * both for the header image and the cart entry.
     */
    private String picUrl;
    /**
     * Stock used for the cart check: the item's total stock when there are no attribute
     * combinations, otherwise the stock of the fully chosen combination, or 0 when that
     * combination is not listed.
     */
    private int attrStorge;
    private PreloadDialog preloadDialog;

    /**
     * Referring log event from the extras; when present, its refer, eventId and pageName are
     * copied into the click log in putInCart.
     */
    private LogCacheModel logCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commidity_attrs_activity);
        // Stretches the window to mContext.width so the panel spans that width.
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = mContext.width;
        window.setAttributes(p);
        this.mallStores = new HashMap<String, ShopProduct>();
        preloadDialog = new PreloadDialog(this, true);
        preloadDialog.show();
        // itemInfo must be read before initViews, which builds every view from it.
        this.itemInfo = (CommodityDetail) this.getIntent().getExtras().get(CommodityAttrActivity.KEY_GOODS_ITEM);
        this.logCache = (LogCacheModel) this.mExtras.get("key_refer_event_id");
        // Injection must run before initViews, since it fills the @ViewInject fields that
        // initViews touches.
        ViewUtils.inject(this);
        initViews();
        // initViews runs synchronously, so the dialog is dismissed straight after it returns.
        preloadDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @OnClick({R.id.confirm_buy_btn, R.id.attr_close_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.attr_close_btn:
                finish();
                break;
            case R.id.confirm_buy_btn:
                // checkPutInCart shows its own toast and returns null when an attribute is
                // unpicked or stock is short, so nothing is added in that case.
                this.cartGoods = this.checkPutInCart();
                if (this.cartGoods != null) {
                    this.putInCart();
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void putInCart() {
        // The click log is built up front but written only once an add result is known; on a
        // network error it is not written.
        LogClickModel clickModel = new LogClickModel();
        clickModel.clickType = "button";
        if (logCache != null) {
            clickModel.refer = logCache.refer;
            clickModel.eventId = logCache.eventId;
            clickModel.pageName = logCache.pageName;
        }
        clickModel.data = itemInfo.itemId;
        clickModel.name = "put_in_cart";
        // A positive userId sends the goods to the server and waits for the reply; otherwise
        // ShopCartService.add stores them and returns the status code at once.
        if (mContext.userId > 0) {
            preloadDialog.setMessage("正在加入购物车...");
            preloadDialog.show();
            ShopCartService.add(cartGoods, new BaseVollyListener(mContext) {
                @Override
                public void onErrorResponse(VolleyError err) {
                    super.onErrorResponse(err);
                    preloadDialog.dismiss();
                }

                @Override
                public void onResponse(String s) {
                    // A reply that does not parse counts as failure. An error status whose
                    // message, lowercased with spaces removed, contains purchaselimit (Purchase
                    // Limit becomes purchaselimit) maps to the over-limit code. Every other reply
                    // is success.
                    FFResponse<String> response = JSONUtils.toObject(s, new TypeReference<FFResponse<String>>() {
                    });
                    if (response == null) {
                        succAddCart(ShopCartService.ADD_CART_FAIL);
                    } else if ("error".equals(response.status)) {
                        String error = response.error;
                        if (error.toLowerCase().replace(" ", "").contains("purchaselimit")) {
                            succAddCart(ShopCartService.ADD_CART_OUTLIMIT);
                        } else {
                            succAddCart(ShopCartService.ADD_CART_FAIL);
                        }
                    } else {
                        succAddCart(ShopCartService.ADD_CART_SUCC);
                    }
                    preloadDialog.dismiss();
                    QijiLogger.writeLog(clickModel);
                }
            });
        } else {
            int i = ShopCartService.add(cartGoods);
            succAddCart(i);
            QijiLogger.writeLog(clickModel);
        }
    }

    /**
     * Maps an add status code to feedback. Only success closes the screen: it clears the
     * background, hides the panel, shows the moving image and calls finishPut when the animation
     * ends. The other codes only toast and leave the panel open for changes.
     */
    private void succAddCart(int i) {
        switch (i) {
            case ShopCartService.ADD_CART_SUCC:
                ToastUtils.showShortToast(mContext, getResources().getString(R.string.cart_add_succ));
                findViewById(R.id.commidity_all).setBackgroundResource(android.R.color.transparent);
                commLay.setVisibility(View.GONE);
                goodsPicAnim.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_shaopcart);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finishPut();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                goodsPicAnim.startAnimation(anim);
                break;
            case ShopCartService.ADD_CART_OUTLIMIT:
                ToastUtils.showShortToast(mContext, getResources().getString(R.string.cart_add_outlimit));
                break;
            case ShopCartService.ADD_CART_OUTSTOR:
                ToastUtils.showShortToast(mContext, getResources().getString(R.string.cart_add_outstor));
                break;
            case ShopCartService.ADD_CART_FAIL:
                ToastUtils.showShortToast(mContext, getResources().getString(R.string.cart_add_fail));
                break;
        }
    }

    public void finishPut() {
        setResult(RES_CODE_BUY);
        this.finish();
    }

    @OnClick({R.id.buy_count_add, R.id.buy_count_reduce})
    public void onCountClick(View view) {
        switch (view.getId()) {
            case R.id.buy_count_add:
                // A purchaseLimit of -1 or 0 means no limit. Stock is read back from goodsNums,
                // which setGoodNum keeps at the item's total or the chosen combination's stock,
                // even while that view is hidden.
                if (purchaseLimit > 0 && currentBuyCount >= purchaseLimit) {
                    ToastUtils.showShortToast(mContext, "已到限购数");
                    return;
                }
                int nowStore = Integer.parseInt(goodsNums.getText().toString());
                if (currentBuyCount >= nowStore) {
                    ToastUtils.showShortToast(mContext, "已到最大库存");
                    return;
                }
                currentBuyCount++;
                buyCount.setText(String.valueOf(currentBuyCount));
                // Reaching either bound disables add; e.g. stock 3, limit 2, count 1: one tap
                // gives 2, which equals the limit, so add is disabled with a toast.
                if (currentBuyCount == nowStore) {
                    ToastUtils.showShortToast(mContext, "已到最大库存");
                    addBtn.setEnabled(false);
                }
                if (currentBuyCount == purchaseLimit) {
                    ToastUtils.showShortToast(mContext, "已到限购数");
                    addBtn.setEnabled(false);
                }

                // Any increase leaves room to go down again.
                if (!reduceBtn.isEnabled()) {
                    reduceBtn.setEnabled(true);
                }

                break;
            case R.id.buy_count_reduce:
                // Quantity never drops below 1; reaching 1 disables reduce, and any decrease
                // re-enables add.
                if (currentBuyCount != 1) {
                    if (!addBtn.isEnabled()) {
                        addBtn.setEnabled(true);
                    }
                    currentBuyCount--;
                    buyCount.setText(String.valueOf(currentBuyCount));
                    if (currentBuyCount == 1) {
                        reduceBtn.setEnabled(false);
                    }
                }
                break;
        }

    }

    /**
     * Quantity shown in buyCount; it starts at 1, which is why initViews disables reduce.
     */
    int currentBuyCount = 1;
    /**
     * Stays -1 unless initViews copies a positive item limit; values of 0 or below mean no limit.
     */
    int purchaseLimit = -1;

    /**
     * 检查购买的商品是否存在
     *
     * @return 已选符合的商品, null 为未到选择数
     */
    public ShoppingCartGoods checkPutInCart() {
        // Builds the cart entry from the current choice. Every attribute row must be chosen;
        // labels are joined with newlines and ids with |. For example, Color index 1 (id 12) and
        // Size index 0 (id 30) give goodsAttrId 12|30, which matches a product's goodsAttr key.
        // The quantity is then checked against attrStorge.
        ShoppingCartGoods cartGoods = new ShoppingCartGoods();

        if (attrCheck != null) {
            SaleAttribute[] attrs = itemInfo.saleAttrs;

            StringBuilder attrStr = new StringBuilder();
            StringBuilder attrIdStr = new StringBuilder();

            for (int i = 0; i < attrCheck.length; i++) {
                if (attrCheck[i] < 0) {
                    ToastUtils.show(mContext, "请选择属性", Toast.LENGTH_SHORT);
                    return null;
                }

                ProductAttr productAttr = attrs[i].productAttrList[attrCheck[i]];
                attrStr.append(attrs[i].title).append(" : ").append(productAttr.value);
                attrIdStr.append(productAttr.id);

                if (i != attrCheck.length - 1) {
                    attrStr.append("\n");
                    attrIdStr.append("|");
                }

            }

            cartGoods.goodsAttr = attrStr.toString();
            cartGoods.goodsAttrId = attrIdStr.toString();
            // productId is left unset when no product carries this attribute key.
            ShopProduct product = this.getProduct(cartGoods.goodsAttrId);
            if (product != null) {
                cartGoods.productId = product.id;
            }
            attrIdStr.setLength(0);
            attrStr.setLength(0);
        }

        // Fails with a toast and null when the quantity exceeds attrStorge, e.g. count 4 against
        // stock 3.
        if (Integer.parseInt(buyCount.getText().toString()) > attrStorge) {
            ToastUtils.show(mContext, "库存不足", Toast.LENGTH_SHORT);
            cartGoods = null;
        } else {
            cartGoods.storage = attrStorge;
            cartGoods.itemId = itemInfo.itemId;
            cartGoods.title = itemInfo.title;
            cartGoods.number = Integer.parseInt(buyCount.getText().toString());
            cartGoods.userId = mContext.userId;
            cartGoods.listPic = picUrl;
            cartGoods.price = itemInfo.priceFen;
            cartGoods.specs = itemInfo.specs;
            cartGoods.purchaseLimit=itemInfo.purchaseLimit;
        }

        return cartGoods;
    }


    /**
     * Linear search for the first product whose goodsAttr equals the joined id key; returns null
     * when none matches.
     */
    private ShopProduct getProduct(String goodsAttr) {
        for (int i = 0; i < this.itemInfo.products.length; i++) {
            if (this.itemInfo.products[i].goodsAttr.equals(goodsAttr)) {
                return this.itemInfo.products[i];
            }
        }
        return null;
    }


    private void initViews() {
        // The panel takes mContext.width and 70 percent of mContext.height; for example, a height
        // of 1920 gives 1344.
        ViewGroup.LayoutParams p = commLay.getLayoutParams();
        p.width = mContext.width;
        p.height = (int)(mContext.height * 0.7);
        commLay.setLayoutParams(p);


        reduceBtn.setEnabled(false);

        picUrl = itemInfo.thumb;
        if (TextUtils.isEmpty(picUrl)) {
            picUrl = itemInfo.mainPicUrls[0];
        }
        this.setGoodNum(itemInfo.storge);
        this.title.setText(itemInfo.title);
        FFViewUtils.setPrice(this.price, itemInfo.priceFen);

        ImageLoaderUtil.displayImage(picUrl, this.goodsPic, R.mipmap.im_load_80_80);

        SaleAttribute[] attrs = itemInfo.saleAttrs;
        if (attrs != null && attrs.length > 0) {
            // -1 marks a row with nothing chosen; checkPutInCart and resetAttrTips both test for
            // it.
            attrCheck = new int[attrs.length];
            Arrays.fill(attrCheck, -1);
            for (int i = 0; i < attrs.length; i++) {
                View attView = mLayoutInflater.inflate(R.layout.commidity_attrs_tag_list, null);
                TagListView rows = (TagListView) attView.findViewById(R.id.attrs_list);

                TagListView.Adapter adpater = HjUtils.getTagAdapter(attrs[i].productAttrList, null);
                rows.setAdapter(adpater);
                this.attrsLayout.addView(attView);
                // Each row gets its own listener holding its row index i.
                rows.setOnTagClickListener(new MyTagClick(i));
            }
        } else {
            // With no attributes, attrCheck stays null, which checkPutInCart uses to skip the
            // attribute step.
            attrsLayout.setVisibility(View.GONE);
            attrTips.setVisibility(View.GONE);
        }

        // Products are indexed by goodsAttr so resetAttrTips can look up a combination by its
        // joined id key. Without attributes or products, the item's total stock becomes attrStorge
        // instead.
        if (itemInfo.products != null && attrCheck != null) {
            for (int i = 0; i < itemInfo.products.length; i++) {
                mallStores.put(itemInfo.products[i].goodsAttr, itemInfo.products[i]);
            }
        } else {
            attrStorge = itemInfo.storge;
        }

        this.setGoodNum(itemInfo.storge);

        // A positive limit is shown and enforced; e.g. limit 1 with count 1 disables add at once.
        if (itemInfo.purchaseLimit > 0) {
            buyCountLimit.setVisibility(View.VISIBLE);
            buyCountLimit.setText(String.format(getResources().getString(R.string.buy_count_limit), itemInfo.purchaseLimit));
            purchaseLimit = itemInfo.purchaseLimit;
            if (currentBuyCount >= purchaseLimit || currentBuyCount >= itemInfo.storge) {
                addBtn.setEnabled(false);
            }
        }

    }

    /**
     * Rebuilds the selection text and stock after a tag tap. Each row adds its value, or a prompt,
     * to the tips, and its id, or -1, to the key, so Color id 12 with Size unpicked gives 12|-1.
     * Only a key without -1 is looked up: a listed combination sets attrStorge to its stock, an
     * unlisted one to 0, and a partial choice just shows the item's total.
     */
    public void resetAttrTips() {
        StringBuilder tips = new StringBuilder();
        StringBuilder productKey = new StringBuilder();
        SaleAttribute[] attrs = itemInfo.saleAttrs;
        if (attrs == null || attrs.length == 0) {
            attrTips.setVisibility(View.GONE);
            this.setGoodNum(this.itemInfo.storge);
        } else {
            for (int i = 0; i < attrs.length; i++) {
                if (attrCheck[i] >= 0) {
                    ProductAttr pro = attrs[i].productAttrList[attrCheck[i]];
                    tips.append(pro.value).append(" ");
                    productKey.append(pro.id);
                } else {
                    tips.append("请选择规格属性");
                    productKey.append("-1");
                }

                if (i != attrCheck.length - 1) {
                    productKey.append("|");
                }
            }

            this.attrTips.setText(tips.toString());
            if (productKey.indexOf("-1") < 0) {
                ShopProduct sp = this.mallStores.get(productKey.toString());
                if (sp != null) {
                    this.attrStorge = sp.storge;
                } else {
                    this.attrStorge = 0;
                }
                this.setGoodNum(attrStorge);
            } else {
                this.setGoodNum(this.itemInfo.storge);
            }
            tips.setLength(0);
            productKey.setLength(0);
        }
    }

    /**
     * Shows a stock figure and re-enables add when the count is below it and not at the limit;
     * this method never disables add. Stock above 20 hides both the number and its tip label.
     */
    private void setGoodNum(int storge) {
        goodsNums.setText(String.valueOf(storge));
        if (currentBuyCount < storge && currentBuyCount != purchaseLimit) {
            addBtn.setEnabled(true);
        }
        if (storge > 20) {
            goodsNums.setVisibility(View.GONE);
            this.findViewById(R.id.commidity_storage_tip).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.commidity_storage_tip).setVisibility(View.VISIBLE);
            goodsNums.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listener for one attribute row: pos is the row's index into attrCheck, and lastView is the
     * tag currently checked in that row.
     */
    class MyTagClick implements TagListView.OnTagClickListener {
        TagView lastView;
        int pos;

        public MyTagClick(int pos) {
            this.pos = pos;

        }

        @Override
        public void onTagClick(TagView tagView, Tag tag) {
            // Unchecks the previous tag first so a row holds one choice; tapping the already
            // checked tag therefore clears it and sets attrCheck back to -1.
            if (lastView != null) {
                lastView.setChecked(false);
            }

            if (tagView.isChecked()) {
                lastView = tagView;
                attrCheck[pos] = tag.index;
            } else {
                attrCheck[pos] = -1;
                lastView = null;
            }

            resetAttrTips();
        }
    }
}
