/*
 * Adapts a Gradle Logger to the crash-symbol Recorder interface, sending each message with a short
 * level tag and replacing null text with a placeholder.
 */
package com.huawei.agconnect.agcp;

import com.huawei.agconnect.crash.symbol.lib.log.Recorder;

import org.gradle.api.logging.Logger;

public class AgcpRecorder implements Recorder {
    private static final String TAG_INFO = "--I- ";
    private static final String TAG_WARN = "--W- ";
    private static final String TAG_ERROR = "--E- ";

    /**
     * May be null, in which case every method drops its message.
     */
    private Logger logger;

    public AgcpRecorder(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void debug(String info) {
        if (logger != null) {
            info = parseNull(info);
            // Debug output carries no tag, unlike the other three levels.
            logger.debug(info);
        }
    }

    @Override
    public void info(String info) {
        if (logger != null) {
            info = parseNull(info);
            // Logged at Gradle's warn level, not info, so only the "--I- " tag marks it as info.
            logger.warn(TAG_INFO + info);
        }
    }

    @Override
    public void warn(String info) {
        if (logger != null) {
            info = parseNull(info);
            logger.warn(TAG_WARN + info);
        }
    }

    @Override
    public void error(String info) {
        if (logger != null) {
            info = parseNull(info);
            logger.error(TAG_ERROR + info);
        }
    }

    /**
     * A null message becomes "null object" before it is tagged.
     */
    private String parseNull(String info) {
        if (info == null) {
           return "null object";
        }
        return info;
    }
}
