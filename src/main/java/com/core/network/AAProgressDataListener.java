/*
 * Callback that receives the bytes transferred so far and the expected total size.
 */
package com.core.network;

interface AAProgressDataListener {
    void progressData(long transferred, long totalsize);
}
