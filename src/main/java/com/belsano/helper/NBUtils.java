/*
 * Static helpers for the SDK: reading the app's meta-data, label and version with "" on failure,
 * fetching and PNG-encoding images, and a form POST to the platform server. The public post runs
 * the request on a fresh thread and hands the parsed JSON, or null on any failure, to the Answer
 * on the main thread through one shared Handler, and isOk then tests that answer's code.
 */
package com.belsano.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class NBUtils {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * The channel id from the app's meta-data "NB_CHID", "" when none.
     */
    public static String getCHID(Context context) {
        return getMetaData(context, "NB_CHID");
    }

    /**
     * The app's meta-data value of that name, "" when none.
     */
    public static String getMetaData(Context context, String name) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the application declares none; a value of any type is turned
            // into text, so an integer meta-data of 5 returns "5".
            Object value = meta == null ? null : meta.get(name);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Encodes as PNG, where the quality value is ignored because the format is lossless; with
     * needRecycle the bitmap is recycled after encoding and must not be drawn again.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The image at url, or null when it cannot be loaded.
     */
    public static Bitmap returnBitMap(String url) {
        // Connect and read each allow 5 seconds; a timeout or other exception is logged and gives
        // null, and a body that does not decode as an image also yields null from decodeStream.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            log("NBUtils", "returnBitMap: " + e);
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The manifest may leave versionName unset, in which case "" is returned.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Receives a server's JSON answer on the main thread, null when the server could not be
     * reached or gave no JSON.
     */
    public interface Answer {
        void onAnswer(JSONObject answer);
    }

    /**
     * True when the server answered with code 0.
     */
    public static boolean isOk(JSONObject answer) {
        // An answer with no numeric "code" counts as -1, so it fails just like a null answer.
        return answer != null && answer.optInt("code", -1) == 0;
    }

    /**
     * Bound to the main looper, so every Answer posted through it runs on the UI thread whichever
     * thread called post.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts params as a form to url off the main thread, and hands the answer on to the main
     * thread.
     */
    public static void post(final String url, final Map<String, String> params, final Answer answer) {
        // Each call starts its own thread with no queue, so concurrent requests run in parallel
        // and their answers may arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = post(url, params);
                // The answer is delivered even when result is null; callers must test it, as isOk
                // does.
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(result);
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the body in the map's iteration order, so {a=1, b=x y} becomes a=1&b=x+y, posts it
     * and parses the whole response as one JSON object.
     */
    private static JSONObject post(String url, Map<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                // A null value is sent empty, as "key=", while a null key makes encode throw and
                // ends in the catch with null.
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            // The \A delimiter makes next() return the entire stream as one token; an empty body
            // gives "", which JSONObject rejects, and a non-success status makes getInputStream
            // throw, both ending in null.
            Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            conn.disconnect();
            return new JSONObject(body);
        } catch (Exception e) {
            log("NBUtils", "post " + url + ": " + e);
            return null;
        }
    }
}
