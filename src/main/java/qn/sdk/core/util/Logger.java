/*
 * Every public method passes its Android priority and a one-letter level to log, so logcat and the
 * external listener always get the same tag and text.
 */
package qn.sdk.core.util;

import android.util.Log;

import com.dravanex.qnble.utils.QNExternalLogManager;

/**
 * The SDK's logger. Called with several parts, the first is the tag and the rest make the
 * message; a single part is logged under {@link #DEFAULT_TAG}. Each line goes to logcat and to
 * the app's log listener (QNExternalLogManager), as "E/tag: message".
 */
public class Logger {
    public static final String DEFAULT_TAG = "QNSdk";

    private Logger() {
    }

    public static void error(String... msgs) {
        log(Log.ERROR, "E", msgs);
    }

    public static void warn(String... msgs) {
        log(Log.WARN, "W", msgs);
    }

    public static void info(String... msgs) {
        log(Log.INFO, "I", msgs);
    }

    public static void debug(String... msgs) {
        log(Log.DEBUG, "D", msgs);
    }

    private static void log(int priority, String level, String... msgs) {
        String tag = DEFAULT_TAG;
        int first = 0;
        // Only two or more parts split off a tag, so error("x") logs x under QNSdk, while
        // error("Scale", "id=", "3") logs id=3 under Scale.
        if (msgs != null && msgs.length > 1) {
            // String.valueOf turns a null first part into the tag text null rather than failing.
            tag = String.valueOf(msgs[0]);
            first = 1;
        }
        StringBuilder message = new StringBuilder();
        if (msgs != null) {
            for (int i = first; i < msgs.length; i++) {
                // StringBuilder.append writes null parts as the text null; a null msgs array
                // leaves the message empty under the default tag.
                message.append(msgs[i]);
            }
        }
        Log.println(priority, tag, message.toString());
        QNExternalLogManager.getInstance().onLog(level + "/" + tag + ": " + message);
    }
}
