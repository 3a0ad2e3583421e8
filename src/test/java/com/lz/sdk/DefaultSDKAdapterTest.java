/*
 * Drives the adapter the way the page does: each test calls invoke on the bridge the Activity
 * registered, then reads what the page was asked to run. setUp builds a fresh Activity and a local
 * HTTP server that records each request and replies "got N", where N is the body's length in
 * bytes. tearDown stops the server and clears the fake microphone source. answer polls until the
 * expected page function appears and decodes its argument.
 */
package com.lz.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lz.API;
import com.lz.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Each job goes the way the page calls it: the bridge, the adapter, and the answer to the page. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSDKAdapterTest {
    private MainActivity activity;
    private WebView page;
    private ShadowWebView webView;
    private API bridge;
    private HttpServer server;
    /** Each request the server got: method, query and body. */
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        page = (WebView) content.getChildAt(0);
        webView = shadowOf(page);
        bridge = (API) webView.getJavascriptInterface("API");
        // Port 0 lets the system choose a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = read(exchange.getRequestBody());
            requests.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                    new String(body, "ISO-8859-1")});
            // A four-byte body gets "got 4", and a GET with no body gets "got 0".
            byte[] reply = ("got " + body.length).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ShadowAudioRecord.clearSource();
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/up";
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Waits for the page to be asked to run function, and returns its string argument. */
    private String answer(String function) throws Exception {
        // Allows 500 tries 10 ms apart, about five seconds, because the recorder and HTTP answers
        // come from other threads.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks those threads posted through runOnUiThread.
            shadowOf(Looper.getMainLooper()).idle();
            String js = webView.getLastEvaluatedJavascript();
            if (js != null && js.startsWith(function + "(")) {
                // Makes an empty script the last one evaluated, so a later wait for the same
                // function can't match this answer again.
                page.evaluateJavascript("", null);
                // Strips "name(" and ")" and parses the quoted JSON string. For example,
                // startMicBack("1") gives "1".
                return (String) new JSONTokener(js.substring(function.length() + 1, js.length() - 1)).nextValue();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the page got no " + function);
    }

    @Test
    public void micRecordsAndUploadsOnlyWhenWished() throws Exception {
        // The first recording gets the bytes 9, 9 once; after that, every read is empty.
        AtomicReference<byte[]> pending = new AtomicReference<>(new byte[]{9, 9});
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read takes what is pending and leaves an empty array, so each set of bytes
                // is delivered once.
                byte[] bytes = pending.getAndSet(new byte[0]);
                System.arraycopy(bytes, 0, data, offset, bytes.length);
                return bytes.length;
            }
        });
        bridge.invoke("startMic", "");
        assertEquals("1", answer("startMicBack"));
        // With sendWish false this recording isn't uploaded, which the single request checked at
        // the end confirms.
        bridge.invoke("stopMic", "{\"sendWish\":false,\"upUrl\":\"" + url() + "\"}");

        // Gives the first recording thread time to end before the new bytes are set, so they go
        // only to the second recording.
        Thread.sleep(100);
        pending.set(new byte[]{1, 2, 3, 4});
        bridge.invoke("startMic", "");
        assertEquals("1", answer("startMicBack"));
        // Lets the recording thread read the four bytes before stopMic.
        Thread.sleep(100);
        bridge.invoke("stopMic", "{\"sendWish\":true,\"upUrl\":\"" + url() + "\"}");
        // The answer carries the server's reply, and "got 4" shows that exactly the four recorded
        // bytes were posted.
        assertEquals("got 4", answer("stopMicBack2"));
        assertEquals(1, requests.size());
        assertEquals("POST", requests.get(0)[0]);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, requests.get(0)[2].getBytes("ISO-8859-1"));
    }

    @Test
    public void loadingShowsAndHides() {
        bridge.invoke("showLoading", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        bridge.invoke("hideLoading", "");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sysInfoSendsTheDeviceValues() throws Exception {
        // The adapter answers through getSysInfoSuccess with a JSON text whose os, model, brand
        // and os_ver fields are checked.
        bridge.invoke("getSysInfo", "");
        JSONObject info = new JSONObject(answer("getSysInfoSuccess"));
        assertEquals("Android", info.getString("os"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getString("os_ver"));
    }

    @Test
    public void httpRequestSendsFieldsAndAnswersWithRid() throws Exception {
        // The "__" fields steer the request and are not sent: the body is {"a":1}, seven bytes,
        // hence "got 7", and __rid comes back as rid.
        bridge.invoke("httpRequest", "{\"__url\":\"" + url() + "\",\"__method\":\"POST\",\"__rid\":\"7\",\"a\":1}");
        JSONObject reply = new JSONObject(answer("httpRequestComplete"));
        assertEquals("7", reply.getString("rid"));
        assertEquals("got 7", reply.getString("result"));
        assertEquals("{\"a\":1}", requests.get(0)[2]);

        // For GET, the remaining field becomes the query a=1 and no body is sent, hence "got 0".
        bridge.invoke("httpRequest", "{\"__url\":\"" + url() + "\",\"__method\":\"GET\",\"__rid\":\"8\",\"a\":1}");
        assertEquals("got 0", new JSONObject(answer("httpRequestComplete")).getString("result"));
        assertEquals("GET", requests.get(1)[0]);
        assertEquals("a=1", requests.get(1)[1]);

        // Without __url the request fails, and the answer holds only an empty result, with no rid.
        bridge.invoke("httpRequest", "{\"__method\":\"GET\",\"__rid\":\"9\"}");
        assertEquals("{\"result\":\"\"}", answer("httpRequestComplete"));
    }

    @Test
    public void saveCopyDataFillsTheClipboard() {
        // The text goes to the clipboard exactly as the page passed it.
        bridge.invoke("saveCopyData", "some text");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("some text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
