package com.melnovio.sdtv.model

/**
 * The logged-in user, also the QR login state: qr_state 0 waiting, 1 scanned, 2 confirmed;
 * ttl is the seconds the code has left. Expiry times are in seconds.
 */
class UserModel {
    var uid: String = ""
    var phone: String = ""
    var expire_time: Long = 0
    var vip_expire_time: Long = 0
    var qr_state: Int = 0
    var ttl: Int = 0
    var unique_code: String = ""
}
