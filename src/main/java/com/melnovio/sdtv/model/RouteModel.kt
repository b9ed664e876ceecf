package com.melnovio.sdtv.model

/** A route (server): its name and the host:port of its tunnel endpoint. */
class RouteModel {
    var name: String = ""
    var endpoint: String = ""
}
