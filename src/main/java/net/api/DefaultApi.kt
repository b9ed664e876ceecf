package net.api

import com.melnovio.sdtv.model.BaseModel
import com.melnovio.sdtv.model.ConfigModel
import com.melnovio.sdtv.model.RouteModel
import com.melnovio.sdtv.model.UserModel
import com.melnovio.sdtv.model.VersionModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/** The back end's calls. */
interface DefaultApi {
    /** QR login: an empty code asks for a new one, else the state of that code. */
    @GET("api/login")
    fun login(@Query("unique_code") uniqueCode: String, @Query("type") type: String): Observable<BaseModel<UserModel>>

    @GET("api/config")
    fun config(): Observable<BaseModel<ConfigModel>>

    /** The routes of one type: "vip" or "svip". */
    @GET("api/routes")
    fun routes(@Query("type") type: String): Observable<BaseModel<List<RouteModel>>>

    @GET("api/version")
    fun latestVersion(): Observable<BaseModel<VersionModel>>
}
