/*
 * Starts ZanLog on the Robolectric application and logs at three levels. It then reads the file at
 * getLogs as UTF-8: info and error lines appear as level/tag: message, the error line adds " : "
 * and the exception's string form, and the debug message is absent.
 */
package com.youzan.mobile.zanlog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZanLogTest {

    @Test
    public void infoAndErrorReachTheLogFileButDebugDoesNot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZanLog.init(context);

        // The message is a format string; "%s" is filled by the following argument.
        ZanLog.info("Pay", "order %s paid", "E1001");
        ZanLog.debug("Pay", "debug detail");
        ZanLog.error("Pay", new IllegalStateException("card refused"), "sale failed");

        String text = new String(Files.readAllBytes(new File(ZanLog.getLogs()).toPath()), "UTF-8");
        // Passing the whole file text as the failure message shows what was written when a check
        // fails.
        assertTrue(text, text.contains("I/Pay: order E1001 paid"));
        assertTrue(text, text.contains("E/Pay: sale failed : java.lang.IllegalStateException: card refused"));
        assertFalse(text, text.contains("debug detail"));
    }
}
