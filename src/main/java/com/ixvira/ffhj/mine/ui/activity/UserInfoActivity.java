/*
 * Profile screen that shows the user's nickname (falling back to the phone number), phone and
 * avatar from the application object, and routes to the nickname, password and address screens or
 * logs out. Nickname edits come back through onActivityResult, which matches on the result code
 * and updates the label from the returned extras. Clicks reset a shared log model, name the action
 * and write it after the switch; back and unlisted ids return before logging.
 */
package com.ixvira.ffhj.mine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.ixvira.core.log.LogClickModel;
import com.ixvira.core.log.QijiLogger;
import com.ixvira.core.utils.ImageLoaderUtil;
import com.ixvira.ffhj.R;
import com.ixvira.ffhj.image.CircularImage;
import com.ixvira.ffhj.mine.constant.UserConstant;
import com.ixvira.ffhj.mine.utils.UserUtils;
import com.ixvira.ffhj.ui.BaseActivity;
import com.ixvira.ffhj.ui.service.UserService;

public class UserInfoActivity extends BaseActivity {
    /**
     * Compared against the result code in onActivityResult, where its branch does nothing.
     */
    private static final int CHANGE_HEAD_ICON = 0x7777;

    @ViewInject(R.id.user_info_nickname)
    private TextView nickname;
    @ViewInject(R.id.user_info_phone)
    private TextView phone;
    @ViewInject(R.id.user_info_head)
    private CircularImage userHeadImg;

    private UserService service;
    private LogClickModel logClickModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_head_info);

        ViewUtils.inject(this);

        pageName = "user_info";
        logClickModel = new LogClickModel();
        logClickModel.pageName = pageName;
        logClickModel.eventId = QijiLogger.buildEventId(mContext);

        init();
    }

    private void init() {
        // An empty or null nickname shows the phone number in the name slot instead.
        if (!TextUtils.isEmpty(mContext.nickname)) {
            nickname.setText(mContext.nickname);
        } else {
            nickname.setText(mContext.userPhone);
        }

        phone.setText(mContext.userPhone);

        // The avatar URL comes from the application field set at login; the default image is given
        // to the loader for display.
        ImageLoaderUtil.displayImage(UserUtils.getAvatar(mContext), userHeadImg,
                R.mipmap.mine_head_default);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = null;

        // Switches on resultCode, not requestCode, because both child screens are started with
        // request code 0. A successful nickname change must carry extras under REGIST_USER_NICK,
        // the same key UserUtils stores the nickname under.
        switch (resultCode) {
            // nickname changed
            case UserConstant.ACTIVITY_RES_CODE_SETNICK_SUCC:
                bundle = data.getExtras();

                nickname.setText(bundle.getString("REGIST_USER_NICK"));
                break;

            case CHANGE_HEAD_ICON:
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.user_info_back, R.id.user_info_modify_password,
            R.id.user_info_nickname_bar, R.id.user_info_head_bar,
            R.id.user_info_exit,R.id.user_info_address})
    public void onClick(View v) {
        logClickModel.reset();

        Intent intent;
        switch (v.getId()) {
            case R.id.user_info_back:
                finish();
                return;
            // Only logs the click; no screen is opened.
            case R.id.user_info_head_bar:
                logClickModel.name = "change_head_icon";
                break;
            case R.id.user_info_nickname_bar:
                intent = new Intent(this, SetNickActivity.class);
                logClickModel.name = "go_set_nickname";
                startActivityForResult(intent, 0);
                break;

            case R.id.user_info_modify_password:
                logClickModel.name = "go_change_password";

                intent = new Intent(this, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.user_info_address:
                logClickModel.name = "go_address";

                intent = new Intent(this, AddressManageActivity.class);
                intent.putExtra("is_check", true);
                startActivityForResult(intent, 0);
                break;
            case R.id.user_info_exit:
                // sid is read here before removeUser clears it, so this call must stay first.
                // removeUser then wipes the stored and in-memory login data. The logout result
                // code is set before finish so that the calling screen receives it.
                service.logout(mContext.sid);

                logClickModel.name = "logout";

                UserUtils.removeUser(mContext);
                // logged out
                setResult(UserConstant.ACTIVITY_RES_CODE_LOGOUT_SUCC);
                finish();

                break;
            default:
                // Unlisted ids return without writing the log.
                return;
        }

        QijiLogger.writeLog(logClickModel);
    }
}
