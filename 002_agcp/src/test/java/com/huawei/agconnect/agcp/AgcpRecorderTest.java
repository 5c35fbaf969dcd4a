package com.huawei.agconnect.agcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.crash.symbol.lib.log.AGCLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.gradle.api.logging.Logging;
import org.junit.After;
import org.junit.Test;

/**
 * Tests that AgcpRecorder forwards AGCLogger lines to a Gradle logger with level tags, by
 * capturing System.out and System.err. A recorder with a null logger must print nothing.
 */
public class AgcpRecorderTest {
    private final PrintStream out = System.out;

    private final PrintStream err = System.err;

    /**
     * Restores both streams and clears the recorder, so a failed assertion cannot leak into other
     * tests.
     */
    @After
    public void tearDown() {
        System.setOut(out);
        System.setErr(err);
        AGCLogger.setRecorder(null);
    }

    private String capture(Runnable lines) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so every line is in the buffer before the streams are restored.
        PrintStream stream = new PrintStream(buffer, true);
        System.setOut(stream);
        System.setErr(stream);
        lines.run();
        System.setOut(out);
        System.setErr(err);
        return buffer.toString();
    }

    @Test
    public void linesReachGradleLoggerWithTags() {
        String printed = capture(() -> {
            AGCLogger.setRecorder(new AgcpRecorder(Logging.getLogger("symbol")));
            AGCLogger.info("uploading");
            // A null message is expected to print as "null object".
            AGCLogger.warn(null);
            AGCLogger.error("failed");
        });
        assertTrue(printed, printed.contains("--I- uploading"));
        assertTrue(printed, printed.contains("--W- null object"));
        assertTrue(printed, printed.contains("--E- failed"));
    }

    @Test
    public void nullLoggerDoesNothing() {
        AGCLogger.setRecorder(new AgcpRecorder(null));
        assertEquals("", capture(() -> AGCLogger.error("failed")));
    }
}
