/*
 * Reads accept any path and resolve a relative one against the app's files directory, but writes
 * always go to the single default file. A fetched key file therefore replaces the previous one and
 * can be read back through getDefaultFilePath.
 */
package sdk.core.impl.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Key-file storage. A relative path is taken under the app's files directory; the copy fetched
 * from the licence server is kept there as {@link #DEFAULT_FILE_NAME}.
 */
public class FileUtils {
    public static final String DEFAULT_FILE_NAME = "qn_sdk_key_file";

    private FileUtils() {
    }

    public static String getDefaultFilePath(Context context) {
        return new File(context.getFilesDir(), DEFAULT_FILE_NAME).getAbsolutePath();
    }

    /**
     * A null path counts as absent rather than failing, and so does a directory at the path,
     * because isFile is false for it.
     */
    public static boolean exists(Context context, String path) {
        return path != null && resolve(context, path).isFile();
    }

    /**
     * @return the file's text (UTF-8), or an empty string when it cannot be read
     */
    public static String readFile(Context context, String path) {
        try {
            // Reads the whole file into memory; any I/O failure, including a missing file, returns
            // an empty string, for which FileDataParser.parse returns null.
            return new String(Files.readAllBytes(resolve(context, path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the default key file with the given text.
     *
     * @return whether the text was written
     */
    public static boolean writeFile(Context context, String content) {
        if (content == null) {
            return false;
        }
        try {
            // Files.write creates the file or truncates an existing one, so no old content
            // survives; the target is always the default path, whatever path is used for reading.
            Files.write(new File(getDefaultFilePath(context)).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static File resolve(Context context, String path) {
        File file = new File(path);
        // A relative name such as keys/a.txt becomes the files directory plus keys/a.txt; an
        // absolute path is used unchanged.
        return file.isAbsolute() ? file : new File(context.getFilesDir(), path);
    }
}
