package com.melnovio.sdtv.event

/** Posted when the network changes; BaseActivity subscribes to it. */
class NetworkChangeEvent

/** Posted when the user is logged out, by the user or by the back end's logout code. */
class LogoutEvent

/** Posted when a popup closes: 1 route mode, 2 route drawer, 3 privacy. */
class PopupEvent(val type: Int)

/** Posted when a route has been chosen and stored as the current route. */
class RouteEvent
