/*
 * Sends one HTTP request on its own thread through a supplied HttpClient and hands the outcome to
 * a supplied response handler. Callers fill in headers, URL parameters and a body through the
 * setters, then call one requestHttp* method, which records the method and URL and starts the
 * thread. run builds a GET, POST, PUT or DELETE request from the stored fields, executes it, tags
 * the response with the request id in a "_TID" header and passes it to the handler. Network
 * failures become synthetic responses built by errorProcess. Multipart uploads go through an inner
 * entity that counts written bytes and reports them to m_progressListener.
 */
package com.core.network;

import com.elvezo.hi.gngcare.common.CommonInfo;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.protocol.HTTP;

/**
 * A Thread can be started only once, so each instance carries exactly one request.
 */
public class AARequest extends Thread {
    private static final String TAG = "";
    private static final boolean m_bDebug = false;

    private static final int METHOD_GET		= 0;
    private static final int METHOD_POST	= 1;
    private static final int METHOD_PUT		= 2;
    private static final int METHOD_DELETE	= 3;

    /**
     * Echoed back in the _TID header so that a handler shared by several requests can tell their
     * responses apart.
     */
    private int				m_nTid	= -1;
    /**
     * One of the METHOD_* codes. It is 0, i.e. METHOD_GET, until a requestHttp* call sets it.
     */
    private int				m_eMethod;
    /**
     * Written by the worker thread in run and read by cancelRequest on another thread, hence
     * volatile. It stays null until run has built the request.
     */
    private volatile HttpUriRequest	m_request = null;
    private HttpClient		m_client;
    private ResponseHandler<String> m_handler;

    private List<NameValuePair>		m_lstHeader	= null;		// 헤더 파라메타
    private List<NameValuePair>		m_lstEntity	= null;		// body 파라메타
    private List<NameValuePair>		m_lstUrlParams = null;	// URL 파라메타
    private String					m_sUrlEncCharset = "utf-8";	// 기본 urlencoding 타입은 UTF-8
    private String					m_sUrl	= null;			// URL

    private AAMultipartEntity m_multipartEntity = null;		// Multipart 컨텐츠 객체 (보내는 데이터)(소켓에 써줘야함)
    private ByteArrayEntity m_byteArrayEntity = null;
    private FileEntity m_fileEntity = null;

    private StringEntity m_stringEntity = null;

    /**
     * Must be assigned before the first addMultipart* call, because the multipart entity captures
     * the listener at the moment it is created.
     */
    public AAProgressDataListener m_progressListener = null;

    public AARequest(int nTid, HttpClient client, ResponseHandler<String> handler) {
        m_nTid = nTid;
        m_client = client;
        m_handler = handler;
        setName(AARequest.class.getSimpleName());	// 쓰레드 이름 명시
    }

    @Override
    public void run() {
        try {
            // When there are no URL params, the body is chosen in this order: multipart, byte
            // array, file, string, form list. Only the first non-null one is attached.
            if (m_eMethod == METHOD_POST) {
                // With URL params, the parameters go into the query string and no body is attached
                // at all, even if entities were set.
                if (m_lstUrlParams != null) { // Post에 params가 있으면 편취(URL_Encoding)
                    String sUrl = m_sUrl;
                    if (m_lstUrlParams != null) {
                        String sParams = null;
                        // Names are appended as given and only values are encoded with
                        // m_sUrlEncCharset. For example, the pairs (q, "a b") and (n, "1") produce
                        // "q=a+b&n=1".
                        for (NameValuePair pairs : m_lstUrlParams) {	// 블럭을 하나씩 돌면서 조립
                            if (sParams == null) {
                                sParams = pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            } else {
                                sParams += "&" + pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            }
                        }
                        sUrl += "?" + sParams;	// URL + 편취된 파라메타
                    }
                    m_request = new HttpPost(sUrl);	// request 생성, sUrl은 파라메타가 붙음
                } else {
                    HttpPost request = new HttpPost(m_sUrl);	// url 주소(파라메타 없음)
                    m_request = request;

                    if (m_multipartEntity != null) {
                        // Plain entity pairs are added to the multipart as UTF-8 text parts, after
                        // any parts that the addMultipart* calls already put there.
                        if (m_lstEntity != null) {
                            Charset utf8 = Charset.forName("UTF-8");
                            for (NameValuePair pairs : m_lstEntity) {
                                m_multipartEntity.addPart(pairs.getName(), new StringBody(pairs.getValue(), utf8));	// 멀티플로 넣음
                            }
                        }
                        request.setEntity(m_multipartEntity);	//객체에 넣은 멀티형태의 내용
                    } else if (m_byteArrayEntity != null) {
                        request.setEntity(m_byteArrayEntity);
                    } else if (m_fileEntity != null) {
                        request.setEntity(m_fileEntity);
                    } else if (m_stringEntity != null) {
                        request.setEntity(m_stringEntity);
                    } else if (m_lstEntity != null) {
                        // Falls back to a UTF-8 form body of name=value pairs joined by "&".
                        request.setEntity(new UrlEncodedFormEntity(m_lstEntity, HTTP.UTF_8));
                    }
                }

            } else if (m_eMethod == METHOD_GET) {
                // GET
                String sUrl = m_sUrl;
                // GET never carries a body, so every entity setter is ignored on this path and
                // only query parameters reach the server.
                if (m_lstUrlParams != null) {
                    String sParams = null;
                    for (NameValuePair pairs : m_lstUrlParams) {
                        if (sParams == null) {
                            sParams = pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                        } else {
                            sParams += "&" + pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                        }
                    }
                    sUrl += "?" + sParams;
                }
                m_request = new HttpGet(sUrl);

            } else if (m_eMethod == METHOD_PUT) {
                // PUT
                if (m_lstUrlParams != null) {
                    // PUT follows the same rules as POST: query parameters exclude a body,
                    // otherwise the same body priority applies.
                    String sUrl = m_sUrl;
                    if (m_lstUrlParams != null) {
                        String sParams = null;
                        for (NameValuePair pairs : m_lstUrlParams) {
                            if (sParams == null) {
                                sParams = pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            } else {
                                sParams += "&" + pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            }
                        }
                        sUrl += "?" + sParams;
                    }
                    m_request = new HttpPut(sUrl);
                } else {
                    HttpPut request = new HttpPut(m_sUrl);
                    m_request = request;

                    if (m_multipartEntity != null) {
                        if (m_lstEntity != null) {
                            Charset utf8 = Charset.forName("UTF-8");
                            for (NameValuePair pairs : m_lstEntity) {
                                m_multipartEntity.addPart(pairs.getName(), new StringBody(pairs.getValue(), utf8));
                            }
                        }
                        request.setEntity(m_multipartEntity);
                    } else if (m_byteArrayEntity != null) {
                        request.setEntity(m_byteArrayEntity);
                    } else if (m_fileEntity != null) {
                        request.setEntity(m_fileEntity);
                    } else if (m_stringEntity != null) {
                        request.setEntity(m_stringEntity);
                    } else if (m_lstEntity != null) {
                        request.setEntity(new UrlEncodedFormEntity(m_lstEntity, HTTP.UTF_8));
                    }
                }

            } else if (m_eMethod == METHOD_DELETE) {
                // DELETE
                if (m_multipartEntity != null) {
                    // 파트는 추가하지만 HttpDelete에는 body를 싣지 않음
                    m_request = new HttpDelete(m_sUrl);
                    if (m_lstEntity != null) {
                        Charset utf8 = Charset.forName("UTF-8");
                        for (NameValuePair pairs : m_lstEntity) {
                            m_multipartEntity.addPart(pairs.getName(), new StringBody(pairs.getValue(), utf8));
                        }
                    }
                } else if (m_byteArrayEntity != null) {
                    // HttpDelete2 is used here because it can carry an entity, which HttpDelete
                    // cannot.
                    HttpDelete2 request = new HttpDelete2(m_sUrl);
                    m_request = request;
                    request.setEntity(m_byteArrayEntity);
                } else {

                    // Without a multipart or byte-array body, DELETE sends only query parameters.
                    // File and string entities are not used for DELETE.
                    String sUrl = m_sUrl;
                    if (m_lstUrlParams != null) {
                        String sParams = null;
                        for (NameValuePair pairs : m_lstUrlParams) {
                            if (sParams == null) {
                                sParams = pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            } else {
                                sParams += "&" + pairs.getName() + "=" + URLEncoder.encode(pairs.getValue(), m_sUrlEncCharset);
                            }
                        }
                        sUrl += "?" + sParams;
                    }
                    m_request = new HttpDelete(sUrl);
                }

            }

            // header 가 있는 경우 추가
            if (m_request != null && m_lstHeader != null && m_lstHeader.size() > 0) {
                // Headers are added rather than replaced, so repeated names in the list produce
                // repeated headers.
                for (NameValuePair pairs : m_lstHeader) {
                    m_request.addHeader(pairs.getName(), pairs.getValue());
                }
            }

            // m_request is always set at this point because m_eMethod defaults to GET.
            if (m_client != null ) {
                // 데이터 전송 명령어임(소켓에 씀)
                HttpResponse response = m_client.execute(m_request);
                // The response is tagged before the handler sees it. The handler's return value is
                // discarded, so results must be delivered through the handler itself.
                response.addHeader("_TID", String.valueOf(m_nTid));	// 요청 구분용 TID 헤더
                m_handler.handleResponse(response);
            } else {
                // Status 0 marks a failure that has no HTTP status code.
                errorProcess(0, "Request error(socket is null)");
            }

        } catch (SocketTimeoutException e) {
            // Timeouts are reported as 408. These specific catches must all stay above the
            // IOException catch, or the compiler rejects them as unreachable.
            CommonInfo.printDebugInfo(e);
            errorProcess(HttpStatus.SC_REQUEST_TIMEOUT, "Request Timeout");
        } catch (SocketException e) {
            CommonInfo.printDebugInfo(e);
            errorProcess(0, "Socket error");
        } catch (SSLException e) {
            CommonInfo.printDebugInfo(e);
            errorProcess(0, "SSL error");
        } catch (IOException e) {
            CommonInfo.printDebugInfo(e);
            // Any other IOException, such as a ClientProtocolException from execute, is reported
            // as 400.
            errorProcess(HttpStatus.SC_BAD_REQUEST, "Request error");
        }

        // Reached only after success or a caught IOException. A runtime exception skips this line
        // and ends the thread.
        m_multipartEntity = null;
    }

    /**
     * Builds an HTTP/1.1 response with just a status line and the _TID header and no entity, so
     * handlers must cope with a null entity. Exceptions from the handler are only logged.
     */
    public void errorProcess(int nStatus, String sStatus) {
        StatusLine statusLine = new BasicStatusLine(new ProtocolVersion("HTTP", 1, 1), nStatus, sStatus);
        HttpResponse response = new BasicHttpResponse(statusLine);
        try {
            response.addHeader("_TID", String.valueOf(m_nTid));
            m_handler.handleResponse(response);
        } catch (ClientProtocolException e) {
            CommonInfo.printDebugInfo(e);
        } catch (IOException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    // GET
    public void requestHttpGet(String sUrl) {
        // All setters must run before this call, since start hands the fields to the new thread. A
        // second request* call on the same instance throws IllegalThreadStateException.
        m_eMethod = METHOD_GET;
        m_sUrl = sUrl;
        start();
    }

    // POST
    public void requestHttpPost(String sUrl) {
        m_eMethod = METHOD_POST;
        m_sUrl = sUrl;
        start();
    }

    // PUT
    public void requestHttpPut(String sUrl) {
        m_eMethod = METHOD_PUT;
        m_sUrl = sUrl;
        start();
    }

    // DELETE
    public void requestHttpDelete(String sUrl) {
        m_eMethod = METHOD_DELETE;
        m_sUrl = sUrl;
        start();
    }

    /**
     * Has no effect before run has built m_request. abort runs on a separate short-lived thread;
     * if execute is still in progress it ends with an I/O exception, which run reports through
     * errorProcess.
     */
    public void cancelRequest() {
        if (m_request != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    m_request.abort();
                }
            }).start();
        }
    }


    public void setHeader(List<NameValuePair> lstHeader) {
        m_lstHeader = lstHeader;
    }

    public void setEntity(List<NameValuePair> lstEntity) {
        m_lstEntity = lstEntity;
    }

    public void setStringEntity(String content, String charset) {
        // On an unknown charset the exception is only logged and any previous string entity stays
        // in place.
        try {
            m_stringEntity = new StringEntity(content, charset);
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    public void setUrlParams(List<NameValuePair> lstUrlParams) {
        m_lstUrlParams = lstUrlParams;
    }

    /**
     * The charset applies only to parameter values; names are never encoded.
     */
    public void setUrlParams(List<NameValuePair> lstUrlParams, String sUrlEncCharset) {
        m_lstUrlParams = lstUrlParams;
        m_sUrlEncCharset = sUrlEncCharset;
    }

    public void addMultipartByteArray(byte[] bytes, String sFieldName, String sContentType, String sFileName) {
        // Created lazily with whatever listener is assigned at this moment. Later changes to
        // m_progressListener do not reach an entity that already exists.
        if (m_multipartEntity == null) {
            m_multipartEntity = new AAMultipartEntity(m_progressListener);
        }
        try {
            // The file name is URL-encoded as UTF-8, so "a b.png" becomes "a+b.png". If encoding
            // fails, the raw name is used.
            sFileName = java.net.URLEncoder.encode(sFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommonInfo.printDebugInfo(e);
        }

        ByteArrayBody body = new ByteArrayBody(bytes, sContentType, sFileName);
        m_multipartEntity.addPart(sFieldName, body);
    }

    public void addMultipartFile(String sFieldName, String sFilePath, String sContentType, String sFileName) {
        if (m_multipartEntity == null) {
            m_multipartEntity = new AAMultipartEntity(m_progressListener);
        }

        try {
            sFileName = java.net.URLEncoder.encode(sFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            CommonInfo.printDebugInfo(e);
        }

        File file = new File(sFilePath);
        FileBody body = new FileBody(file, sFileName);
        m_multipartEntity.addPart(sFieldName, body);
    }

    public void addMultipartString(String sFieldName, String value) {
        if (m_multipartEntity == null) {
            m_multipartEntity = new AAMultipartEntity(m_progressListener);
        }
        // Text parts are always encoded as UTF-8. A failure is only logged and the part is then
        // not added.
        Charset utf8 = Charset.forName("UTF-8");
        StringBody body;

        try {
            body = new StringBody(value , utf8);
            m_multipartEntity.addPart(sFieldName, body);
        } catch (UnsupportedEncodingException e) {
            CommonInfo.printDebugInfo(e);
        }
    }

    public void setByteArrayEntity(byte[] bytes, String sContentType, String sContentEncoding) {
        // Only the first call stores bytes. Later calls keep the original bytes and change only
        // the content type or encoding, and only when those are non-null.
        if (m_byteArrayEntity == null) {
            m_byteArrayEntity = new ByteArrayEntity(bytes);
        }
        if (sContentType != null) {
            m_byteArrayEntity.setContentType(sContentType);
        }
        if (sContentEncoding != null) {
            m_byteArrayEntity.setContentEncoding(sContentEncoding);
        }
    }

    public void setFileEntity(String sFilePath, String sContentType, String sContentEncoding) {
        // The path and content type are fixed by the first call; later calls can change only the
        // encoding.
        if (m_fileEntity == null) {
            m_fileEntity = new FileEntity(new File(sFilePath), sContentType);
        }
        if (sContentEncoding != null) {
            m_fileEntity.setContentEncoding(sContentEncoding);
        }
    }

    /**
     * Logging hook with an empty body; calls to it do nothing.
     */
    public static void printLog(Object msg) {}

    /**
     * STRICT-mode multipart entity whose writeTo routes all output through a counting stream that
     * reports upload progress.
     */
    class AAMultipartEntity extends MultipartEntity  {
        private AAOutputStream m_osContinue = null;
        private OutputStream	m_osLast;
        private AAProgressDataListener m_listener;

        public AAMultipartEntity() {
            super(HttpMultipartMode.STRICT);
            m_listener = null;
        }

        public AAMultipartEntity(AAProgressDataListener listener) {
            super(HttpMultipartMode.STRICT);
            m_listener = listener;
        }


        public void writeTo(OutputStream os) throws IOException {
            // One wrapper is kept per target stream. Writing again to the same stream continues
            // the count, while a different stream gets a new wrapper with the counts reset.
            if (m_osLast==null || m_osLast!=os) {
                m_osLast = os;
                m_osContinue = new AAOutputStream(os, getContentLength());
            }
            super.writeTo(m_osContinue);	//스트림에 내용을 토함
        }

        class AAOutputStream extends FilterOutputStream {
            public static final int NET_PROGRESS_UPLOAD_BUFFER_SIZE = 32768;
            private long m_nContentsLength	= 0;
            private long m_nProgressStep	= 0;
            private long m_nProgressed		= 0;
            private long m_nTransferred	= 0;
            private OutputStream m_outputStream;

            public AAOutputStream(OutputStream outStream, long nContentLen) {
                super(outStream);
                m_outputStream = outStream;	// 소켓을 들고있음

                m_nContentsLength	= nContentLen;
                // The step is the larger of 2% of the content length and 32768. For example,
                // 5,000,000 bytes gives a step of 100,000, with callbacks near 100,000, 200,000
                // and so on.
                m_nProgressStep		= (long)(nContentLen*0.02)>NET_PROGRESS_UPLOAD_BUFFER_SIZE?(long)(nContentLen*0.02):NET_PROGRESS_UPLOAD_BUFFER_SIZE;
                m_nProgressed		= m_nProgressStep;
            }

            public void write(byte[] buffer, int byteOffset, int byteCount) throws IOException {
                // Array writes go straight to the wrapped stream rather than through
                // FilterOutputStream's byte-at-a-time version, and they are the only writes that
                // get counted.
                m_outputStream.write(buffer, byteOffset, byteCount);
                m_nTransferred += byteCount;

                if (m_nProgressed<=m_nTransferred) {
                    if ((m_listener != null)) m_listener.progressData(m_nTransferred, m_nContentsLength);
                    m_nProgressed += m_nProgressStep;
                }
            }

            public void write(int oneByte) throws IOException {
                // Single bytes pass through to the wrapped stream uncounted.
                super.write(oneByte);
            }

            public void close() throws IOException {
                // Closes the wrapped stream directly, skipping the flush that
                // FilterOutputStream.close would do first.
                m_outputStream.close();
            }
        }
    }
}
