/*
 * Hosts the main screen: four tab fragments switched by a bottom RadioGroup, left and right drawer
 * menus in one DrawerLayout, and a cart count badge. A tab switch flows from bootom.check through
 * FragmentTabAdapter, whose extra listener updates the title and the search icon. changeTo is the
 * entry used by the menus, saved state, pushes and activity results. Launch and new intents go
 * through doPushMsg, which opens a tab, a product, a category or an article. Every activity result
 * refreshes the left menu header and may refresh a tab fragment or switch tabs, and an
 * is_app_running preference stays true until finish or destroy.
 */
package com.ixvira.ffhj.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogCacheModel;
import com.ixvira.core.utils.PhoneUtils;
import com.ixvira.core.utils.ToastUtils;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.core.widget.adapter.FragmentTabAdapter;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.cate.enums.Category;
import com.ixvira.ffhj.cate.ui.CategoryCommidityActivity;
import com.ixvira.ffhj.find.ui.FindDetailActivity;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.MineFragment;
import com.ixvira.ffhj.mine.ui.ShoppingCartActivity;
import com.ixvira.ffhj.recom.ui.RecommendFragment;
import com.ixvira.ffhj.search.ui.SearchMainActivity;
import com.ixvira.ffhj.utils.HjUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.io.Serializable;
import java.util.HashMap;

public class MainActivity extends BaseFragmentActivity {

    @ViewInject(R.id.rg_main)
    protected RadioGroup bootom;
    @ViewInject(R.id.title_text_main)
    private TextView titleText;
    /**
     * Bottom radio ids in tab order. An index into this array is also an index into fragments and
     * titleRes, so all three must stay aligned.
     */
    private int[] radioViewIds = new int[]{R.id.rb_main_recom, R.id.rb_main_cate, R.id.rb_main_find, R.id
            .rb_main_mine};
    private int[] titleRes = new int[]{R.string.tab_recom, R.string.tab_cate, R.string.tab_find, R.string.tab_mine};

    //侧滑菜单容器，整个内容停靠在此，可以左右滑动
    @ViewInject(R.id.main_continer)
    public DrawerLayout mainContiner;
    //购物车，点击跳转到购物车界面
    @ViewInject(R.id.go_shop_cart)
    private ImageView goShopCart;
    //购物车的商品数量
    @ViewInject(R.id.shop_cart_cout)
    private TextView cartGoodsCount;
    //左侧的用户菜单
    private LeftMenuFragment leftMenu;
    /**
     * Right drawer fragment; the drawer listener asks it to load its favourites each time it
     * opens.
     */
    private RightMenuFragment rightMenu;
    /**
     * Holds the current tab index, which is read when saving state, naming pages and deciding
     * refreshes.
     */
    private FragmentTabAdapter tabAdapter;
    //是否已处理启动时的通知消息
    public boolean isPushMessage = false;
    //购物车数量
    public ShoppingCartCountHandler countHandler;
    //搜索框
    @ViewInject(R.id.main_go_search)
    public View mainGoSearch;

    /**
     * Bundle key under which onSaveInstanceState stores the current tab index.
     */
    private static final String STORE_MAIN_TAB_INDEX = "main_tab_index";
    /**
     * Tab fragments in radio order: 0 recommend, 1 category, 2 find, 3 mine. They are looked up
     * from the layout, not created here.
     */
    private Fragment[] fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //友盟分享初始化
        UmengUtils.initShareController(this);
        pageName = "main";
        // Injection must come before any use of the @ViewInject fields below.
        ViewUtils.inject(this);
        // 设置默认的Checked视图
        bootom.check(radioViewIds[0]);
        // Marks the app as running in shared preferences; finish and onDestroy set it back to
        // false.
        PhoneUtils.getEditor(mContext).putBoolean("is_app_running", true).commit();
        // 初始化
        countHandler = new ShoppingCartCountHandler(goShopCart, cartGoodsCount, R.mipmap.ic_cart_num, R.mipmap
                .ic_cart_top_right);
        initTabEvent();
        // Measures the screen only while the stored width is still zero or less.
        if (mContext.width <= 0) {
            mContext.setPhoneSize(getWindowManager());
        }

        //APP 更新
        UmengUpdateAgent.update(this);

        mainContiner.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Only the right drawer triggers a load: each time it opens, rightMenu fetches its
                // favourites data.
                if (drawerView.getId() == R.id.main_right_menu) {
                    rightMenu.startGetFavorData();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        //恢复Tab
        if (savedInstanceState != null) {
            int checkIndex = savedInstanceState.getInt(STORE_MAIN_TAB_INDEX, 0);
            // Index 0 is already checked above, so only other saved tabs need switching.
            if (checkIndex > 0) {
                changeTo(checkIndex);
            }
        }
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //处理Push打开的动作
        if (!isPushMessage) {
            doPushMsg(getIntent());
            isPushMessage = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to reselect this tab after the activity is recreated.
        outState.putInt(STORE_MAIN_TAB_INDEX, tabAdapter.getCurrentTab());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取购物车数量
        countHandler.doGetCount(mContext);
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }

    /**
     * 切换逻辑
     */
    private void initTabEvent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragments = new Fragment[4];
        fragments[0] = fragmentManager.findFragmentById(R.id.recom_fragment);
        fragments[1] = fragmentManager.findFragmentById(R.id.cate_fragment);
        fragments[2] = fragmentManager.findFragmentById(R.id.find_fragment);
        fragments[3] = fragmentManager.findFragmentById(R.id.mine_fragment);

        // The adapter is given the fragments and the radio group; the listener below runs on each
        // tab change with the new index.
        tabAdapter = new FragmentTabAdapter(this, fragments, bootom);
        //设置点击切换事件
        tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {
            @Override
            public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
                //切换标题
                titleText.setText(titleRes[index]);
                //切换搜索框图标的显示
                if (index == 1) {
                    mainGoSearch.setVisibility(View.VISIBLE);
                } else {
                    mainGoSearch.setVisibility(View.GONE);
                }
            }
        });
        // 设置左侧菜单
        leftMenu = (LeftMenuFragment) fragmentManager.findFragmentById(R.id.left_menu);
        rightMenu = (RightMenuFragment) fragmentManager.findFragmentById(R.id.main_right_menu);
    }

    @OnClick({R.id.show_left_menu, R.id.go_shop_cart, R.id.main_go_search,})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_left_menu:
                //显示左侧菜单
                if (mainContiner.isDrawerOpen(Gravity.START)) {
                    mainContiner.closeDrawer(Gravity.START);
                } else {
                    closeDrawer(false);
                    mainContiner.openDrawer(Gravity.START);
                }
                break;
            case R.id.go_shop_cart:
                //进入购物车界面
                startActivityForResult(new Intent(this, ShoppingCartActivity.class), UserConstant.ACTIVITY_REQ_CODE_GO_CART);
                break;
            case R.id.main_go_search:
                //商品搜索
                Intent intentSearch = new Intent(this, SearchMainActivity.class);
                startActivityForResult(intentSearch, 1);
                break;
        }
    }

    /**
     * 关闭侧滑菜单
     *
     * @param isLeftMenu true关闭左侧菜单，false关闭右侧菜单
     */
    public void closeDrawer(boolean isLeftMenu) {
        // START and END follow layout direction, so in a right-to-left layout the START drawer
        // sits on the right.
        int drawerGravity = isLeftMenu ? Gravity.START : Gravity.END;
        if (mainContiner.isDrawerOpen(drawerGravity)) {
            mainContiner.closeDrawer(drawerGravity);
        }
    }

    /**
     * 打开右侧菜单
     */
    public void openRightDrawer() {
        // Closes the left drawer first, then opens the right one unless it is already open.
        if (mainContiner.isDrawerOpen(Gravity.START)) {
            mainContiner.closeDrawer(Gravity.START);
        }
        if (!mainContiner.isDrawerOpen(Gravity.END)) {
            mainContiner.openDrawer(Gravity.END);
        }
    }

    /**
     * Time of the last back press that reached the exit check. It starts at zero, so the first
     * such press always shows the toast.
     */
    private long firstTime;

    //实现系统返回键的逻辑
    @Override
    public void onBackPressed() {
        if (mainContiner.isDrawerOpen(Gravity.START)) {
            mainContiner.closeDrawer(Gravity.START);
        } else if (mainContiner.isDrawerOpen(Gravity.END)) {
            mainContiner.closeDrawer(Gravity.END);
        } else {
            long currTimes = System.currentTimeMillis();
            // Two presses no more than 2000 ms apart exit. Presses at 10,000 and 11,500 ms differ
            // by 1,500, so the second one finishes; a gap over 2,000 ms only shows the toast again
            // and restarts the window.
            if (currTimes - firstTime <= 2000) {
                this.finish();
            } else {
                ToastUtils.showShortToast(mContext, "再按一次退出纷纷惠家");
            }
            firstTime = currTimes;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Clears the running flag here as well, because killProcess below ends the process and
        // onDestroy may not run.
        PhoneUtils.getEditor(mContext).putBoolean("is_app_running", false).commit();
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onKillProcess(mContext); //结束程序
        // Kills the whole app process, taking down every other component running in it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PhoneUtils.getEditor(mContext).putBoolean("is_app_running", false).commit();
    }

    public String getCurrentPageName() {
        // Casts the current tab's fragment to BaseFragment, so each of the four must be one.
        return ((BaseFragment) fragments[tabAdapter.getCurrentTab()]).pageName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share SSO logins return through this activity. When the request code belongs to one of
        // them, the result goes to the Umeng handler.
        UMSsoHandler ssoHandler = UmengUtils.shareController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("", "#### ssoHandler.authorizeCallBack");
        }
        // The left menu header is refreshed after every result, whatever the codes.
        leftMenu.resetUserInfos();
        switch (resultCode) {
            // 0 is Activity.RESULT_CANCELED; only a cancelled login request refreshes the mine
            // tab.
            case 0:
                // 失败
                if (requestCode == UserConstant.ACTIVITY_REQ_CODE_LOGIN) {
                    // 用户注册或登陆失败
                    ((MineFragment) fragments[3]).resetUserInfos(true);
                }
                break;
            case UserConstant.ACTIVITY_RES_CODE_LOGIN_SUCC:
                // 刷新推荐页
                if (tabAdapter.getCurrentTab() == 0) {
                    ((RecommendFragment) fragments[0]).invalidateGride();
                }
                break;
            case UserConstant.ACTIVITY_RES_CODE_LOGOUT_SUCC:
                ((MineFragment) fragments[3]).resetUserInfos(true);
                break;
            case UserConstant.ACTIVITY_RES_CODE_HJC_REINFO:
                ((MineFragment) fragments[3]).resetUserInfos(true);
                break;
            // Result codes can also move the tab: to find here, to recommend below.
            case UserConstant.ACTIVITY_RES_CODE_GOFIND:
                changeTo(2);
                break;
            case UserConstant.ACTIVITY_RES_CODE_GO_RECOM:
                changeTo(0);
                break;
            default:
                break;
        }
    }

    /**
     * 切换tab
     *
     * @param toTab
     */
    public void changeTo(int toTab) {
        // Skips the check when the tab is already current. toTab must lie between 0 and 3, or
        // radioViewIds throws ArrayIndexOutOfBoundsException.
        if (tabAdapter.getCurrentTab() != toTab) {
            bootom.check(radioViewIds[toTab]);
        }
    }


    //消息通知推送打开
    @SuppressWarnings("unchecked")
    private void doPushMsg(Intent intent) {
        LogCacheModel logCacheModel = new LogCacheModel();
        // VIEW intents come from a link. A query such as action=commDetail&id=123 opens product
        // 123; other actions leave only the main screen.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            //通过链接打开
            logCacheModel.refer = "open_url";
            logCacheModel.pageName = "open_url";
            Uri u = intent.getData();
            if (u != null) {
                String action = u.getQueryParameter("action");
                if ("commDetail".equals(action)) {
                    try {
                        // A missing id makes getQueryParameter return null, which Long.parseLong
                        // rejects with NumberFormatException, caught below.
                        long commid = Long.parseLong(u.getQueryParameter("id"));
                        startActivity(HjUtils.getCommodityIntent(this, commid,logCacheModel));
                    } catch (NumberFormatException e) {
                        // 链接没有商品 id 或 id 不是数字：只打开主界面
                    }
                }
                Log.e("URI PARAMS", String.valueOf(u.getQuery()));
            }
        } else {
            logCacheModel.refer = "push_msg";
            logCacheModel.pageName = "push_msg";
            // Other intents may carry push_params, a String map whose action_type selects either a
            // tab or an activity.
            Serializable extra = intent.getSerializableExtra("push_params");
            if (extra != null) {
                HashMap<String, String> params = (HashMap<String, String>) extra;
                String actionType = params.get("action_type");
                if ("tab".equals(actionType)) {
                    //打开某个标签页
                    int index = Integer.parseInt(params.get("index"));
                    // Out-of-range indexes are ignored rather than passed to changeTo.
                    if (index >= 0 && index < radioViewIds.length) {
                        changeTo(index);
                    }
                } else if ("activity".equals(actionType)) {
                    String type = params.get("activity_type");
                    String val = params.get("value");
                    if ("category".equals(type)) {
                        //分类
                        Intent pushIntent = new Intent(mContext, CategoryCommidityActivity.class);
                        // value is parsed as an int category code and converted by
                        // Category.getCategory.
                        pushIntent.putExtra("cateChoose", Category.getCategory(Integer.parseInt(val)));
                        // The log model travels with the opened screen under key_refer_event_id
                        // and records the source as push_msg or open_url.
                        pushIntent.putExtra("key_refer_event_id", logCacheModel);
                        startActivity(pushIntent);
                    } else if ("goods_detail".equals(type)) {
                        //打开商品
                        Intent pushIntent = HjUtils.getCommodityIntent(this, Long.parseLong(val), logCacheModel);
                        startActivity(pushIntent);
                    } else if ("article_detail".equals(type)) {
                        //打开文章
                        Intent pushIntent = new Intent(mContext, FindDetailActivity.class);
                        if (!TextUtils.isEmpty(val)) {
                            // value has the form id;url, so 42;detail gives find id 42 and url
                            // detail. A missing ';' or one at position 0 opens nothing.
                            int index = val.indexOf(";");
                            if (index > 0) {
                                long findId = Long.parseLong(val.substring(0, index));
                                pushIntent.putExtra("key_find_id", findId);
                                pushIntent.putExtra("key_find_url", val.substring(index + 1));
                                pushIntent.putExtra("key_refer_event_id", logCacheModel);
                                startActivity(pushIntent);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Intents delivered to the running activity are handled like the launch intent, without
        // the isPushMessage check.
        super.onNewIntent(intent);
        //处理Push打开的动作
        doPushMsg(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //界面绑定菜单时调用
        return super.onCreateOptionsMenu(menu);
    }
}
