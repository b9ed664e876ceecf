// Stand-in for the com.logger.core logging library (not served by a registry): writes to android.util.Log.
package com.logger.core.adapter;

import android.util.Log;

public class DefaultLogAdapter {
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
