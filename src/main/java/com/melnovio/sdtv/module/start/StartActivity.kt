package com.melnovio.sdtv.module.start

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.melnovio.sdtv.R
import com.melnovio.sdtv.base.BaseActivity
import com.melnovio.sdtv.business.AppBootstrap
import com.melnovio.sdtv.module.login.LoginActivity

class StartActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        navigateToLogin()
    }

    fun navigateToLogin() {
        AppBootstrap.instance.initialize()
        // Bootstrap runs first, then login opens after 2000 ms; finishing keeps this screen off
        // the back stack. Nothing opens once the user has left with BACK.
        Handler().postDelayed(Runnable {
            if (isFinishing) return@Runnable
            startActivity(Intent(this@StartActivity, LoginActivity::class.java))
            this@StartActivity.finish()
        }, 2000)

    }
}
