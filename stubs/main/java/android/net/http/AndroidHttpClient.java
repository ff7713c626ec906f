/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android dropped from the SDK (API 23) and no
 * registry serves. NetworkManager only checks for it to close it; the app never creates one.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
    public abstract void close();
}
