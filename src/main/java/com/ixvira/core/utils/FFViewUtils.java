/*
 * View helpers: dp-to-pixel conversion, yuan price text with optional strike-through, and carousel
 * indicator dots added to a LinearLayout.
 */
package com.ixvira.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FFViewUtils {

    public static int dp2px(Resources res, int dp) {
        // Adds 0.5 before truncating, to round: 5 dp at density 1.5 gives 7.5 + 0.5 = 8 px.
        return (int) (dp * res.getDisplayMetrics().density + 0.5f);
    }

    /** 价格（分） */
    public static void setPrice(TextView view, int fen) {
        // Converts fen to yuan first, so 1990 shows as ¥19.90.
        setPrice(view, NumberUtils.toDouble(fen));
    }

    /** 价格（元） */
    public static void setPrice(TextView view, double yuan) {
        view.setText(String.format("¥%.2f", yuan));
    }

    /** 原价，带删除线 */
    public static void setPriceWithStrick(TextView view, double yuan) {
        setPrice(view, yuan);
        // ORs the flag in so the paint's existing flags stay set.
        view.getPaint().setFlags(view.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** 轮播图指示点 */
    public static void addPoint(LinearLayout group, int drawableRes, Context ctx, boolean selected) {
        addPoint(group, drawableRes, ctx, selected, 8, 8);
    }

    /** 轮播图指示点，宽高（dp） */
    public static void addPoint(LinearLayout group, int drawableRes, Context ctx, boolean selected, int widthDp, int heightDp) {
        Resources res = ctx.getResources();
        View point = new View(ctx);
        point.setBackgroundResource(drawableRes);
        // Selected state lets a state-list drawable mark the current dot; PointPageChangeListener
        // toggles it.
        point.setSelected(selected);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(res, widthDp), dp2px(res, heightDp));
        // 4 dp on each side, so neighbouring dots sit 8 dp apart.
        params.leftMargin = params.rightMargin = dp2px(res, 4);
        group.addView(point, params);
    }
}
