/*
 * Bridges a host app to an SDK: most lifecycle and account hooks are empty, while the working
 * methods handle microphone recording, sound upload, device info, HTTP forwarding, clipboard
 * writes and the loading view. Results go back through API.call under a fixed callback name per
 * operation, such as startMicBack, stopMicBack2, getSysInfoSuccess and httpRequestComplete.
 * stopMic stores the upload address in SoundUploadUri, and tryToUploadSound later reads it, so
 * that field is the state shared between stopping a recording and sending it. httpRequest strips
 * control keys from its JSON, sends the rest asynchronously, and routes every outcome, failure
 * included, through httpRequestComplete.
 */
package com.lz.sdk;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.evdelix.union.dl_common.common.DeviceInfo;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.lz.API;
import com.lz.Global;
import com.lz.Loading;
import com.lz.SDKAdapter;
import com.lz.SoundRecord;
import com.lz.utils.HttpUtils_2;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSDKAdapter implements SDKAdapter {

    /**
     * Shared recorder instance; startMic, stopMic and stopMicCallBack all act on this one object.
     */
    public SoundRecord soundRecord = SoundRecord.getInstance();
    /**
     * Empty means no upload, and tryToUploadSound then returns at once. stopMic overwrites it, but
     * a parse failure there leaves the previous address in place.
     */
    public String SoundUploadUri = "";

    @Override
    public void onCreate() {
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void init() {

    }

    @Override
    public void login() {

    }

    @Override
    public void onLoginRsp(String data) {
    }

    @Override
    public void logout() {
    }

    @Override
    public void reload() {

    }

    @Override
    public void record(String data) {

    }

    @Override
    public void reportRole(String data) {

    }

    @Override
    public void charge(String data) {
    }

    @Override
    public void setExitInfo(String data) {
    }

    public JSONObject exitInfo;

    @Override
    public void exit() {
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void checkMicVer() {
        // Always answers with the same fixed string; nothing is checked on the device.
        API.call("checkMicVerBack", "20201225");
    }

    @Override
    public void startMic() {
        boolean isOK = soundRecord.startRecord();
        startMicCallBack(isOK);
    }

    @Override
    public void startMicCallBack(boolean isOK) {
        // The script side reads "1" as success and an empty string as failure.
        API.call("startMicBack", isOK ? "1":"");
    }

    @Override
    public void stopMic(String data) {
        // Stays false when data is not valid JSON, so a malformed request stops recording without
        // uploading.
        boolean needUpload = false;
        JSONObject json;
        try {
            json = new JSONObject(data);
            needUpload = json.optBoolean("sendWish");
            // optString yields "" when upUrl is absent, which later disables the upload.
            SoundUploadUri = json.optString("upUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is passed as the listener only when an upload was asked for; otherwise null
        // is passed.
        soundRecord.stopRecord(needUpload?this:null);
    }

    @Override
    public void stopMicCallBack() {
        byte[] soundBuffer = this.soundRecord.getSoundBuffer();
        try {
            // Any exception from the upload is logged here, so it never reaches the caller.
            tryToUploadSound(soundBuffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tryToUploadSound(byte[] sounddata)  {
        // Returns without calling stopMicBack2, so with no address the script gets no upload reply
        // at all.
        if("".equals(SoundUploadUri)) return;
        HttpURLConnection urlconn = null;
        try {
            URL uri = new URL(SoundUploadUri);
            urlconn = (HttpURLConnection) uri.openConnection();
            //设置连接超时为3秒
            urlconn.setConnectTimeout(3000);
            //设置输入输出流
            urlconn.setDoInput(true);
            urlconn.setDoOutput(true);
            //设置请求方法为post
            urlconn.setRequestMethod("POST");
            //设置不使用缓存
            urlconn.setUseCaches(false);
            //设置请求文本类型
            urlconn.setRequestProperty("Content-Type", "text/plain");
            //连接
            urlconn.connect();
            //获得输出流
            DataOutputStream dos = new DataOutputStream(urlconn.getOutputStream());
            // The recorded bytes are written unchanged as the request body.
            dos.write(sounddata);
            dos.flush();
            dos.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    urlconn.getInputStream()));
            // Lines are joined with no separator, so a reply of "{" then "}" on two lines becomes
            // "{}".
            String json = "";
            String str = "";
            while ((str = reader.readLine()) != null) {
                json += str;
            }
            //关闭reader
            reader.close();

            // Passes the raw response text to the script, with no parsing here.
            API.call("stopMicBack2", json);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed upload is answered with an empty string, as the other failures are.
            API.call("stopMicBack2", "");
        } finally {
            //断开连接
            if (urlconn != null) urlconn.disconnect();
        }
    }

    @Override
    public void showLoading() {
        Loading.showLoadingView();
    }

    @Override
    public void hideLoading() {
        Loading.hideLoadingView();
    }

    @Override
    public void getSysInfo() {
        String uid = Settings.System.getString(Global.main.getContentResolver(), Settings.Secure.ANDROID_ID);
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String os = "Android";
        String ver = Build.VERSION.RELEASE;
        JSONObject json = new JSONObject();
        try {
            json.put("model", model);
            json.put("os", os);
            json.put("version", ver);
            json.put("uid", uid);
            json.put("brand", brand);

            // The extras are added only when the map exists. A key missing from the map gives
            // null, and org.json's put with null removes that key, so absent extras are left out
            // of the reply.
            HashMap<String,Object> mapUid = DeviceInfo.getInstance().getExtraData();
            if (mapUid != null)
            {
                json.put("imei", mapUid.get("android_imei"));
                json.put("android_id", uid);
                json.put("os_ver", Build.VERSION.SDK_INT + "");
                json.put("net_type", mapUid.get("net_type"));
                json.put("wifi_name", mapUid.get("wifi_name"));
                json.put("imsi", mapUid.get("imsi"));
                json.put("net_type", mapUid.get("net_type"));
                json.put("wifi_name", mapUid.get("wifi_name"));
                json.put("mac", mapUid.get("mac"));
                // Replaces the Build.MODEL value put above whenever extra data is present.
                json.put("model", mapUid.get("model"));
                json.put("battery_level", mapUid.get("battery_level"));
                json.put("oaid", mapUid.get("oaid"));
                json.put("client_ip", mapUid.get("inner_ip"));
            }


        } catch (Exception e) {
            // A failure part way leaves whatever was already put, and that partial object is still
            // sent below.
            e.printStackTrace();
        }
        LogUtil.d("getSysInfoSuccess:" + json.toString());
        API.call("getSysInfoSuccess", json.toString());
    }

    @Override
    public void httpRequest(String data) {
        String rid = null;
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when a key is missing, which jumps to the catch below. If __rid was
            // not read yet, rid is still null and the reply carries no rid key.
            String uri = json.getString("__url");
            String method = json.getString("__method");
            rid = json.getString("__rid");
            // control parameters prefixed with "__" are not sent in the body
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys shorter than two characters give "" and are kept. For example "__url" is
                // removed, while "_a" and "x" stay in the body.
                String sign = key.length() >= 2 ? key.substring(0, 2) : "";
                if (sign.equals("__"))
                    it.remove();
            }
            // The anonymous callback needs a final copy, since rid is reassigned above.
            final String _rid = rid;
            // Only the fields left after stripping are sent, and the result arrives later through
            // onRequestComplete.
            HttpUtils_2.requestAsyn(uri, json.toString(), method, new HttpUtils_2.CallBack() {
                @Override
                public void onRequestComplete(String result) {
                    httpRequestComplete(_rid, result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            httpRequestComplete(rid, "");
        }
    }

    /**
     * Wraps the request id and result into one JSON object, so the script can match replies to
     * requests sent concurrently.
     */
    public void httpRequestComplete(String rid, String result) {
        JSONObject json = new JSONObject();
        try {
            json.put("rid", rid);
            json.put("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("httpRequestComplete", result);
        API.call("httpRequestComplete", json.toString());
    }

    @Override
    public void saveCopyData(String data) {
        // A null is replaced by "" so the clipboard is cleared rather than left unchanged.
        if (data == null) data = "";
        ClipboardManager clipboard = (ClipboardManager) Global.main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label; only the text matters.
        ClipData clip = ClipData.newPlainText(null, data);
        clipboard.setPrimaryClip(clip);
    }
}
