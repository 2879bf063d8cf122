/*
 * Writes a zip archive of a file or folder, walking folders recursively and streaming each file
 * into its own entry.
 */
package com.youzan.mobile.zanlog.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips a file, or a folder with all it holds, into zipPath. Failures are logged to stderr and
     * leave whatever was written.
     */
    public static void zip(String srcPath, String zipPath) {
        File src = new File(srcPath);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            // Entry names start at the source's own name: zipping /x/logs gives entries such as
            // logs/a.log and logs/sub/b.log.
            add(out, src, src.getName(), new File(zipPath));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void add(ZipOutputStream out, File file, String name, File zipFile)
            throws IOException {
        if (file.isDirectory()) {
            // listFiles returns null for an unreadable folder, which is then skipped; empty
            // folders add no entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName(), zipFile);
                }
            }
            return;
        }
        // Skips files that vanished during the walk, and the archive itself when it is written
        // inside the folder being zipped, so it is not packed into itself.
        if (!file.exists() || file.equals(zipFile)) {
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // Ends the entry once all its bytes are written, so the next file starts an entry of its
        // own.
        out.closeEntry();
    }
}
