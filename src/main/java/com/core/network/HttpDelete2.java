/*
 * DELETE request that, unlike HttpDelete, can carry a body because it extends the entity-enclosing
 * request base.
 */
package com.core.network;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public class HttpDelete2 extends HttpEntityEnclosingRequestBase {

    public static final String METHOD_NAME = "DELETE";

    /**
     * @throws IllegalArgumentException if the uri is invalid.
     */
    public HttpDelete2(String uri) {
        super();
        setURI(URI.create(uri));
    }

    @Override
    public String getMethod() {
        return METHOD_NAME;
    }
}
