/*
 * Uploads a file to an HTTP endpoint with PUT, and also acts as the log sink that appends
 * formatted lines to a file. uploadFile is static, so every instance and both upload paths share
 * it. setUploadFile has to be called before send or uploadDefault. upload streams the file body in
 * chunks and returns true only for status 200. Any exception during connect, write or read is
 * printed and turns into false.
 */
package logging.upload;

import android.annotation.SuppressLint;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

/**
 * 描述 Log上传类
 */
public class FileUploader {

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");//格式化时间用

    /**
     * Stays null until setUploadFile is called.
     */
    private static File uploadFile = null;

    public static File getUploadFile() {

        return uploadFile;

    }

    public static void setUploadFile(File file) {
        uploadFile = file;
    }


    public static boolean uploadDefault(String httpUrl) {

        return upload(httpUrl, uploadFile);

    }


    public static boolean upload(String httpUrl, File file) {

        // Only an actual 200 status, read after the body has been sent, replaces this value before
        // the final check.
        int responseCode = 0;

        HttpURLConnection conn = null;

        try {

            URL url = new URL(httpUrl);

            conn = (HttpURLConnection) url.openConnection();

            /**允许Input、Output*/

            conn.setDoOutput(true);//是否输出参数

            conn.setDoInput(true);//是否输入参数

            conn.setRequestMethod("PUT");

            // Both the connect and the read limits are 20 seconds, and a timeout lands in the
            // catch, which returns false.
            conn.setConnectTimeout(20000);

            conn.setReadTimeout(20000);

            conn.setRequestProperty("Connection", "Keep-Alive");

            conn.setRequestProperty("Content-Type", "text/plain");

            conn.connect();

            DataInputStream dis = new DataInputStream(new FileInputStream(file));

            OutputStream outputStream = conn.getOutputStream();
            // Each read can fill fewer than 10240 bytes, so write sends only the count returned.
            // The last chunk is therefore not padded.
            byte[] bufferOut = new byte[10240];
            int read;
            while ((read = dis.read(bufferOut)) != -1) {

                outputStream.write(bufferOut, 0, read);

            }

            /** 关闭输入输出流 */

            dis.close();

            outputStream.close();

            // Reading the status completes the request. For example, a 201 or 204 still makes the
            // method return false.
            responseCode = conn.getResponseCode();

            if (conn != null) {
                conn.disconnect();
            }

        } catch (Exception e) {

            e.printStackTrace();

            return false;

        }

        return responseCode == 200;

    }


    //发送日志的回调函数
    public void send(String line) {

        // Append mode keeps earlier lines. The file is opened and closed again for every line, so
        // each line is on disk once send returns.
        try (FileOutputStream outputStream = new FileOutputStream(uploadFile, true)) {

            // Each line is encoded as UTF-8 before it is written.
            outputStream.write(line.getBytes(StandardCharsets.UTF_8));

        } catch (IOException e) {

            e.printStackTrace();

        }

    }


}
