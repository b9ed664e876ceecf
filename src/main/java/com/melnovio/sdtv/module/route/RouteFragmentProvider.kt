package com.melnovio.sdtv.module.route

import android.os.Bundle
import com.melnovio.sdtv.base.ViewFragment

object RouteFragmentProvider {
    /** The route list of one type, "vip" or "svip". */
    fun getFragment(type: String): ViewFragment {
        return RouteListFragment().apply {
            arguments = Bundle().apply { putString("type", type) }
        }
    }
}
