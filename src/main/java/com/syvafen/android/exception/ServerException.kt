package com.syvafen.android.exception

import com.raltatia.cobalt.model.Alert
import com.google.gson.annotations.SerializedName
import java.io.IOException
import okhttp3.Response

/**
 * Expected Server Exception
 */
data class ServerException(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("localized_description")
    private val localizedDescription: String? = null,
    @SerializedName("attribute")
    val attribute: String? = null,
    @SerializedName("alert")
    val alert: Alert? = null
) : IOException() {

    /**
     * The older interceptor's form (ServerErrorInterceptor): the description first, and the
     * response the error came in.
     */
    constructor(localizedDescription: String?, code: String?, attribute: String?, alert: Alert?, response: Response?) :
        this(code, localizedDescription, attribute, alert) {
        this.response = response
    }

    /**
     * The HTTP response the error came in (its status and request), set by the interceptor that
     * read it; not part of the error's JSON.
     */
    @Transient
    var response: Response? = null

    /**
     * A null errorCode matches an exception whose code is null.
     */
    fun isError(errorCode: String?) = code == errorCode

    /**
     * Returns the server's localized description instead of the IOException message.
     */
    override fun getLocalizedMessage(): String? = localizedDescription

    companion object
}
