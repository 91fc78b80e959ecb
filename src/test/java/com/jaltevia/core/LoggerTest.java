/*
 * Captures System.out while Logger prints. Checks that log prints only while KarmaSDK.isLog is
 * set, that it splits long messages into numbered 4000-character chunks, and that logError prints
 * one short line. Both System.out and the static isLog are restored after each test.
 */
package com.jaltevia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private final PrintStream out = System.out;

    @After
    public void restore() {
        System.setOut(out);
        KarmaSDK.isLog = false;
    }

    private static String[] logged(boolean isLog, String message) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        // isLog is static and read at log time, so it is set just before the call.
        KarmaSDK.isLog = isLog;
        Logger.log("T", message);
        // Only this test's lines: the host may print other lines meanwhile.
        return buffer.toString().lines()
                .filter(line -> line.startsWith("Jaltevia: T - ") || line.startsWith("Jaltevia: T续"))
                .toArray(String[]::new);
    }

    @Test
    public void logPrintsOnlyWhileIsLogAndLongMessagesInNumberedChunks() {
        assertEquals(0, logged(false, "hidden").length);
        assertArrayEquals(new String[] {"Jaltevia: T - shown"}, logged(true, "shown"));

        // 9000 characters split into 4000, 4000 and 1000, and each line is numbered 1 to 3 in the
        // continuation form instead of the plain " - " form.
        String message = "a".repeat(4000) + "b".repeat(4000) + "c".repeat(1000);
        String[] lines = logged(true, message);
        assertArrayEquals(new String[] {
                "Jaltevia: T续1-" + "a".repeat(4000),
                "Jaltevia: T续2-" + "b".repeat(4000),
                "Jaltevia: T续3-" + "c".repeat(1000)}, lines);
    }

    @Test
    public void logErrorPrintsAShortMessage() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        Logger.logError("disk full");
        // No isLog is set in this test; the line carries its own fixed marker before the message.
        assertTrue(buffer.toString().lines().anyMatch(line -> line.equals("Jaltevia: 异常 - disk full")));
    }
}
