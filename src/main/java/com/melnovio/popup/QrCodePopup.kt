package com.melnovio.popup

import android.content.Context
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.lxj.xpopup.core.DrawerPopupView
import com.melnovio.sdtv.R
import com.melnovio.sdtv.event.PopupEvent
import org.greenrobot.eventbus.EventBus

/** The privacy policy: a drawer with the QR of its address; closing it posts PopupEvent(3). */
class QrCodePopup(context: Context) : DrawerPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_qr_code
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(
            QRCodeEncoder.syncEncodeQRCode(
                context.getString(R.string.privacy_policy_url),
                BGAQRCodeUtil.dp2px(context, 140f),
                0
            )
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().post(PopupEvent(3))
    }
}
