/*
 * Shows a countdown as hh:mm:ss that ticks once a second by posting itself to its own view as a
 * Runnable. setTimes splits a millisecond span into hours, minutes and seconds and marks it
 * running. run then steps back through ComputeTime, redraws and posts itself again while run is
 * true. A caller starts it by calling run once and stops it with setRun(false), which ends the
 * chain at the next tick.
 */
package com.ixvira.ffhj.recom.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvira.ffhj.R;

public class TimeTextView extends TextView implements Runnable {
    private long mhour;// 时
    private long mmin;// 分
    private long msecond;// 秒
    private long mday;// 天

    private boolean run = false; // 是否启动了

    /**
     * Hours, minutes and seconds from the last setTimes, with slot 0 set to 0; the countdown
     * itself uses mhour, mmin and msecond.
     */
    private long[] times;

    Paint mPaint;

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
        ta.recycle();
    }

    public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
        ta.recycle();
    }

    public long[] getTimes() {
        return times;
    }

    public void setTimes(long times) {
        if (times > 0) {
            setRun(true);
            final long hour = 60 * 60 * 1000;
            final long min = 60 * 1000;
            this.times = new long[4];
            // Hours are not split into days: 3,725,000 ms gives 1 h, 2 min, 5 s, and 90,000,000 ms
            // gives 25 h.
            this.mhour = times / hour;
            this.mmin = (times % hour / min);
            this.msecond = (times % hour) % min / 1000;
            this.times[0] = 0;
            this.times[1] = this.mhour;
            this.times[2] = this.mmin;
            this.times[3] = this.msecond;
        } else {
            setRun(false);
            setText("00:00:00");
        }
    }

    /**
     * Goes back one second, borrowing from minutes and hours, so 1:00:00 becomes 0:59:59; at
     * 0:00:00 it stops the countdown.
     */
    private void ComputeTime() {
        if (this.msecond > 0)
            this.msecond--;
        else if (mhour > 0 || mmin > 0) {
            if (--mmin < 0) {
                this.mmin = 59;
                if (mhour > 0)
                    --mhour;
                else {
                    setRun(false);
                }
            }
            this.msecond = 59;
        } else
            setRun(false);
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    @Override
    public void run() {
        if (run) {
            // The time is decremented before the first draw, so setTimes(5000) followed by run
            // shows 00:00:04.
            ComputeTime();
            String hourS, min, sec;
            hourS = mhour > 9 ? ("" + mhour) : ("0" + mhour);
            min = mmin > 9 ? ("" + mmin) : ("0" + mmin);
            sec = msecond > 9 ? ("" + msecond) : ("0" + msecond);
            String strTime = hourS + ":" + min + ":" + sec;
            this.setText(Html.fromHtml(strTime));

            this.postDelayed(this, 1000);
        }
    }
}
