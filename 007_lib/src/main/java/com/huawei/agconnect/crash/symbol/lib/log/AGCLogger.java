package com.huawei.agconnect.crash.symbol.lib.log;

/**
 * Static log facade of the lib. Each line goes to the Recorder set by the caller; with none set,
 * lines are dropped.
 */
public final class AGCLogger {
    private static volatile Recorder recorder;

    private AGCLogger() {
    }

    public static void setRecorder(Recorder logRecorder) {
        recorder = logRecorder;
    }

    public static void debug(String info) {
        Recorder current = recorder;
        if (current != null) {
            current.debug(info);
        }
    }

    public static void info(String info) {
        Recorder current = recorder;
        if (current != null) {
            current.info(info);
        }
    }

    public static void warn(String info) {
        Recorder current = recorder;
        if (current != null) {
            current.warn(info);
        }
    }

    public static void error(String info) {
        Recorder current = recorder;
        if (current != null) {
            current.error(info);
        }
    }
}
