/*
 * Writes a download to a file and reports progress. Each three-argument write adds to a running
 * byte count, and when that count reaches the next threshold the listener gets the bytes written
 * and the expected total.
 */
package com.core.network;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class AAFileOutputStream extends FileOutputStream {
    public static final int NET_PROGRESS_DOWNLOAD_BUFFER_SIZE = 32768;
    private long m_nTransferred	= 0;
    private long m_nProgressed	= NET_PROGRESS_DOWNLOAD_BUFFER_SIZE;
    private long m_nProgressStep= NET_PROGRESS_DOWNLOAD_BUFFER_SIZE;
    private long m_nContentLength	= 0;
    private AAProgressDataListener m_listener;

    public AAFileOutputStream(File file, long nInputSize, AAProgressDataListener listener) throws FileNotFoundException {
        super(file);
        m_nContentLength	= nInputSize;
        m_nTransferred		= 0;
        // The step is 2% of the expected size, but never below 32768. For example, 10,000,000
        // gives 200,000, while 1,000,000 gives 32768 because 2% of it is only 20,000.
        m_nProgressStep		= (long)(nInputSize*0.02)>NET_PROGRESS_DOWNLOAD_BUFFER_SIZE?(long)(nInputSize*0.02):NET_PROGRESS_DOWNLOAD_BUFFER_SIZE;
        m_nProgressed		= m_nProgressStep;
        m_listener			= listener;
    }

    @Override
    public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        super.write(buffer, byteOffset, byteCount);
        m_nTransferred += byteCount;

        // The listener is called without a null check, so it must be set by now. The threshold
        // moves one step per write, so a single write that crosses several thresholds yields one
        // callback.
        if (m_nProgressed<=m_nTransferred) {
            m_listener.progressData(m_nTransferred, m_nContentLength);
            m_nProgressed += m_nProgressStep;
        }
    }


}
