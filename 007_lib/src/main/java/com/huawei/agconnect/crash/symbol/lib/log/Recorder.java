package com.huawei.agconnect.crash.symbol.lib.log;

/**
 * Sink for the lines the lib logs
 */
public interface Recorder {
    void debug(String info);

    void info(String info);

    void warn(String info);

    void error(String info);
}
