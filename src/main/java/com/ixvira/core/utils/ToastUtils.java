/*
 * Thin wrappers over Toast.makeText(...).show(); the resource overload resolves the string through
 * the context first.
 */
package com.ixvira.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text, int duration) {
        // Toasts need a thread with a Looper, normally the UI thread, which is why PayCallBack's
        // callbacks are posted there.
        Toast.makeText(context, text, duration).show();
    }

    public static void showShortToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }
}
