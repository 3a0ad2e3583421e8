/*
 * Sends one HTTP request per call on a new thread and passes the reply body, read as UTF-8, to a
 * callback on that same thread. For GET, the JSON body's top-level fields become URL-encoded query
 * parameters. Any other method writes the body as-is with a JSON content type. Any failure ends as
 * an empty string, including a bad URL, unparsable JSON for a GET, a timeout or an error status
 * that makes getInputStream throw.
 */
package com.lz.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/** HTTP requests on a background thread. */
public class HttpUtils_2 {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /** Hands the reply's text to callBack, or "" when the request fails. */
    public static void requestAsyn(final String url, final String body, final String method, final CallBack callBack) {
        // There is no thread pool, so the callback never runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                callBack.onRequestComplete(request(url, body, method));
            }
        }).start();
    }

    private static String request(String url, String body, String method) {
        try {
            boolean get = "GET".equalsIgnoreCase(method);
            if (get) {
                // The body must parse as a JSON object. For example, {"a":1} on a URL with no
                // query gives "?a=1", and on one that already has a query, "&a=1".
                String query = query(new JSONObject(body));
                if (query.length() > 0) url += (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Allows ten seconds to connect and ten seconds of waiting on each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.toUpperCase());
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            conn.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String query(JSONObject json) throws Exception {
        StringBuilder query = new StringBuilder();
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (query.length() > 0) query.append('&');
            // Values go through String.valueOf, so a nested object is sent as its JSON text.
            query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(json.get(key)), "UTF-8"));
        }
        return query.toString();
    }
}
