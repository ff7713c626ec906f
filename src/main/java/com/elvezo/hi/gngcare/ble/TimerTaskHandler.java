package com.elvezo.hi.gngcare.ble;

import java.util.Timer;

/**
 * 블루투스 스캔 종료 등 지연 작업을 실행하는 공용 Timer
 */
public class TimerTaskHandler {

    private static Timer sTimer;

    public static synchronized Timer getTimer() {
        if (sTimer == null) {
            // Daemon thread, so it never keeps the process alive. All tasks share this one thread
            // and run one after another.
            sTimer = new Timer(TimerTaskHandler.class.getSimpleName(), true);
        }
        return sTimer;
    }
}
