package com.raltatia.cobalt.utils

/**
 * Urls of the design system's icons served by the content delivery network.
 */
object CDNUtils {
    private const val ICONS_BASE_URL = "https://cdn.carshare.example/cobalt/icons/"

    /**
     * e.g. "ping" gives `https://cdn.carshare.example/cobalt/icons/ping.png`.
     */
    fun getIconUrl(name: String): String = "$ICONS_BASE_URL$name.png"
}
