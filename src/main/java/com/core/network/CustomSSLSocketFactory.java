/*
 * Socket factory for Apache HttpClient's scheme registry that opens TLS sockets and checks each
 * server's host name. A TLS SSLContext using the default key and trust managers is built on first
 * use and then kept for the instance. connectSocket creates or reuses a socket, binds it when a
 * local address or port is given, connects with the connection timeout from the HTTP params,
 * applies the read timeout and verifies the host. The layered createSocket puts TLS over an
 * existing socket and verifies the host the same way.
 */
package com.core.network;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CustomSSLSocketFactory implements SocketFactory, LayeredSocketFactory {
    private SSLContext sslcontext = null;

    /**
     * Passing null managers and a null random source makes JSSE use the platform defaults. Setup
     * exceptions are rethrown as IOException, keeping only the message.
     */
    private static SSLContext createEasySSLContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);
            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * getSession performs the handshake if it has not happened yet. A host name that the default
     * verifier rejects closes the socket and raises SSLException.
     */
    private static void verifyHostname(SSLSocket sslsock, String host) throws IOException {
        SSLSession session = sslsock.getSession();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)) {
            sslsock.close();
            throw new SSLException("Hostname verification failed: " + host);
        }
    }

    /**
     * Initialization is lazy and unsynchronized: concurrent first calls may each build a context,
     * and the last one assigned is kept.
     */
    private SSLContext getSSLContext() throws IOException {
        if (this.sslcontext == null) {
            this.sslcontext = createEasySSLContext();
        }
        return this.sslcontext;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#connectSocket(java.net.Socket, java.lang.String, int, java.net.InetAddress, int, org.apache.http.params.HttpParams)
     */
    public Socket connectSocket(Socket sock, String host, int port,
                                InetAddress localAddress, int localPort, HttpParams params)
            throws IOException, UnknownHostException, ConnectTimeoutException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must be an SSLSocket, otherwise the cast throws ClassCastException.
        SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0)
                localPort = 0; // indicates "any"

            InetSocketAddress isaBind = new InetSocketAddress(localAddress, localPort);
            sslsock.bind(isaBind);
        }

        // A timeout of 0 from the params means connect and reads wait indefinitely.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#createSocket()
     */
    public Socket createSocket() throws IOException {
        Socket sock = getSSLContext().getSocketFactory().createSocket();
        SSLSocket sslSock = (SSLSocket) sock;

        if (sslSock != null) {
            Log.i("SOCK", sslSock.getEnabledCipherSuites().toString());
        }

        return sock;
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket. autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        verifyHostname(sslsock, host);
        return sslsock;
    }

    /**
     * @see org.apache.http.conn.scheme.SocketFactory#isSecure(java.net.Socket)
     */
    public boolean isSecure(Socket sock) throws IllegalArgumentException {
        // Every socket is reported as secure, whatever the argument.
        return true;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        // Any two instances compare equal, whatever their context.
        return ((obj != null) && obj.getClass().equals(CustomSSLSocketFactory.class));
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        if (sslcontext != null) return sslcontext.hashCode();
        return 0;
    }
}
