/*
 * Wraps an SSL socket factory so that each socket it creates also has TLS 1.2 added to its enabled
 * protocols. On API levels below 22 it installs that wrapper into an OkHttp client builder. Every
 * createSocket overload delegates to the wrapped factory and passes the result through
 * patchForTls12. The companion holds a lazily built platform trust manager, which both the SSL
 * context and the builder receive.
 */
package com.syvafen.android.data.network

import android.os.Build
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(socket: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return patchForTls12(delegate.createSocket(socket, host, port, autoClose));
    }

    override fun createSocket(host: String, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port));
    }

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port));
    }

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return patchForTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    private fun patchForTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // Appends to the existing protocols rather than replacing them, so protocols already
            // enabled stay enabled; sockets that are not SSL sockets are returned unchanged.
            socket.enabledProtocols = socket.enabledProtocols.plus(TlsVersion.TLS_1_2.javaName);
        }
        return socket;
    }

    companion object {

        private val trustManager: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())

            // A null key store makes the factory use the system's default trusted certificates.
            factory.init(null as KeyStore?)

            val trustManagers = factory.trustManagers

            // Throws NoSuchElementException if no X509 manager is present; the lazy value is
            // computed once, on first use.
            trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        /**
         * Enables TLS 1.2 on devices below API level 22.
         */
        fun enableTls12(builder: OkHttpClient.Builder) {
            // On API 22 and above the builder is left untouched. Any setup failure is printed and
            // also leaves the builder untouched, so the client keeps its default factory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                try {
                    val sc = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName)
                    sc.init(null, arrayOf(trustManager), null)

                    builder.sslSocketFactory(Tls12SocketFactory(sc.socketFactory), trustManager)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

    }
}
