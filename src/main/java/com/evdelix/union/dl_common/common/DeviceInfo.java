/*
 * Collects device values into a map of names to values, through one shared instance that needs
 * init before it returns anything. getExtraData looks up its system services once, then passes
 * each value to put as a Callable that runs at once. A value whose lookup throws is logged and
 * skipped, and a null value is skipped, so one refused or absent value never stops the rest from
 * being gathered.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evdelix.union.dl_common.utils.LogUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * This device's values, read from the app's context. A value that the device doesn't give, or that
 * a missing permission refuses, is left out. oaid needs the phone maker's ID service, which this
 * app doesn't have, so it is never given.
 */
public class DeviceInfo {
    /**
     * Created lazily by getInstance and shared process-wide, so the context given to init is seen
     * by every caller.
     */
    private static DeviceInfo instance;
    private Context context;

    /**
     * Synchronized so that two threads asking for the first time still share one instance.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, because the static instance
        // outlives any Activity. A second init replaces it.
        this.context = context.getApplicationContext();
    }

    /** Null until init has given a context. */
    public HashMap<String, Object> getExtraData() {
        if (context == null) return null;
        // These services are captured by the Callables below, and each Callable runs inside put
        // before the next one is made.
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        HashMap<String, Object> map = new HashMap<>();
        map.put("model", Build.MODEL);
        put(map, "android_imei", new Callable<Object>() {
            public Object call() {
                // From API 26 on, getImei is used; older versions use getDeviceId.
                return Build.VERSION.SDK_INT >= 26 ? telephony.getImei() : telephony.getDeviceId();
            }
        });
        put(map, "imsi", new Callable<Object>() {
            public Object call() {
                return telephony.getSubscriberId();
            }
        });
        put(map, "net_type", new Callable<Object>() {
            public Object call() {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                return info == null ? null : info.getTypeName();
            }
        });
        put(map, "wifi_name", new Callable<Object>() {
            public Object call() {
                WifiInfo info = wifi.getConnectionInfo();
                // Android reports "<unknown ssid>" when the network name isn't available, so that
                // value is dropped like null.
                return info == null || "<unknown ssid>".equals(info.getSSID()) ? null : info.getSSID();
            }
        });
        put(map, "mac", new Callable<Object>() {
            public Object call() {
                // Android answers this placeholder when it withholds the address.
                WifiInfo info = wifi.getConnectionInfo();
                return info == null || "02:00:00:00:00:00".equals(info.getMacAddress()) ? null : info.getMacAddress();
            }
        });
        put(map, "battery_level", new Callable<Object>() {
            public Object call() {
                int level = battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                // Integer.MIN_VALUE is what getIntProperty gives when the property isn't
                // available. Otherwise the value is the charge in percent.
                return level == Integer.MIN_VALUE ? null : level;
            }
        });
        put(map, "inner_ip", new Callable<Object>() {
            public Object call() throws Exception {
                // Walks the interfaces and their addresses in the order the system lists them and
                // returns the first IPv4 address that isn't loopback. IPv6 addresses are passed
                // over, and any exception is caught in put, which leaves inner_ip out.
                for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(face.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                    }
                }
                return null;
            }
        });
        return map;
    }

    /**
     * Because of the catch, getExtraData doesn't throw from these lookups. A failing key is logged
     * by name, and the keys already put stay in the map.
     */
    private static void put(HashMap<String, Object> map, String key, Callable<Object> value) {
        try {
            Object result = value.call();
            if (result != null) map.put(key, result);
        } catch (Exception e) {
            LogUtil.d("DeviceInfo " + key + ": " + e);
        }
    }
}
