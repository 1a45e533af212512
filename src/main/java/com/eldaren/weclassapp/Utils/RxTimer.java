package com.eldaren.weclassapp.Utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Runs an action once after a delay, on the main thread, so the action may touch views.
 */
public class RxTimer {

    public void timer(long milliSeconds, final RxAction action) {
        Observable.timer(milliSeconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long number) {
                        action.action(number);
                    }
                });
    }

    public interface RxAction {
        void action(long number);
    }
}
