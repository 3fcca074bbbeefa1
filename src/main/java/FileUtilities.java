/*
 * Static file helpers for the regression check: whether a path names an existing file, and the
 * removal of a temporary result or differences file that may or may not have been written.
 */
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtilities {

    /**
     * True only for an existing regular file; a folder or a missing path gives false.
     */
    public static boolean fileExists(String strFileName) {
        return new File(strFileName).isFile();
    }

    /**
     * Deletes the file if it is there; an absent file is no error.
     */
    public static void removeTempFile(String strFileName) throws Exception {
        Files.deleteIfExists(Paths.get(strFileName));
    }
}
