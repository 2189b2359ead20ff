package com.raltatia.router

/**
 * Host patterns behind the defaults of [Route] and [FallbackRoute].
 *
 * [APP] matches the app's own web hosts: the production and staging hosts the routes name, the
 * developers' tunnels, the example hosts of the tree and a server on this machine (where a local
 * backend serves the web pages). [NOT_APP] matches every other host, and none (a tel: or mailto:
 * link, which the fallback hands to the app that takes it).
 */
object RouteHosts {

    const val APP =
        "((m\\.|www\\.)?(fl\\.|no\\.|de\\.|at\\.|en\\.|uk\\.|es\\.|fr\\.|fr\\.be\\.|be\\.)?(staging-(1|2|3)\\.|dev\\.local\\.)?(getaround|itsgoti)\\.(com|me))" +
            "|((m-)?drivy[1-4]\\.ngrok\\.io)" +
            "|((m\\.|www\\.)?(carshare|carrental)\\.example)" +
            "|localhost|127\\.0\\.0\\.1"

    const val NOT_APP = "(?!($APP)$).*"
}
