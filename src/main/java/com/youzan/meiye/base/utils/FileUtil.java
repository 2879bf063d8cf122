/*
 * Defines directory paths under external storage and writes an HTTP response body to a file. The
 * paths are static strings computed once when the class loads, each built by appending to an
 * earlier one. saveResponseToFile streams the body in 2 KB chunks and returns the file, or returns
 * null without writing anything when the response is not successful.
 */
package com.youzan.meiye.base.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

/*************************************************
 * <p/>
 *     文件路径及文件保存
 * <p/>
 *************************************************/
public class FileUtil {

    /**
     * sdcard根路径
     */
    public static String sdcardRoot = Environment.getExternalStorageDirectory()
            + File.separator;

    /**
     * youzan文件夹
     */
    public static String youzanDir = sdcardRoot + "youzan" + File.separator;

    public static String cacheDir = youzanDir + "" + File.separator;

    /**
     * app的基本数据目录
     */
    private static String appDataDir = youzanDir + "" + File.separator;

    /**
     * 临时文件目录
     */
    private static String tempDir = youzanDir + "" + File.separator;

    /**
     * crash存放目录，在app主目录下
     */
    public static String crashDir = appDataDir + "crash" + File.separator;

    /**
     * 保存Response 为File
     *
     * @param resp     请求的Response
     * @param filePath 文件路径
     * @return 文件
     * @throws Exception 保存发生错误
     */
    public static File saveResponseToFile(Response resp, String filePath)
            throws Exception {
        File file = null;

        if (resp.isSuccessful()) {
            file = new File(filePath);
            byte[] buf = new byte[2048];
            int len;
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                is = resp.body().byteStream();
                fos = new FileOutputStream(file);
                // read returns -1 at end of stream, and only the len bytes actually read are
                // written on each pass.
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } finally {
                // Closing happens in finally, so the streams are released even when copying
                // throws. IOExceptions raised while closing are ignored.
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return file;
    }

}
