/*
 * Static helpers for java.io.File trees: recursive delete, copy and size, plus a check that
 * external storage is mounted and a reader for the raw privacy-policy text. copy hands off to
 * copyDirectory or copyFile, and copyDirectory calls copy back for each child, so the recursion
 * alternates between them. deleteRecursive and folderSize recurse on themselves.
 */
package com.evtero.fexplorer.utiles;

import android.app.Activity;
import android.os.Environment;

import com.evtero.fexplorer.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileUtils {

    public FileUtils() {

    }

    public static boolean tengoTarjetaSD() {
        String estado = Environment.getExternalStorageState();
        // Only the read-write mounted state counts, so read-only media returns false.
        return estado.equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] entries = fileOrDirectory.listFiles();
                // listFiles returns null on an I/O error or missing permission. The children are
                // then skipped, the later delete of a non-empty directory fails, and the method
                // returns false.
                if (entries != null)
                    for (File child : entries) {
                        deleteRecursive(child);
                    }
            }
            if (fileOrDirectory.exists()) // Recheck if exists in case it is a folder which was deleting its content
                fileOrDirectory.delete();
            // The result depends on whether the path still exists, not on delete's return value. A
            // path that did not exist at the start returns false.
            return !fileOrDirectory.exists();
        }
        return false;
    }


    public static void copy(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            copyDirectory(src, dst);
        } else {
            copyFile(src, dst);
        }
    }

    private static void copyDirectory(File srcPath, File dstPath) throws IOException {

        if (!dstPath.exists()) {
            // mkdir creates only the last level of the path, so the destination's parent must
            // already exist.
            dstPath.mkdir();
        }

        String files[] = srcPath.list();
        if (files == null) throw new IOException("Cannot list " + srcPath);
        for (String file : files) {
            // An entry with the same name as the source directory itself is skipped; for example,
            // when copying a, the entry a/a is not copied.
            if (file.equals(srcPath.getName())) continue;
            File src1 = new File(srcPath, file);
            File dst1 = new File(dstPath, file);
            copy(src1, dst1);
        }
    }

    private static void copyFile(File srcPath, File dstPath) throws IOException {

        InputStream in = new FileInputStream(srcPath);
        try {
            if (dstPath.exists()) {
                dstPath.delete();
                dstPath = new File(dstPath.getAbsolutePath()); // Some devices don't delete inmediately several file
            }
            OutputStream out = new FileOutputStream(dstPath);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and each pass writes only len bytes from the 1
                // KB buffer.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // The nested finally blocks close the output before the input and close each one
                // even when copying throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Adds file lengths recursively. A directory that cannot be listed adds 0, and directory
     * entries add no size of their own.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File[] entries = directory.listFiles();
        if (entries == null)
            return length;
        for (File file : entries) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * Read the app privacy policy from a raw text resource.
     * Returns an empty string if it can't be read.
     */
    public static CharSequence readPrivacyPolicy(Activity activity){
        BufferedReader reader = null;
        StringBuilder builder = null;
        try {
            // Decodes the text as UTF-8 and rebuilds it line by line, so every line, including the
            // last, ends in a single \n, and \r\n line endings become \n.
            reader = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.privacypolicy), "UTF-8"));

            // do reading, usually loop until end of file reading
            String mLine;
            builder = new StringBuilder();
            while ((mLine = reader.readLine()) != null) {
                builder.append(mLine);
                builder.append('\n');
            }
        } catch (IOException e) {
            // Covers read errors and an unsupported encoding; the caller gets empty text instead
            // of null.
            return "";
        } finally {
            closeStream(reader);
        }
        // Reached only after reading finished, so builder is non-null here and holds the whole
        // text.
        return builder;
    }

    /**
     * Close failures are swallowed so that cleanup in a finally block cannot replace the method's
     * result with an exception.
     */
    private static void closeStream(Closeable stream){
        if (stream!= null){
            try {
                stream.close();
            } catch (IOException ioe) {
                // NOOP
            }
        }
    }
}
