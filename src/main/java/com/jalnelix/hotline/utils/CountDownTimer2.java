package com.jalnelix.hotline.utils;

import android.os.CountDownTimer;

/**
 * A countdown for the call screens, which declare one as a field: the subclass gives onTick and
 * onFinish, as for android.os.CountDownTimer.
 */
public abstract class CountDownTimer2 extends CountDownTimer {

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
