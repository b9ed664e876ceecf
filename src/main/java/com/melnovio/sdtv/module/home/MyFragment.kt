/*
 * Builds the account screen of the home view. onCreateView inflates fragment_my, registers the
 * fragment on the default EventBus, wires the row clicks in initViews and then writes the version
 * label. The logout row calls AppConfig2.logout, posts a LogoutEvent and opens LoginActivity. The
 * update row runs a full update check, the feedback row shows a toast, and the privacy row slides
 * a QrCodePopup in from the right. A PopupEvent of type 3, delivered on the main thread, moves
 * focus back to the privacy row.
 */
package com.melnovio.sdtv.module.home

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.melnovio.popup.QrCodePopup
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.ViewFragment
import com.melnovio.sdtv.business.update.fullupdate.FullUpdate
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.ToastUtils
import com.melnovio.sdtv.event.LogoutEvent
import com.melnovio.sdtv.event.PopupEvent
import com.melnovio.sdtv.module.login.LoginActivity
import com.melnovio.sdtv.utils.VersionUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : ViewFragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Stays null until initViews runs; the popup is tied to the hosting activity.
     */
    private var privacyPopup: QrCodePopup? = null
    fun getPrivacyPopup(): QrCodePopup? {
        return privacyPopup
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; with none, param1 and param2 stay null.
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
        mRootView = inflater.inflate(R.layout.fragment_my, container, false)
        // Registration is needed for popupEvent to receive PopupEvents posted elsewhere in the
        // app.
        EventBus.getDefault().register(this)
        initViews()

        // Runs after the root view is inflated because showVersion looks up tv_version inside
        // mRootView.
        showVersion()
        return mRootView
    }

    fun initViews() {
        // One popup per view creation; the privacy row click shows this same instance through
        // getPrivacyPopup.
        privacyPopup = QrCodePopup(activity!!)
        // The label shows the user's phone when it is non-empty and the uid otherwise; with no
        // user, the layout's own text stays.
        if (AppConfig2.getUser() != null ) {
            if(AppConfig2.getUser()?.phone!!.isNotEmpty())mRootView.findViewById<TextView>(R.id.rl_logout).text="退出登录(${AppConfig2.getUser()!!.phone})"
                else mRootView.findViewById<TextView>(R.id.rl_logout).text="退出登录(${AppConfig2.getUser()!!.uid})"
        }
        /**退出登录*/
        mRootView.findViewById<TextView>(R.id.rl_logout).setOnClickListener {
            // AppConfig2.logout runs before LogoutEvent is posted, so subscribers handle the event
            // after it; the login screen is started without finishing the current activity.
            AppConfig2.logout()
            EventBus.getDefault().post(LogoutEvent())
            activity?.startActivity(Intent(activity, LoginActivity::class.java))
        }
        /**检查更新*/
        mRootView.findViewById<RelativeLayout>(R.id.rl_my_check_version).setOnClickListener {
            // Requires an attached activity because of activity!!; true is passed for this
            // manually started check.
            FullUpdate.checkUpdate(activity!!, true)
        }
        /**日志上报*/
        mRootView.findViewById<RelativeLayout>(R.id.rl_my_feedback).setOnClickListener(
            LogReportClickListener
        )
        /**隐私政策*/
        mRootView.findViewById<RelativeLayout>(R.id.rl_my_privacy).setOnClickListener {
            // The popup slides in from the right edge, closes on Back, and is destroyed by XPopup
            // when dismissed.
            XPopup.Builder(activity)
                .dismissOnBackPressed(true)
                .popupPosition(PopupPosition.Right)
                .isDestroyOnDismiss(true)
                .asCustom(getPrivacyPopup())
                .show()
        }

    }

    fun showVersion() {
        // The text is "V" followed by the version name, so a version name x.y shows as Vx.y.
        mRootView.findViewById<TextView>(R.id.tv_version).text =
            "V" + (VersionUtils.getVersionName(AppConfig2.getContext()))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun popupEvent(event: PopupEvent) {
        if (event.type == 3) {
            // Focus is requested 150 ms later rather than during event dispatch; Handler() uses
            // the main looper because ThreadMode.MAIN runs this method on the main thread.
            Handler().postDelayed({
                mRootView.findViewById<RelativeLayout>(R.id.rl_my_privacy).requestFocus()
            }, 150)
        }
    }

    companion object FACTORY {
        /**
         * 日志上报
         */
        private object LogReportClickListener : View.OnClickListener {
            /**
             * Only a toast is shown; this listener sends nothing.
             */
            override fun onClick(v: View) {
                ToastUtils.showToast("正在上报日志，请稍后...")
            }

        }
        /**
         * The returned fragment carries a bundle with param1 and param2 keys, which onCreate reads
         * back.
         */
        fun newInstance(): MyFragment {
            return MyFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
        }
    }
}
