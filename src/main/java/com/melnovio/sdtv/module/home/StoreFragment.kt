/*
 * Shows the membership store screen. onCreateView inflates fragment_store, sets up the VIP and
 * SVIP tabs, fills the expiry labels from the current user and starts building the QR code image.
 * As focus moves between the two tab views, they switch which membership panel is visible, and the
 * SVIP panel is shown first. Expiry times are compared with ServerTimeUtils.getServerTime, and the
 * labels are refreshed again each time onHiddenChanged reports the fragment visible. The official
 * site address is encoded as a QR bitmap on the computation scheduler and set on iv_qr on the main
 * thread.
 */
package com.melnovio.sdtv.module.home

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.ViewFragment
import com.melnovio.sdtv.business.ServerTimeUtils
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.DateUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * A simple [Fragment] subclass.
 * Use the [StoreFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class StoreFragment : ViewFragment() {
    // TODO: Rename and change types of parameters
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments leave both params null; nothing else in this class reads them.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_store, container, false)
        // All three steps need mRootView to be assigned first. loadQrCode returns before the
        // bitmap exists; the image is set later in onNext.
        initTabs()
        refreshExpireTimes()
        loadQrCode()
        return mRootView
    }

    /**
     * SVIP is the starting state: its tab gets the flat colour background and its panel is visible
     * while the VIP panel is hidden.
     */
    fun initTabs() {
        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
            .setBackgroundColor(resources.getColor(R.color.colorPrimary_second))
        mRootView.findViewById<LinearLayout>(R.id.ll_layout_vip).visibility = View.GONE
        mRootView.findViewById<LinearLayout>(R.id.ll_layout_svip).visibility = View.VISIBLE
        // Falls back to a fixed site address when the config or its tv_official_website is null;
        // loadQrCode uses the same fallback, so the text and the QR image name the same address.
        mRootView.findViewById<TextView>(R.id.tv_info).text =
            "如需购买会员，请打开手机端APP登录同一账户进行付款，如还未安装手机端APP ，请扫描上方二维码或访永久地址${
                AppConfig2.getConfig()?.tv_official_website ?: "https://www.official-site.example"
            }进行下载安装。"
        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    // Gaining focus shows the SVIP panel and switches the tab to the selector
                    // drawable. Losing focus only restores the flat colour and leaves the panels
                    // unchanged, so the last focused tab's panel stays on screen.
                    if (hasFocus) {
                        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
                            .setBackgroundResource(R.drawable.selecter_store_vip_tab)
                        mRootView.findViewById<LinearLayout>(R.id.ll_layout_vip).visibility = View.GONE
                        mRootView.findViewById<LinearLayout>(R.id.ll_layout_svip).visibility = View.VISIBLE
                    } else {
                        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
                            .setBackgroundColor(resources.getColor(R.color.colorPrimary_second))

                    }
                }
            })
        mRootView.findViewById<LinearLayout>(R.id.tv_tab_vip)
            .setOnFocusChangeListener(object : View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, hasFocus: Boolean) {
                    // Both branches set the SVIP tab's background to the selector drawable; only
                    // gaining focus also switches the panels to VIP.
                    if (hasFocus) {
                        mRootView.findViewById<LinearLayout>(R.id.ll_layout_svip).visibility = View.GONE
                        mRootView.findViewById<LinearLayout>(R.id.ll_layout_vip).visibility = View.VISIBLE
                        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
                            .setBackgroundResource(R.drawable.selecter_store_vip_tab)
                    } else {
                        mRootView.findViewById<LinearLayout>(R.id.tv_tab_svip)
                            .setBackgroundResource(R.drawable.selecter_store_vip_tab)
                    }
                }
            })

    }

    /**
     * There are three outcomes. With no user, both labels are cleared. With a VIP expiry not later
     * than server time, both no-membership messages are shown and SVIP is not checked. Otherwise
     * the VIP date is shown and SVIP is checked on its own.
     */
    fun refreshExpireTimes() {
        if (AppConfig2.getUser() != null) {
            val vipExpireTime = AppConfig2.getUser()?.expire_time!!
            // The test is strictly greater: expire_time 2000 against server time 1000 counts as
            // active, while equal values count as expired.
            if (vipExpireTime > ServerTimeUtils.getServerTime()) {
                val expireTimeStr = "到期时间: ${DateUtils.formatDate(
                        AppConfig2.getUser()?.expire_time!!
                )}"
                mRootView.findViewById<TextView>(R.id.tv_vip_expire_time).text = expireTimeStr
                // SVIP expiry is only examined inside the active-VIP branch, so an active SVIP
                // with an expired VIP still shows the no-SVIP message.
                val superVipExpireTime = AppConfig2.getUser()?.vip_expire_time!!
                if (superVipExpireTime > ServerTimeUtils.getServerTime()) {
                    val superExpireTimeStr = "到期时间: ${DateUtils.formatDate(
                        AppConfig2.getUser()?.vip_expire_time!!
                    )}"
                    mRootView.findViewById<TextView>(R.id.tv_svip_expire_time).text =
                        superExpireTimeStr
                } else {
                    mRootView.findViewById<TextView>(R.id.tv_svip_expire_time).text =
                        "到期时间：您暂无SVIP会员权限，请充值体验"
                }
            } else {
                mRootView.findViewById<TextView>(R.id.tv_vip_expire_time).text =
                    "到期时间：您暂无VIP会员权限，请充值体验"
                mRootView.findViewById<TextView>(R.id.tv_svip_expire_time).text =
                    "到期时间：您暂无SVIP会员权限，请充值体验"
            }
        } else {
            mRootView.findViewById<TextView>(R.id.tv_vip_expire_time).text = ""
            mRootView.findViewById<TextView>(R.id.tv_svip_expire_time).text = ""
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the transition to visible refreshes, so the labels reflect the current user and
        // server time each time the fragment is shown again.
        if (!hidden) {
            refreshExpireTimes()
        }
    }

    /**后台生成官网地址二维码，主线程显示*/
    private fun loadQrCode() {
        // The empty string only starts the chain; the encoded content comes from the config. The
        // size is 140 dp converted to pixels for the activity, for example 420 px at a density of
        // 3.
        Observable.just("").map(object : Function<String, Bitmap> {
            override fun apply(it: String): Bitmap {
                return QRCodeEncoder.syncEncodeQRCode(
                    AppConfig2.getConfig()?.tv_official_website ?: "https://www.official-site.example",
                    BGAQRCodeUtil.dp2px(activity, 140f),
                    0
                )
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Bitmap> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(bitmap: Bitmap) {
                mRootView.findViewById<ImageView>(R.id.iv_qr).setImageBitmap(bitmap)
            }

            // An encoding error is dropped here, and iv_qr keeps whatever it showed before.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    companion object FACTORY {
        /**
         * Builds the fragment with a param1/param2 arguments bundle, which onCreate reads back.
         */
        fun newInstance(): StoreFragment {
            return StoreFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
        }
    }
}
