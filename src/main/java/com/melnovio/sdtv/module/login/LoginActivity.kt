/*
 * Signs a user in by QR code: a user already stored goes straight to the home screen, otherwise
 * the login API is polled with the current code. Each poll reply drives the screen. State 2 stores
 * the user and opens home. A code near expiry is cleared and requested again at once. A fresh code
 * in state 0 is kept in uniqueCode and drawn as a QR image. uniqueCode is shared by polling and
 * drawing, so it must be set before loadQrCode runs.
 */
package com.melnovio.sdtv.module.login

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.BaseActivity
import com.melnovio.sdtv.base.ResponseObserver
import com.melnovio.sdtv.deviceid.ApiErrorHandler
import com.melnovio.sdtv.deviceid.AppConfig2
import com.melnovio.sdtv.deviceid.ToastUtils
import com.melnovio.sdtv.model.BaseModel
import com.melnovio.sdtv.model.UserModel
import com.melnovio.sdtv.module.home.HomeActivity
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import net.api.ApiFactory

class LoginActivity : BaseActivity() {
    /**
     * Starts empty, so the first poll sends an empty code; it is replaced by the code from a
     * state-0 reply and cleared again when that code nears expiry.
     */
    var uniqueCode = ""
    fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The return below keeps a signed-in user from ever starting the poll loop.
        if (AppConfig2.getUser() != null) {
            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
            this@LoginActivity.finish()
            return
        }
        initViews()
        pollLoginStatus()
    }

    fun loadQrCode() {
        Observable.just("").map(object :Function<String,Bitmap>{
            override fun apply(it: String): Bitmap? {
                // The payload is the fixed prefix plus uniqueCode, read when the map runs on the
                // computation thread; the image side is 140 dp converted to pixels for this
                // screen.
                return QRCodeEncoder.syncEncodeQRCode("shendeng-qr://login-" + uniqueCode, BGAQRCodeUtil.dp2px(this@LoginActivity, 140f), 0)
            }

        }).subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Bitmap> {
                override fun onNext(bitmap: Bitmap) {
                    // observeOn puts this on the main thread, so the view can be touched here;
                    // each new code replaces the previous image.
                    findViewById<ImageView>(R.id.iv_login_qr).setImageBitmap(bitmap)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })

    }

    fun pollLoginStatus() {
        // Delayed polls still fire after the activity finishes, and this check ends the loop
        // there.
        if (isFinishing)
            return
        ApiFactory.getDefaultApi().login(uniqueCode, "login")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ResponseObserver<BaseModel<UserModel>>() {
                override fun onSuccess(respModel: BaseModel<UserModel>) {
                    if (ApiErrorHandler.checkResponse(respModel, true)) {
                        if (respModel.data.qr_state == 2) {
                            //保存用户信息
                            AppConfig2.saveUser(respModel.data)
                            startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
                            this@LoginActivity.finish()
                        } else {
                            //二维码即将过期，重新获取
                            if ((respModel.data.qr_state == 0 || respModel.data.qr_state == 1) && respModel.data.ttl < 20) {
                                ToastUtils.showToast("该二维码已无效,正在更新，请重新扫码")
                                // Example: state 1 with ttl 15 clears the code and polls at once,
                                // with no 3000 ms wait; the return keeps this path from also
                                // scheduling a delayed poll, which would run two loops side by
                                // side.
                                uniqueCode = ""
                                pollLoginStatus()
                                return
                            }
                            // Only state 0 with a non-empty code changes the image; state 1 with
                            // ttl 20 or more just waits for the next poll.
                            if (respModel.data.qr_state == 0 && respModel.data.unique_code.length > 0) {
                                //更新二维码
                                uniqueCode = respModel.data.unique_code
                                loadQrCode()
                            }
                            // Polls repeat every 3000 ms until state 2 or the activity is
                            // finishing, also after a failed request.
                            Handler().postDelayed(Runnable { pollLoginStatus() }, 3000)
                        }
                    }
                }

                override fun onError(t: Throwable) {
                    ApiErrorHandler.handleError(t)
                    // A failed poll is tried again after the same 3000 ms.
                    Handler().postDelayed(Runnable { pollLoginStatus() }, 3000)
                }

            })
    }
}
