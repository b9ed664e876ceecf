/*
 * Holds shared constants: response codes compared against CommonModel.code, string keys for stored
 * values and intent extras, region names and the log tag. Public members are plain val, so other
 * code reads them through getters. Private members are const val, which the compiler inlines and
 * only this object can reach. To use a private key elsewhere, its visibility must change first.
 * Renaming a storage key string means values already saved under the old string are no longer
 * found under the new one.
 */
package com.melnovio.sdtv.deviceid

/**
 * 存储统一的参数
 */
object AppConfig {
    val regionCode = "XX"

    private const val timeoutSeconds = 60
    private const val startPageKey = "hawk_key_start_page"
    private const val advertFilePathIntentKey = "intent_key_advert_filepath"
    private const val advertDurationIntentKey = "intent_key_advert_duration"
    private const val advertUrlIntentKey = "intent_key_advert_url"
    private const val advertTypeIntentKey = "intent_key_advert_type"
    private val regionAbroad = "abroad"
    private val regionChina = "china"
    /**
     * checkResponse returns true only when data.code equals this value. Changing it changes which
     * responses count as success everywhere that method is used.
     */
    val successCode = 200
    private const val statusCode4902 = 4902
    private const val statusCode4918 = 4918
    private const val statusCode4209 = 4209
    private const val statusCode4905 = 4905
    private const val statusCode4947 = 4947
    private const val statusCode4933 = 4933

    /**
     * When a response carries this code, checkResponse calls AppConfig2.logout, posts LogoutEvent
     * and always toasts the message.
     */
    val logoutCode = 4003     // 退出登录

    /**
     * This code is public, unlike the private status codes around it, so code outside this object
     * can compare against it.
     */
    val secondaryCode = 1132

    private const val statusCode1131 = 1131
    private const val statusCode4007 = 4007
    private const val statusCode4075 = 4075

    val disconnectBtSwitchKey = "hawk_key_app_disconnectbt_switch"
    private const val useMusicKey = "hawk_key_app_use_music"

    val userKey = "hawk_key_user"
    val domainKey = "hawk_key_domain"
    private const val qtDomainKey = "hawk_key_qt_domain"
    private const val routeFileMd5Key = "hawk_key_route_file_md5"
    val configKey = "hawk_key_config"
    private const val connectTimeKey = "hawk_key_connect_time"
    private const val feedbackIdKey = "hawk_key_feedback_id"
    private const val noticeIdKey = "hawk_key_notice_id"
    private const val shareIdKey = "hawk_key_share_id"
    private const val localeKey = "hawk_key_locale"
    private const val langKey = "hawk_key_lang"
    private const val breakpointKey = "hawk_key_breakpoint"
    private const val nodeKey = "hawk_key_node"
    private const val popupEffectiveKey = "hawk_key_popup_effective"
    private const val couponEffectiveKey = "hawk_key_coupon_effective"
    val routeListKey = "hawk_key_route_list"
    val routeKey = "hawk_key_route"
    /**
     * The name marks this as a prefix, so it is the start of a key rather than a complete key.
     */
    private const val routeInfoKeyPrefix = "hawk_key_route_info_"
    private const val currentRouteInfoKey = "hawk_key_current_route_info"

    val smartRouteKey = "hawk_key_smart_route"

    private const val firstInstallKey = "hawk_key_first_install"

    val accountKey = "hawk_key_account"

    val ownKeysKey = "hawk_key_own_keys"

    private const val userCheckinKey = "hawk_key_user_checkin"
    private const val jpushRegIdKey = "hawk_key_jpush_regid"
    private const val sceneModelKey = "hawk_key_scene_model"
    private const val pointAppOpenAndConnectKey = "hawk_key_point_app_open_and_connect"
    private const val pointShareKey = "hawk_key_point_share"
    private const val pointCommonListKey = "hawk_key_point_common_list"
    private const val pointCommonKey = "hawk_key_point_common"
    private const val appAgentKey = "hawk_key_app_agent"

    val defaultQtKey = "hawk_key_default_qt"

    val defaultDomainKey = "hawk_key_default_domain"

    private const val appAgentSwitchKey = "hawk_key_app_agent_switch"
    private const val webViewUrlExtraKey = "webvew_extra_url"
    private const val webViewTitleExtraKey = "webveiew_extra_title"
    private const val loginTypeExtraKey = "login_extra_type"

    /** Tag that AppLog writes under. */
    fun logTag(): String = "sdtv"

}
