package com.tencent.connect.auth;

/** Stand-in for QQ Connect (com.tencent.connect.auth): the app's QQ session, handed to WPA. */
public class QQToken {
}
