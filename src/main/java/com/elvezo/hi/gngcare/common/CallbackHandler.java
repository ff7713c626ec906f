/*
 * Runs Callback objects asynchronously, either through a Looper's Handler (the shared instance
 * uses the main looper) or, without a looper, on a single-thread scheduled executor. run and
 * runLater record each callback in a pending map keyed by its hash code. Runner removes that entry
 * just before executing, so runLaterOnce can skip scheduling while a callback with the same hash
 * code is still waiting.
 */
package com.elvezo.hi.gngcare.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallbackHandler {
    private final boolean mDebug = false;
    private final boolean mShowLog = false;

    private final String TAG = CallbackHandler.class.getSimpleName();

    private Handler mHandler;
    private ScheduledExecutorService mExecutor;
    /**
     * Pending callbacks keyed by hashCode, guarded by synchronizing on the map itself.
     */
    private Map<Integer, Callback> mCallbacks = new HashMap<>();

    static CallbackHandler mInst;

    public CallbackHandler() {
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    public CallbackHandler(Looper looper) {
        mHandler = new Handler(looper) {
            public void handleMessage(Message msg) {

                // Messages sent by run carry a Runner as obj; runLater's postDelayed runnables go
                // to Runner.run directly without reaching handleMessage.
                Runnable r = (Runnable) msg.obj;
                r.run();
            }
        };
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    static {
        mInst = new CallbackHandler(Looper.getMainLooper());
    }

    public static CallbackHandler getInstance() { return mInst; }

    class Runner implements Runnable {
        Callback callback;
        Object[] args;

        Runner(Callback callback, Object... objects) {
            this.callback = callback;
            args = objects;
        }

        public void run() {
            if (mCallbacks!= null) {

                synchronized (mCallbacks) {
                    // Removing the entry before executing lets the callback schedule a fresh
                    // runLaterOnce of itself while it runs.
                    mCallbacks.remove(callback.hashCode());
                }
                callback.execute(args);
            }
        }
    }


    public void run(Callback callback, Object... objects) {

        final Runner rn = new Runner(callback, objects);
        synchronized (mCallbacks) {
            mCallbacks.put(callback.hashCode(), callback);
        }

        if (mHandler!= null) {
            mHandler.sendMessage(mHandler.obtainMessage(0, rn));
        }
        else {
            mExecutor.submit(rn);
        }
    }

    public void runLater(Callback callback, long delay, Object... objects) {
        final Runner rn = new Runner(callback, objects);
        synchronized (mCallbacks) {
            mCallbacks.put(callback.hashCode(), callback);
        }

        if (mHandler != null) {
            mHandler.postDelayed(rn, delay);
        }
        else {
            mExecutor.schedule(rn, delay, TimeUnit.MILLISECONDS);
        }
    }

    public void runLaterOnce(Callback callback, long delay, Object... objects) {
        synchronized (mCallbacks) {
            // Example: two runLaterOnce calls with the same callback, 500 ms apart, each with a
            // 1000 ms delay; the second finds the entry and returns, so the callback runs once.
            if (mCallbacks.containsKey(callback.hashCode())) {
                return;
            }
            // runLater re-enters the same monitor, so the check and the put happen as one step for
            // other threads.
            runLater(callback, delay, objects);
        }
    }
    private void printLog(String msg) {
        if (mDebug && mShowLog) android.util.Log.i(TAG, msg);
    }

}
