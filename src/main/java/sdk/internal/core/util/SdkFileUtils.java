/*
 * Reads licence text from any path and stores the server copy under a fixed name in the files dir.
 * Every path-taking method goes through resolve, so a relative name such as "a.qn" means
 * filesDir/a.qn. Failures are logged and reported as null or false rather than thrown.
 */
package sdk.internal.core.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads licence files, and keeps the copy fetched from the server in the app's files dir. A
 * relative path is taken inside the files dir.
 */
public class SdkFileUtils {
    private static final String LOCAL_FILE_NAME = "qn_sdk_licence.qn";

    public static boolean isValidPath(Context context, String path) {
        File file = resolve(context, path);
        // isFile rules out directories and missing paths, which canRead alone would let through
        // for a readable directory.
        return file.isFile() && file.canRead();
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFile(Context context, String path) {
        try {
            return new String(Files.readAllBytes(resolve(context, path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            QNLogger.error("SdkFileUtils", "readFile failed: " + e);
            return null;
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE_NAME).getAbsolutePath();
    }

    public static boolean hasLocalFile(Context context) {
        return isValidPath(context, getLocalFilePath(context));
    }

    public static boolean writeLocalFile(Context context, String content) {
        try {
            // Files.write with no options creates the file or truncates an existing copy, so each
            // call replaces the stored licence whole.
            Files.write(new File(getLocalFilePath(context)).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            QNLogger.error("SdkFileUtils", "writeLocalFile failed: " + e);
            return false;
        }
    }

    private static File resolve(Context context, String path) {
        File file = new File(path);
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }
}
