/*
 * Drives the left drawer menu. It shows the signed-in user's name and avatar, or a sign-in prompt,
 * and turns each menu tap into navigation plus a click log record. resetUserInfos reads the user
 * fields held on mContext. It runs once when the host activity is created and again from
 * MainActivity after every activity result, so the header follows sign-in and sign-out.
 * onLeftMenuClick reuses one LogClickModel: it fills refer from the host's current tab page and
 * sets a name for each button before writing it. The fragment must be hosted by MainActivity,
 * because clicks cast mActivity to it.
 */
package com.ixvira.ffhj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.core.utils.UmengUtils;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.ui.activity.LoginActivity;
import com.ixvira.ffhj.mine.ui.activity.SettingActivity;
import com.ixvira.ffhj.mine.ui.activity.UserInfoActivity;
import com.ixvira.ffhj.search.ui.SearchMainActivity;
import com.ixvira.ffhj.ui.commodity.OrderListActivity;

public class LeftMenuFragment extends BaseFragment {
    @ViewInject(R.id.user_head_icon)
    private ImageView userHead;
    @ViewInject(R.id.login_or_username)
    private TextView userNickName;
    /**
     * Reused for every menu tap. onLeftMenuClick relies on it having been created in
     * onActivityCreated, and each click resets it so no earlier name or refer carries over.
     */
    private LogClickModel clickModel;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_left_menu, container, false);
        // Binds the @ViewInject fields and the @OnClick handler to the inflated view; userHead and
        // userNickName stay null until this runs.
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after injection, because resetUserInfos dereferences userHead and userNickName.
        resetUserInfos();
        clickModel = new LogClickModel();
        clickModel.clickType = "button";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void init() {

    }

    @OnClick({R.id.main_go_search, R.id.go_my_card, R.id.go_my_order, R.id.go_share_app, R.id.go_feedback, R.id
            .go_setting, R.id.go_login})
    public void onLeftMenuClick(View v) {
        // Clears the previous tap's values first, then takes refer from the tab shown in
        // MainActivity, so the record names the page the menu was opened over.
        clickModel.reset();
        clickModel.refer = ((MainActivity) mActivity).getCurrentPageName();
        switch (v.getId()) {
            // The search entry sets no name, so its log record keeps whatever reset left in name.
            case R.id.main_go_search:
                //商品搜索
                Intent intentSearch = new Intent(mActivity, SearchMainActivity.class);
                startActivityForResult(intentSearch, 1);
                break;
            case R.id.go_login:
                //登录
                if (mContext.userId <= 0) {
                    clickModel.name = "go_login_reg";
                    startActivityForResult(new Intent(mActivity, LoginActivity.class), UserConstant.ACTIVITY_REQ_CODE_LOGIN);
                } else {
                    clickModel.name = "go_user_info";
                    startActivityForResult(new Intent(mActivity, UserInfoActivity.class), UserConstant.ACTIVITY_REQ_USER_INFO);
                }
                break;
            case R.id.go_my_card:
                //我的优惠券
                MainActivity mainActivity = ((MainActivity) mActivity);
                // Switches to tab 3 (the mine fragment in MainActivity's order) and closes the
                // drawer before any login screen opens, so the tab is already showing when login
                // returns.
                mainActivity.changeTo(3);
                clickModel.name = "go_my_card";
                //关闭左侧菜单
                mainActivity.mainContiner.closeDrawer(Gravity.START);
                if (mContext.userId < 1) {
                    startActivityForResult(new Intent(mActivity, LoginActivity.class), UserConstant.ACTIVITY_REQ_CODE_LOGIN);
                }
                break;
            case R.id.go_my_order:
                //我的订单
                clickModel.name = "go_my_order";
                // Signed-in users go straight to the order list. Others go to login with the order
                // request code, which differs from the plain login code.
                if (mContext.userId > 0) {
                    startActivity(new Intent(mActivity, OrderListActivity.class));
                } else {
                    //进入登录页面
                    startActivityForResult(new Intent(mActivity, LoginActivity.class), UserConstant.ACTIVITY_REQ_CODE_ORDER);
                }
                break;
            case R.id.go_share_app:
                //友盟分享
                clickModel.name = "go_share_app";
                Intent intentShare = new Intent(mActivity, UmengShareActivity.class);
                // Passes the current refer on to the share screen under share_refer.
                intentShare.putExtra("share_refer", clickModel.refer);
                startActivity(intentShare);
                break;
            case R.id.go_feedback:
                //意见反馈
                clickModel.name = "go_feedback";
                Intent feedbackIntent = new Intent(mActivity, ConversationDetailActivity.class);
                // Reads the default feedback conversation from the shared Umeng agent and hands
                // its id to the conversation screen under conversation_id.
                String id = UmengUtils.agent.getDefaultConversation().getId();
                feedbackIntent.putExtra("conversation_id", id);
                startActivity(feedbackIntent);
                break;
            case R.id.go_setting:
                //设置
                clickModel.name = "go_setting";
                Intent intentSetting = new Intent(mActivity, SettingActivity.class);
                startActivity(intentSetting);
                break;
            default:
                // Returns before writeLog, so an unknown view id writes no record.
                return;
        }
        QijiLogger.writeLog(clickModel);
    }

    public void resetUserInfos() {
        if (mContext.userId > 0) {
            // Falls back to the phone number when nickname is null or empty.
            String nickName = TextUtils.isEmpty(mContext.nickname) ? mContext.userPhone : mContext.nickname;
            userNickName.setText(nickName);
            ImageLoaderUtil.displayImage(mContext.avatar, userHead, R.mipmap.mine_head_default);
        } else {
            // Signed-out state: a placeholder head image and a sign-in prompt.
            userHead.setImageResource(R.mipmap.left_touxiang);
            userNickName.setText("立即登录");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
