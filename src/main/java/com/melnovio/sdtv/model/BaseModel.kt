package com.melnovio.sdtv.model

/** A back-end response with its data. */
class BaseModel<T : Any> : CommonModel() {
    lateinit var data: T
}
