/*
 * Sends every SDK message at a given priority to both logcat and the external log manager,
 * splitting off an optional leading tag.
 */
package sdk.internal.core.util;

import android.text.TextUtils;
import android.util.Log;

import com.qingniu.qnble.utils.QNExternalLogManager;

import java.util.Arrays;

/**
 * The SDK's log: each line goes to android.util.Log and to the app's log listener. With more than
 * one argument the first is the tag; the rest are joined with spaces.
 */
public class QNLogger {
    private static final String DEFAULT_TAG = "QNSDK";

    public static void debug(String... msgs) {
        log(Log.DEBUG, msgs);
    }

    public static void info(String... msgs) {
        log(Log.INFO, msgs);
    }

    public static void error(String... msgs) {
        log(Log.ERROR, msgs);
    }

    private static void log(int priority, String... msgs) {
        // For error("SdkFileUtils", "x") the tag is "SdkFileUtils" and the text is "x". A single
        // argument keeps "QNSDK" as the tag and becomes the whole text, and no arguments log an
        // empty line.
        String tag = msgs.length > 1 ? msgs[0] : DEFAULT_TAG;
        String text = TextUtils.join(" ", msgs.length > 1 ? Arrays.copyOfRange(msgs, 1, msgs.length) : msgs);
        Log.println(priority, tag, text);
        QNExternalLogManager.getInstance().log(tag + ": " + text);
    }
}
