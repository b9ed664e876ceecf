package com.melnovio.sdtv.deviceid;

import android.content.Context;

import java.util.UUID;

/** Makes a random device id, for devices with neither a MAC nor an Android id. */
public class DeviceIdGenerator {

    public String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static class Factory {
        public static DeviceIdGenerator get(Context context) {
            return new DeviceIdGenerator();
        }
    }
}
