package com.lz;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * What the game page and the main Activity call on the native side. API runs the page's calls by
 * name, passing the string where a method takes one.
 */
public interface SDKAdapter {
    void onCreate();

    void onBackPressed();

    void init();

    void login();

    void onLoginRsp(String data);

    void logout();

    void reload();

    void record(String data);

    void reportRole(String data);

    void charge(String data);

    void setExitInfo(String data);

    void exit();

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void checkMicVer();

    void startMic();

    void startMicCallBack(boolean isOK);

    void stopMic(String data);

    void stopMicCallBack();

    void showLoading();

    void hideLoading();

    void getSysInfo();

    void httpRequest(String data);

    void saveCopyData(String data);
}
