/*
 * Shows a drawer with two route modes, saved through AppConfig2.setRouteModel as 1 for smart and 0
 * for global. Clicking either row saves the mode, swaps the two check icons and closes the drawer.
 * On show, after a 200 ms delay, the drawer reads the stored mode back, moves focus to the
 * matching row and ticks its icon. It listens for RouteEvent on the main thread from onCreate
 * until onDestroy and closes itself when one arrives. Each dismissal posts PopupEvent(1).
 */
package com.melnovio.sdtv.widget

import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lxj.xpopup.core.DrawerPopupView
import com.melnovio.sdtv.R
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.event.PopupEvent
import com.melnovio.sdtv.event.RouteEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe

class RouteModelPopupView(context: Context) : DrawerPopupView(context) {
    override fun getImplLayoutId(): Int {
        return R.layout.popup_route_model
    }

    override fun onCreate() {
        super.onCreate()

        // Pairs with the unregister in onDestroy, so routeEvent only receives events while this
        // view is created.
        EventBus.getDefault().register(this) // 注册

        // 选择智能线路
        findViewById<RelativeLayout>(R.id.rl_route_model_smart).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // onShow compares the stored value with 1, so this value is what marks the smart
                // row as selected on the next show.
                AppConfig2.setRouteModel(1)

                //  智能模式的镜像和全部模式的勾选状态
                findViewById<ImageView>(R.id.iv_route_modle_smart_select).setImageResource(R.mipmap.ic_line_select)
                // Both icons are set explicitly, so exactly one row shows the tick after a click.
                findViewById<ImageView>(R.id.iv_route_modle_global_select).setImageResource(R.mipmap.ic_line_unselect)
                // 关闭弹窗
                dismiss()

            }

        })
        // 选择全部线路
        findViewById<RelativeLayout>(R.id.rl_route_model_global).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // onShow treats any stored value other than 1 as the global mode, so 0 selects
                // this row.
                AppConfig2.setRouteModel(0)

                //  智能模式的镜像和全部模式的勾选状态
                findViewById<ImageView>(R.id.iv_route_modle_global_select).setImageResource(R.mipmap.ic_line_select)
                findViewById<ImageView>(R.id.iv_route_modle_smart_select).setImageResource(R.mipmap.ic_line_unselect)
                // 关闭弹窗
                dismiss()
            }

        })

        Log.e("tag", "CustomDrawerPopupView onCreate")


    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this) // 注销
    }

    override fun onShow() {
        // The check below is posted through Handler(), which binds to the calling thread's Looper.
        // Focus and icons are therefore applied 200 ms after onShow returns, not during the call.
        super.onShow()


        // 默认选中的模式的镜像和勾选状态

        Handler().postDelayed(Runnable {
            // 选择智能模式的时候 智能 全部
            if(AppConfig2.getRouteModel()==1){
                //  焦点定位到选中的rl_route_model_smart
                findViewById<RelativeLayout>(R.id.rl_route_model_smart).requestFocus()
                //设置点击的行
                findViewById<RelativeLayout>(R.id.rl_route_model_smart).setClickable(true)
                // Both icons are reset from the stored mode, so the ticks match AppConfig2 even if
                // the previous show left a different state.
                findViewById<ImageView>(R.id.iv_route_modle_smart_select).setImageResource(R.mipmap.ic_line_select)
                findViewById<ImageView>(R.id.iv_route_modle_global_select).setImageResource(R.mipmap.ic_line_unselect)
            }else{
                //  焦点定位到选中的rl_route_model_global
                findViewById<RelativeLayout>(R.id.rl_route_model_global).requestFocus()
                //设置点击的行
                findViewById<RelativeLayout>(R.id.rl_route_model_global).setClickable(true)
                // This branch covers any stored value other than 1, such as 0.
                findViewById<ImageView>(R.id.iv_route_modle_global_select).setImageResource(R.mipmap.ic_line_select)
                findViewById<ImageView>(R.id.iv_route_modle_smart_select).setImageResource(R.mipmap.ic_line_unselect)

            }


        }, 200)

        Log.e("tag", "CustomDrawerPopupView onShow")


    }

    /**
     * PopupEvent(1) is posted on every dismissal, including after a row click and after
     * routeEvent.
     */
    override fun onDismiss() {
        super.onDismiss()
        // 发布事件
        EventBus.getDefault().post(PopupEvent(1))
        Log.e(
            "tag",
            "CustomDrawerPopupView onDismiss"
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun routeEvent(
        event: RouteEvent
    ) {
        // A RouteEvent that arrives while the drawer is hidden is ignored.
        if(isShow()){
            dismiss()
        }
    }
}
