package com.tencent.tauth;

/** Stand-in for QQ Connect (com.tencent.tauth): the outcome of a QQ call such as login. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
