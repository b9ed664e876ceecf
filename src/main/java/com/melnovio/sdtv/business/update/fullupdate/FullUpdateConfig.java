/*
 * Plain holder of a context, a count, a name (empty by default) and an enabled flag (false); only
 * name and count have getters.
 */
package com.melnovio.sdtv.business.update.fullupdate;

import android.content.Context;

public class FullUpdateConfig {
    public Context context;
    public int count;
    public String name = "";
    public boolean enabled = false;

    public String getName() {
        return this.name;
    }

    public int getCount() {
        return this.count;
    }
}
