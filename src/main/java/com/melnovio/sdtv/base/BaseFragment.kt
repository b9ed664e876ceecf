package com.melnovio.sdtv.base

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun clearViewCache()
}
