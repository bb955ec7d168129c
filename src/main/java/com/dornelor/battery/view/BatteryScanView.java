/*
 * Posts a three-second timer each time it is attached to a window, until it is finished. When the
 * timer runs, it reports STATE_FINISHED to the callback. stopScan marks the scan finished and
 * cancels the timer, so the callback is never called after that.
 */
package com.dornelor.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The battery scan, shown by a plain placeholder: it starts by itself once shown, and after three
 * seconds reports STATE_FINISHED (4) once.
 */
public class BatteryScanView extends View {
    public static final int STATE_FINISHED = 4;
    private static final long SCAN_MS = 3000;

    public interface ScanCallBack {
        void onStateChanged(int state);
    }

    private ScanCallBack callBack;
    /**
     * This flag guards both starting the timer and the report. Re-attaching after the end, or a
     * second timer firing, therefore reports nothing.
     */
    private boolean finished;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                finished = true;
                // A callback set after the timer has fired never hears of the end.
                if (callBack != null) {
                    callBack.onStateChanged(STATE_FINISHED);
                }
            }
        }
    };

    public BatteryScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanCallBack(ScanCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!finished) {
            postDelayed(end, SCAN_MS);
        }
    }

    public void stopScan() {
        finished = true;
        removeCallbacks(end);
    }
}
