/*
 * Persists one Gson-encoded value per file under a subdirectory of a "POSSDK" folder on external
 * storage, using a caller key as the file name. A subclass fixes the subdirectory in its
 * constructor and supplies the class to decode into. put encodes the value and writes the file;
 * get reads the file back and decodes it. Failures are absorbed: put answers false and get answers
 * null.
 */
package com.youzan.pay.sdk.cache;

import android.os.Environment;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 本地缓存
 */
public abstract class BaseCache<T> {
    private File dir;
    private static File baseDir = new File(Environment.getExternalStorageDirectory() + "/POSSDK");
    static Gson gson;

    static {
        if (!baseDir.exists()) {
            baseDir.mkdir();
        }
        gson = new Gson();
    }

    public BaseCache(String name) {
        dir = getSubDir(name);
    }

    File getSubDir(String subName) {
        // The name is appended by string concatenation with no separator, so callers pass it with
        // a leading slash; "/print" gives ".../POSSDK/print".
        File dir = new File(baseDir + subName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    public abstract Class getValueClass();

    void writeFile(String name, String content) throws Exception {
        FileWriter write = null;
        try {
            File file = new File(dir, name);
            // FileWriter truncates an existing file, so a second put with the same name replaces
            // the earlier value.
            write = new FileWriter(file);
            write.write(content);
            write.flush();
        } finally {
            closeQuietly(write);
        }
    }

    void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    boolean put(String name, T value) {
        if (value != null) {
            try {
                // Gson's default output is a single line, which is why readFile can fetch the
                // whole value with one readLine.
                writeFile(name, gson.toJson(value));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    T get(String name) {
        T content = null;
        try {
            String text = readFile(name);
            // A missing or empty file makes readFile return null, and Gson decodes a null string
            // to null, so get answers null; malformed JSON is swallowed with the same result.
            content = (T) gson.fromJson(text, getValueClass());
        } catch (Exception ignored) {
        }
        return content;
    }

    String readFile(String name) throws Exception {
        FileReader read = null;
        BufferedReader buffedReader = null;
        String content = null;
        File file = new File(dir, name);
        if(!file.exists() || file.length() == 0) return content;
        try {
            read = new FileReader(file);
            buffedReader = new BufferedReader(read);
            content = buffedReader.readLine();
        } finally {
            closeQuietly(read, buffedReader);
        }
        return content;
    }

}
