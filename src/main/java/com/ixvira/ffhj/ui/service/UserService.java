/*
 * Wraps the user and third-party account endpoints as static calls that send HTTPS requests
 * through BaseService. Each method gives buildMap a key array and the argument values in the same
 * order. It prefixes the endpoint with either the user path or the third-party auth path and
 * passes the caller's listener to receive the response. No state is kept between calls.
 */
package com.ixvira.ffhj.ui.service;

import com.ixvira.core.service.BaseService;
import com.ixvira.core.service.BaseVollyListener;

import java.util.HashMap;

public class UserService extends BaseService {
    /**
     * Path prefix joined with each user endpoint name, e.g. "user/v2/" + "login" gives
     * "user/v2/login".
     */
    private static String service = "user/v2/";
    /**
     * Prefix for the WeChat, QQ and phone-binding endpoints.
     */
    private static String thirdService = "third_part_auth/";

    /**
     * Sent as the type value only by logout; every other method takes type from its caller.
     */
    private static final int USER_TYPE = 1;

    /**
     * Calls send_vcode by GET with phone and type; nothing is returned, and the outcome reaches
     * only mListener.
     */
    public static void getVCode(String phone, String type, BaseVollyListener mListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("phone", phone);
        params.put("type", type);
        doStringHTTPSGET(null, service + "send_vcode", buildMap(new String[]{"phone", "type"}, phone, type), mListener);
    }

    public static void register(String phone, String passwd, String deviceNum, String vCode, String type, String nick, BaseVollyListener mListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("phone", phone);
        params.put("passwd", passwd);
        params.put("deviceNum", deviceNum);
        params.put("vCode", vCode);
        params.put("type", type);
        // The key array and the value list must keep the same order and length, since each key is
        // paired with the value at its position; nick is sent here as well.
        doStringHTTPSPOST(null, service + "register", buildMap(new String[]{"phone", "passwd", "deviceNum", "vCode", "type", "nick"}, phone, passwd, deviceNum, vCode, type, nick), mListener);
    }

    public static void findPwd(String phone, String passwd, String vCode, String type, BaseVollyListener mListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("phone", phone);
        params.put("passwd", passwd);
        params.put("vCode", vCode);
        params.put("type", type);
        doStringHTTPSPOST(null, service + "findPasswd", buildMap(new String[]{"phone", "passwd", "vCode", "type"}, phone, passwd, vCode, type), mListener);
    }

    public static void login(String phone, String passwd, String deviceNum, String type, BaseVollyListener mListener) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("phone", phone);
        params.put("passwd", passwd);
        params.put("deviceNum", deviceNum);
        params.put("type", type);
        // Sent by POST, like register and findPwd, while the code, logout and third-party login
        // calls use GET.
        doStringHTTPSPOST(null, service + "login", buildMap(new String[]{"phone", "passwd", "deviceNum", "type"}, phone, passwd, deviceNum, type), mListener);
    }

    public static void logout(String sid) {

        // No listener is taken from the caller, so the response goes to the one returned by
        // getListener.
        doStringHTTPSGET(null, service + "logout", buildMap(new String[]{"sid", "type"}, sid, USER_TYPE), getListener());
    }

    public static void loginByWX(String code, String isIOS, String type, BaseVollyListener mListener) {
        // Passes the WeChat code and the isIOS flag as given, both as strings, to hj_wechat.
        doStringHTTPSGET(null, thirdService + "hj_wechat", buildMap(new String[]{"code", "isIOS", "type"}, code, isIOS, type), mListener);
    }

    public static void loginByQQ(String expires_in, String openid, String access_token, String type, BaseVollyListener mListener) {
        // Forwards the QQ token fields under the same snake_case keys as the parameter names.
        doStringHTTPSGET(null, thirdService + "hj_qq", buildMap(new String[]{"expires_in", "openid", "access_token", "type"}, expires_in, openid, access_token, type), mListener);
    }

    /**
     * 绑定手机号
     *
     * @param userId   用户ID
     * @param phone    手机号码
     * @param vCode    验证码
     * @param nick     第三方用户名
     * @param avatar   第三方头像
     * @param mListener 监听器
     */
    public static void bindPhone(String userId, String phone, String vCode, String nick, String avatar, BaseVollyListener mListener) {
        // Uses the third-party path although it binds a phone, and also sends the third-party nick
        // and avatar.
        doStringHTTPSPOST(null, thirdService + "bind_phone", buildMap(new String[]{"userId", "phone", "vCode", "nick", "avatar"}, userId, phone, vCode, nick, avatar), mListener);
    }

    /**
     * 更新用户昵称
     *
     * @param userId   用户ID
     * @param nick     用户昵称
     * @param mListener 监听器
     */
    public static void setNick(String userId, String nick, BaseVollyListener mListener) {
        // Uses the user path, unlike bindPhone, and sends only userId and nick.
        doStringHTTPSPOST(null, service + "update_nick", buildMap(new String[]{"userId", "nick"}, userId, nick), mListener);
    }
}
