package net.api

import com.melnovio.sdtv.business.ServerTimeUtils
import com.melnovio.sdtv.deviceid.AppSetup
import com.melnovio.sdtv.deviceid.DeviceIds
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {
    private var defaultApi: DefaultApi? = null
    private var baseUrl = ""

    /**
     * The API at AppSetup's domain, made again when the domain changes. Each request carries the
     * device id; each response's Date header sets the server time.
     */
    @Synchronized
    fun getDefaultApi(): DefaultApi {
        val domain = AppSetup.getDomain()
        if (defaultApi == null || domain != baseUrl) {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val request = chain.request().newBuilder().header("device-id", DeviceIds.getDeviceId()).build()
                val response = chain.proceed(request)
                response.headers().getDate("Date")?.let { ServerTimeUtils.setServerTime(it.time) }
                response
            }.build()
            defaultApi = Retrofit.Builder()
                .baseUrl(domain)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(DefaultApi::class.java)
            baseUrl = domain
        }
        return defaultApi!!
    }
}
