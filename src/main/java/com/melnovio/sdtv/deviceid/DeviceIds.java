/*
 * Builds a device identifier and keeps it in default shared preferences under one key, so later
 * calls return the stored value. The identifier comes from the wlan0 hardware address formatted as
 * colon-separated hex, else from the Android id, else from a generator. The MAC and Android id
 * helpers return an empty string instead of null when nothing usable is found.
 */
package com.melnovio.sdtv.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceIds {
    // ASCII "0123456789ABCDEF"
    private static final byte[] HEX_CHARS = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};

    /**
     * Returns the hardware address of the first interface named wlan0, or null when there is none,
     * when the enumeration is null or when any exception is thrown.
     */
    private static byte[] getWlanMacBytes() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces == null) {
                return null;
            }
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                if (networkInterface.getName().equals("wlan0")) {
                    return networkInterface.getHardwareAddress();
                }
            }
            return null;
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
            return null;
        }
    }

    public static String getMacAddress() {
        String macAddress = formatMac(getWlanMacBytes());
        // One fixed address value is treated like an empty result and gives an empty string.
        return (TextUtils.isEmpty(macAddress) || macAddress.equals("02:00:00:00:00:00")) ? "" : macAddress;
    }

    private static String formatMac(byte[] macBytes) {
        // Anything but exactly six bytes, including null, gives an empty string.
        if (macBytes == null || macBytes.length != 6) {
            return "";
        }
        // Six two-digit hex pairs plus five colons make 17 bytes; e.g. byte 0x3A gives (0x3A &
        // 240) >> 4 = 3 and 0x3A & 15 = 10, so "3A". Masking before the shift keeps sign-extended
        // negative bytes in 0..15.
        byte[] formatted = new byte[17];
        int offset = 0;
        for (int index = 0; index <= 5; index++) {
            byte value = macBytes[index];
            formatted[offset] = HEX_CHARS[(value & 240) >> 4];
            formatted[offset + 1] = HEX_CHARS[value & 15];
            // No colon follows the last pair, so the final pair is written at offsets 15 and 16,
            // filling the array exactly.
            if (index != 5) {
                formatted[offset + 2] = ':';
                offset += 3;
            }
        }
        return new String(formatted);
    }

    public static String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty id or one specific fixed value gives an empty string.
        return (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) ? androidId : "";
    }

    // Uses the stored id first, then the Wi-Fi MAC, then the Android id, then a generated id.
    public static String getDeviceId() {
        try {
            String preference = readPreference("customdeviceid");
            if (!TextUtils.isEmpty(preference)) {
                return preference;
            }
            String macAddress = getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                String androidId = getAndroidId(AppConfig2.context);
                if (!TextUtils.isEmpty(androidId)) {
                    // The Android id is stored doubled, e.g. "ab" becomes "abab".
                    androidId = androidId + androidId;
                    saveDeviceId(androidId);
                } else {
                    androidId = DeviceIdGenerator.Factory.get(AppConfig2.context).generate();
                    saveDeviceId(androidId);
                }
                return androidId;
            }
            // A fixed suffix is appended to the MAC before storing.
            String deviceId = macAddress + "34:B2:0A:C4:cr4";
            saveDeviceId(deviceId);
            return deviceId;
        } catch (Exception e) {
            // Any exception in the steps above, including from the preference read, falls back to
            // a generated id that is then stored.
            String generated = DeviceIdGenerator.Factory.get(AppConfig2.context).generate();
            saveDeviceId(generated);
            return generated;
        }
    }

    public static void saveDeviceId(String deviceId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppConfig2.context).edit();
        editor.putString("customdeviceid", deviceId);
        editor.apply();
    }

    public static String readPreference(String key) {
        // A missing key gives an empty string, and carriage returns and line feeds are stripped
        // from the stored value.
        return PreferenceManager.getDefaultSharedPreferences(AppConfig2.context).getString(key, "").replace("\r", "").replace("\n", "");
    }
}
