/*
 * Queues HTTP requests from protocol handlers, runs them on one background worker thread, and
 * delivers parsed responses or errors back through each handler's onData callback. request wraps a
 * call in an NmHttpEvent and offers it to m_workingJob. The worker polls it, and
 * processHttpRequest registers it by transaction id in m_processingJob and starts it through an
 * AARequest. The shared response handler matches the "_TID" response header and puts the same
 * event back on the working queue as a response, which processHttpResponse parses by the
 * protocol's output data type. A fixed-rate timer wakes the worker so it can expire or retry
 * overdue jobs, and initialize and finalize keep a static reference count so teardown happens only
 * when it drops to zero.
 */
package com.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;

import com.elvezo.hi.gngcare.common.CommonInfo;
import com.core.network.NetworkPdu.BodyInfo;
import com.core.network.NetworkProtocolHttpInfo.NpHttpDataType;
import com.core.network.NetworkProtocolHttpInfo.NpHttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class NetworkManager {
	/**
	 * Context passed to initialize and read by getNetworkState when deciding whether to accept
	 * requests and retry; until initialize runs it is null, so getNetworkState returns ERROR,
	 * which is not OFFLINE and lets requests through.
	 */
	Context m_context;
	
	/* Network default configuration */
	public static final int NET_CONNECTIONS_PER_ROUTE 	= 20;
	public static final int NET_TOTAL_CONNECTIONS 		= 20;
	/**
	 * Applied in milliseconds as both the connect timeout and the socket timeout of every client
	 * that createHttpClient builds.
	 */
	public static final int NET_HTTP_TIMEOUT 			= 60000;
	/**
	 * Chunk size, in bytes, used when the response handler copies a response body into memory.
	 */
	public static final int NET_SOCKET_BUFFER_SIZE 		= 8192;
	/**
	 * Period and first delay, in milliseconds, of the timer that wakes the worker; timeouts are
	 * checked only when the worker wakes, so an idle job can overrun its m_nTimeout by up to about
	 * this much.
	 */
	public static final int NET_PROCESSING_TIMEOUT_INTERVAL = 10000;
	/**
	 * Retry limit shared by the timeout path and the 408 path: the check is count <= 3 before the
	 * increment, so counts 0, 1, 2 and 3 each allow a requeue (four retries) and count 4 gives up.
	 */
	public static final int NET_HTTP_TIMEOUT_COUNT			= 3;
	public static final int NET_PROGRESS_UPLOAD_BUFFER_SIZE = 8192;

	/**
	 * Result of getNetworkState: ERROR for a null context, OFFLINE when nothing is connected or
	 * connecting, OTHER when mobile or WiMAX is up (even alongside Wi-Fi), and WIFI when only
	 * Wi-Fi is up.
	 */
	public static enum NetworkState {
		OFFLINE,
		WIFI,
		OTHER,
		ERROR
	};
	
	/**
	 * Shared instance built lazily by getInstance; finalize sets it back to null, so the next
	 * getInstance call builds a fresh manager with a new timer and worker.
	 */
	private static NetworkManager m_inst = null;
	public static NetworkManager getInstance() {
		if(m_inst == null)
			m_inst = new NetworkManager();
		return m_inst;
	}

	/**
	 * The worker thread, whose Thread object also serves as the monitor for every wait and notify
	 * in this class.
	 */
	private Thread 		m_processingThread = null;
	/**
	 * Loop flag of the worker; while it is false, addWorkingJob refuses new jobs and cancelRequest
	 * returns false.
	 */
	private boolean 	m_bProcessing = false;
	private int			m_nLastTransactionId = 0;
	
	/**
	 * The position of a protocol in this list is the handle returned by addProtocol and passed to
	 * request, and it is also the key into m_mapHttpClient.
	 */
	private LinkedList<NetworkProtocol> m_protocols = new LinkedList<NetworkProtocol>();
	private Map<Integer, HttpClient> m_mapHttpClient = new HashMap<Integer, HttpClient>();
	
	/**
	 * Cap on in-flight requests: once m_processingJob holds five events, the worker stops polling
	 * the queue until some finish.
	 */
	private static final int m_nThreadCount = 5;
	/**
	 * Events waiting for the worker, either requests still to be sent or responses still to be
	 * parsed.
	 */
	private ConcurrentLinkedQueue<NmEvent>			m_workingJob = new ConcurrentLinkedQueue<NmEvent>();
	/**
	 * In-flight requests keyed by transaction id; the response handler and the timeout scan look
	 * events up here.
	 */
	private ConcurrentHashMap<Integer, NmEvent> 	m_processingJob = new ConcurrentHashMap<Integer, NmEvent>();

	/**
	 * One handler shared by every client; it is created once by createHttpClient and passed to
	 * each AARequest.
	 */
	private ResponseHandler<String> m_httpResponseHandler;
	
	/* timer */
	private Timer	 m_nmTimer;
	private TimerTask m_timeoutTask;
	
	private static final boolean m_bDebug = false;
	private static final String TAG = "";
	
	/**
	 * Static, so the count is shared by every instance rather than kept per manager.
	 */
	private static int m_nRefCnt = 0; 
	
	/* Network Constructor/Destructor Method */
	public NetworkManager() {
		m_nmTimer = new Timer("NetworkManager Timer");
		// The task notifies the worker only when a job is in flight or queued, so an idle manager
		// is not woken every ten seconds.
		m_timeoutTask = new TimerTask() {
			@Override
			public void run() {
				if( (m_processingThread != null && m_processingJob != null && m_processingJob.size() != 0) ||
					(m_workingJob != null && !m_workingJob.isEmpty()) )
				{
					synchronized (m_processingThread) {
						m_processingThread.notify();
					}
				}
			}
		};
		
		// The worker and the timer start as soon as the object exists, before initialize supplies
		// a context.
		startTask();
	}
	
	/**
	 * Each call adds one reference that a matching finalize call releases; the context of the
	 * latest call replaces the previous one.
	 */
	public void initialize(Context context){
		printLog("Ref: " + m_nRefCnt + " + 1");
		
		m_nRefCnt++;
		
		m_context = context;
	}
	
	@Override
	public synchronized void finalize() {
		printLog("Ref: " + m_nRefCnt + " - 1");
		
		if( --m_nRefCnt > 0 ) return;
		
		stopTask();
		
		if(m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		if(m_nmTimer != null) {
			m_nmTimer.cancel();
			m_nmTimer = null;
		}
		
		if( m_httpResponseHandler != null )
			m_httpResponseHandler = null;
		
		final Collection<HttpClient> clientArray = m_mapHttpClient.values();
		for(final HttpClient httpClient : clientArray)
		{			
			if(httpClient != null) { 
				new Thread( new Runnable() {
					@Override
					public void run() {
						httpClient.getConnectionManager().shutdown();
						if(httpClient instanceof AndroidHttpClient)
							((AndroidHttpClient)httpClient).close();
					}//End of Runnable run method
				}).start();//End of new Thread
			}
		}

		if( m_workingJob != null ) {
			m_workingJob.clear();
			m_workingJob = null;
		}
		
		if( m_processingJob != null ) {
			// Each in-flight event is finalized, which cancels its AARequest; no handler callback
			// is made for these.
			Iterator<NmEvent> iter = m_processingJob.values().iterator();
			NmEvent e;
			
			while( iter != null && iter.hasNext() ) {
				e = iter.next();
				e.finalize();
			}
			m_processingJob.clear();
			m_processingJob = null;
		}
		
		m_inst = null;
	}
	
	private NetworkProtocol getProtocol(int nProtocolId) {
		return m_protocols.get(nProtocolId);
	}
	
	/**
	 * Fills gaps only: each protocol index without a client gets a thread-safe client with
	 * 60-second timeouts, existing clients are kept, and the response handler is built once, so
	 * repeated calls are cheap. If a NullPointerException occurs it returns early, leaving later
	 * indexes and the handler to a later call.
	 */
	private void createHttpClient() {
		if(m_protocols != null && m_protocols.size() > 0){
			for(int i = 0; i < m_protocols.size(); i++)
			{
				if(m_mapHttpClient.get(i) == null){
					try{
						HttpClient client = getThreadSafeClient();
						HttpParams params = client.getParams();
						
						HttpConnectionParams.setConnectionTimeout(params, NET_HTTP_TIMEOUT);
						HttpConnectionParams.setSoTimeout(params, NET_HTTP_TIMEOUT);
						
						m_mapHttpClient.put(i, client);
					}catch(NullPointerException e){
						CommonInfo.printDebugInfo(e);
						return;
					}
				}
			}
		}

		if(m_httpResponseHandler == null)
		{
			m_httpResponseHandler = new ResponseHandler<String>() {//ResponseHandler
				// Returns null in every case; the result travels by putting the event back on the
				// working queue rather than through the return value.
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					
					// After teardown the body is still consumed so the connection returns to its
					// pool, and the response is dropped.
					if( m_processingJob == null ) {
						if( response != null ) {
							HttpEntity entity = response.getEntity();
							if( entity != null ) entity.consumeContent();
						}
						return null;	
					}
					
					// The transaction id comes from the "_TID" response header, whose value must
					// parse as an int; for example "_TID: 7" selects event 7. An id no longer in
					// the map, because it was cancelled or has already expired, is ignored.
					Header header = response.getFirstHeader("_TID");
					int nTid = Integer.parseInt(header.getValue());
					
					NmEvent event = (m_processingJob != null) ? m_processingJob.get(nTid) : null;
					if(event != null) {
						
						// Only events still in request state are accepted; any other event gets
						// code 10006 and is left in the map.
						if(event.m_nType == NmEvent.NME_TYPE_HTTP_REQ) {
							
							if( m_processingJob != null ) {
								// Removed before requeueing so the timeout scan cannot expire the
								// event while it waits as a response; the elapsed time is measured
								// from the timestamp set when the request was sent.
								m_processingJob.remove(nTid);
								event.m_nElapseTime = System.currentTimeMillis() - event.m_nTimestamp;
							}
							
							NmHttpEvent httpEvent = (NmHttpEvent)event;
							
							// Changing the type makes processRequest route the event to
							// processHttpResponse when the worker polls it.
							httpEvent.m_nType = NmEvent.NME_TYPE_HTTP_RES;
							httpEvent.m_httpResponse = response;
							
							HttpEntity entity = response.getEntity();
							if( entity != null ) {
								InputStream is = entity.getContent();
								if( is != null ) {
									ByteArrayOutputStream bos = new ByteArrayOutputStream();
									byte[] buffer = new byte[NET_SOCKET_BUFFER_SIZE];
									int nReadLen = 0;
									
									try {
										// Copies the whole body into memory; the loop ends on any
										// read that returns zero or less.
										while( (nReadLen = is.read(buffer)) > 0 ) {
											bos.write(buffer, 0, nReadLen);
										}
										bos.flush();
										httpEvent.m_osHttpResData = bos;
									} catch (IOException e) {
										// On a read failure m_osHttpResData stays null and the
										// event is still requeued; the worker sees the non-zero
										// code and sends it to processError.
										httpEvent.m_nErrorCode = 10301;
										CommonInfo.printDebugInfo(e);
									} finally {
										is.close();
										bos.close();
									}
								}
								
								/* http connection 해제 */
								try { entity.consumeContent(); } catch (IOException ignoredException) {}
							}
							
							// Wakes the worker through addWorkingJob's notify.
							addWorkingJob(httpEvent);
						} else {
							event.m_nErrorCode = 10006;
						}
					}
					return null;
				}// end of handleResponse
			};
		}
	}

	/**
	 * Builds a throwaway default client only to borrow its parameters and scheme registry, then
	 * builds the returned client on a ThreadSafeClientConnManager so concurrent requests can share
	 * it.
	 */
	public static DefaultHttpClient getThreadSafeClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		ClientConnectionManager mgr = client.getConnectionManager();
		HttpParams params = client.getParams();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		return client;
	}
	
	/**
	 * SchemeRegistry.register replaces any earlier "http" entry, so the last port registered for a
	 * protocol wins.
	 */
	private void setClientHttpScheme(int nProtocol, int nHttpPort) {
		HttpClient httpClient = m_mapHttpClient.get(nProtocol);
		if(httpClient != null) {
			httpClient.getConnectionManager().getSchemeRegistry().register(
					new Scheme("http", PlainSocketFactory.getSocketFactory(), nHttpPort));
		}		
	}
	
	private void setClientHttpsScheme(int nProtocol, int nHttpsPort) {
		HttpClient httpClient = m_mapHttpClient.get(nProtocol);
		if(httpClient != null) {
			httpClient.getConnectionManager().getSchemeRegistry().register(
					new Scheme("https", new CustomSSLSocketFactory(), nHttpsPort));
		}		
	}	
		
	/* Network public Method */
	public int addProtocol(NetworkProtocol protocol) {
		// indexOf returns the first match, so adding the same protocol object twice returns the
		// earlier index while the list still grows.
		if( m_protocols.add(protocol) ) {
			int nIndex = m_protocols.indexOf(protocol);
			createHttpClient();	
			// A port of -1 means no scheme is registered for that transport.
			if(protocol.m_nHttpPort != -1)
				setClientHttpScheme(nIndex, protocol.m_nHttpPort);
			if(protocol.m_nHttpsPort != -1)
				setClientHttpsScheme(nIndex, protocol.m_nHttpsPort);
			
			return nIndex;
		}
		return -1;
	}
		
	/* Working Job handling Method */
	private void startTask() {
		// Returns at once if the worker is already marked as running.
		if( m_bProcessing ) return;
		
		m_bProcessing = true;
				
		/* Timer start, runs every NET_PROCESSING_TIMEOUT_INTERVAL ms */
		m_nmTimer.scheduleAtFixedRate(m_timeoutTask, NET_PROCESSING_TIMEOUT_INTERVAL, NET_PROCESSING_TIMEOUT_INTERVAL);
		
		// At construction no protocols exist yet, so this call usually builds only the response
		// handler.
		createHttpClient();
		
		if(m_processingThread == null) {
			m_processingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					NmEvent e;
					long nCurTime = 0;

					// Each pass either handles one queued job or, when the queue is empty or five
					// jobs are in flight, scans in-flight jobs for timeouts and then waits for a
					// notify.
					while( !m_processingThread.isInterrupted() && m_bProcessing) {
						if( m_workingJob == null || m_processingJob == null )
							break;

						// Example: with five in flight and three queued, nothing is polled; the
						// worker waits until a response, a new job or the timer notifies it.
						if( m_workingJob.isEmpty() || m_processingJob.size() >= m_nThreadCount ) {
							/*** running job 에 대한 timeout 처리 
							 */
							nCurTime = System.currentTimeMillis();
							Iterator<NmEvent> iter = m_processingJob.values().iterator();
														
							boolean bIsConnectable = true;
							
							while( iter != null && iter.hasNext() ) {
								e = iter.next();
								// Example: timestamp 1000, timeout 5000, now 6500 gives 5500 >
								// 5000, so the job has expired; a job that was never sent still
								// has timestamp 0 and would count as expired at once.
								if( nCurTime - e.m_nTimestamp > e.m_nTimeout ) {
									if (e.m_bUseRetry) {
										// A retry requeues the same event with the same
										// transaction id; processHttpRequest later gives it a new
										// AARequest and timestamp. Removing entries while
										// iterating is allowed because ConcurrentHashMap iterators
										// are weakly consistent.
										if (e.m_nTimeoutCount <= NET_HTTP_TIMEOUT_COUNT && getNetworkState(m_context) != NetworkState.OFFLINE) {
											e.m_nTimeoutCount++;
											
											if( m_processingJob != null )
												m_processingJob.remove(e.m_nTid);
											
											addWorkingJob(e);
										} else {
											/*
											 * Retry를 3회이상 시도했거나,네트워크 연결이 오프라인일경우
											 * TimeOut 오류메세지를 전송하고, Retry 루틴은 빠져나옴
											 */
											bIsConnectable = false;
											// Having given up, processError reports the code to
											// the handler, removes the event from the map and
											// finalizes it.
											e.m_nErrorCode = 10011;
											processError(e);
										}
									} else {
										e.m_nErrorCode = 10011;
										processError(e);
									}
								}
							}
							// When any job was given up, the worker rescans at once instead of
							// waiting.
							if (!bIsConnectable) {
								continue;
							}
							
							try {
								synchronized (m_processingThread) {
									// Waits with no time limit; addWorkingJob,
									// processHttpResponse, stopTask and the timer task each wake
									// it with notify.
									m_processingThread.wait();
								}
							} catch (InterruptedException ex) {
								CommonInfo.printDebugInfo(ex);
								break;
							}
							
						} else {
							e = m_workingJob.poll();
							
							// A null poll is ignored by processError; events that already carry a
							// code, such as a failed body read, are reported without being sent.
							if (e == null || e.m_nErrorCode != 0) {
								processError(e);
							} else {
								processRequest(e);

								// processRequest reports failures only by setting m_nErrorCode,
								// for example when requestUrl cannot build a body, so the worker
								// checks the code afterwards.
								if (e.m_nErrorCode != 0) {
									processError(e);
								}
							}
						}
						
					}//End of while
	
					// Clearing the field lets a later startTask create a new worker thread.
					m_bProcessing = false;
					m_processingThread = null;
				}//End of Runnable run method
			});//end of Runnable
			
			m_processingThread.setName(NetworkManager.class.getSimpleName());
			m_processingThread.start();
		}//End of (m_processingThread == null)		
	}
	
	private void stopTask() {
		// Clearing the flag makes the worker exit after its current pass and stops addWorkingJob
		// from accepting jobs; the notify ends a pending wait.
		m_bProcessing = false;

		if(m_timeoutTask != null) {
			m_timeoutTask.cancel();
			m_timeoutTask = null;
		}
		
		if(m_processingThread != null) {
			synchronized(m_processingThread) {
				m_processingThread.notify();
			}
		}
	}
	
	private int generateTid() {
		// Example: a last id of 4 returns 5; a last id of Integer.MAX_VALUE wraps negative, so the
		// counter is reset and 0 is returned, and the next call returns 1.
		int nTid = ++m_nLastTransactionId;
		if( nTid < 0 )
			m_nLastTransactionId = 0;
		
		return m_nLastTransactionId;
	}
	
	/* secondary request function */
	private void processRequest(NmEvent event) {
		// Dispatches on the event's current state; any other type value is ignored.
		switch(event.m_nType) {
			case NmEvent.NME_TYPE_HTTP_REQ :
				processHttpRequest((NmHttpEvent) event);
				break;
			case NmEvent.NME_TYPE_HTTP_RES :
				processHttpResponse((NmHttpEvent) event);
				break;
		}
	}
	
	private void processError(NmEvent event) {
		// Reports a failure through the handler with ACTION_ERROR_CLIENT and the event's code,
		// calling onData synchronously on the calling thread. The event is then removed from the
		// map and finalized, which cancels its request, whether or not a handler exists.
		if(event == null) return;
				
		if( event.m_handler != null ) {
			NetworkEvent netEvent = new NetworkEvent();
			netEvent.m_handler = event.m_handler;
			netEvent.m_nTid = event.m_nTid;
			// The command comes from the protocol info, which every NmHttpEvent receives in its
			// constructor.
			netEvent.m_nCommand = event.m_protocolInfo.m_nCommand;
			netEvent.m_eAction = NetworkProtocol.ACTION_ERROR_CLIENT;
			netEvent.m_nErrorCode = event.m_nErrorCode;
			netEvent.m_sErrorMessage = "";

			netEvent.m_handler.onData(netEvent.getAction(), netEvent);
		}

		if( m_processingJob != null )
			m_processingJob.remove(event.m_nTid);
		
		event.finalize();
	}
		
	/* HTTP request function */
	private void processHttpRequest(NmHttpEvent event) {
		if(event == null) return;
		
		HttpClient hClient;
		// The client is looked up by the protocol handle stored in the event.
		hClient = m_mapHttpClient.get(event.m_hProtocol);
		// hClient keeps the value read above, so a client built by this call is used only by later
		// requests, and this request falls to the 10009 branch.
		if(hClient == null || m_httpResponseHandler == null)
			createHttpClient();
		
		if(hClient != null && m_httpResponseHandler != null) {
			// A new AARequest is created for every send, retries included, binding the transaction
			// id, the client and the shared response handler.
			event.m_httpRequest = new AARequest(event.m_nTid, hClient, m_httpResponseHandler);
			if( event.m_httpRequest == null ) {
				event.m_nErrorCode = 10007;
				return;
			}
			
			// Starts the timeout clock and is the base for m_nElapseTime.
			event.m_nTimestamp = System.currentTimeMillis();
			
			/* registered before the request starts: a fast response looks the event up by its TID
			 * (a request that fails to start sets its error code, and processError removes it) */
			if( m_processingJob != null ) {
				m_processingJob.put(event.m_nTid, event);
				// requestUrl reports failure only through m_nErrorCode, which the worker checks
				// once processRequest returns.
				event.requestUrl();
			}
		} else {
			event.m_nErrorCode = 10009;
		}
	}
	
	private void processHttpResponse(NmHttpEvent event) {
		// Events not yet in response state, or without a response object, are ignored.
		if( event.m_httpResponse == null || !event.isResponse() )
			return;
		
		int statusCode = 0;
		NetworkPdu pdu = null;
		
		// Cleared here; a 408 retry restores it from the handler's request PDU.
		event.m_pdu = null;
		
		if( event.m_handler != null ) {
			NetworkEvent netEvent = new NetworkEvent();
			netEvent.m_handler = event.m_handler;
			netEvent.m_nTid = event.m_nTid;
			netEvent.m_nCommand = event.m_protocolInfo.m_nCommand;
			netEvent.m_eAction = event.m_protocolInfo.m_nReturnEvent;
			// Round-trip time in milliseconds, cast to int for the callback.
			netEvent.m_nDebugData = (int) event.m_nElapseTime;

			/* parsing data from xml, json, text, binary, No data */
			if( event.m_osHttpResData != null ) {

				// This cast holds because request creates NmHttpEvent only for HTTP protocols.
				NetworkProtocolHttpInfo info = (NetworkProtocolHttpInfo) event.m_protocolInfo;
				if (info.m_eOutDataType == NpHttpDataType.NP_HTTP_DATA_XML) {
					
					byte[] dataInBytes = ((ByteArrayOutputStream)event.m_osHttpResData).toByteArray();
					// XML and JSON bodies are decoded with the platform default charset and
					// trimmed, while TEXT below uses UTF-8 without trimming and BINARY passes the
					// raw bytes.
					String xmlString = (new String(dataInBytes)).trim();

					pdu = (NetworkPdu) NetworkData.parseFromXml(xmlString, event.m_protocolInfo.m_returnClass);
					if( pdu == null || !pdu.isValid() ) {
						// A parse failure only sets the code; the callback below still runs.
						netEvent.m_nErrorCode = 10202;
					}
				} else if (info.m_eOutDataType == NpHttpDataType.NP_HTTP_DATA_JSON) {
					byte[] dataInBytes = ((ByteArrayOutputStream)event.m_osHttpResData).toByteArray();
					String jsonString = null;
					if(dataInBytes != null){
						jsonString = (new String(dataInBytes)).trim();
					}
					
					pdu = (NetworkPdu) NetworkData.parseFromJson(jsonString, event.m_protocolInfo.m_returnClass);
					if( pdu == null || !pdu.isValid() ) {
						netEvent.m_nErrorCode = 10203;
					}
				} else if (info.m_eOutDataType == NpHttpDataType.NP_HTTP_DATA_TEXT) {
					byte[] dataInBytes = ((ByteArrayOutputStream)event.m_osHttpResData).toByteArray();
					String string;
					try {
						string = new String(dataInBytes, "UTF-8");
						pdu = (NetworkPdu) NetworkData.parseFromText(string,	event.m_protocolInfo.m_returnClass);
						if( pdu == null || !pdu.isValid() ) {
							netEvent.m_nErrorCode = 10204;
						}
					} catch (UnsupportedEncodingException e) {
						CommonInfo.printDebugInfo(e);
						netEvent.m_nErrorCode = 10200;
					}
				} else if (info.m_eOutDataType == NpHttpDataType.NP_HTTP_DATA_BINARY) {
					byte[] dataInBytes = ((ByteArrayOutputStream)event.m_osHttpResData).toByteArray();
					
					pdu = (NetworkPdu) NetworkData.parseFromBinary(dataInBytes, event.m_protocolInfo.m_returnClass);
					// Binary results are checked for null only, not for isValid.
					if( pdu == null ) {
						netEvent.m_nErrorCode = 10205;
					}
				} else if (info.m_eOutDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY) {
					/* Entity type not supported as output */
					netEvent.m_nErrorCode = 10003;
				}
			}
			
		
			/* connection 해제를 HttpResponseHandler쪽에서 해주므로 문제될 부분 없다. */
			statusCode = event.m_httpResponse.getStatusLine().getStatusCode();
			
			// Any non-200 status replaces an earlier parse code with the status itself; for
			// example a 404 becomes error code 404 with its reason phrase.
			if( statusCode != HttpStatus.SC_OK ) {
				
				if( statusCode == HttpStatus.SC_REQUEST_TIMEOUT ) {
					/* HttpStatus.SC_REQUEST_TIMEOUT(408) response인 경우 
					 */
					if ( event.m_bUseRetry ) {
						/*
						 * 응답상태가 Timeout(408)인 경우
						 * 네트워크 연결상태가 OFFLINE이 아닌경우에만 retry를 수행
						 */
						if (event.m_nTimeoutCount <= NET_HTTP_TIMEOUT_COUNT && getNetworkState(m_context) != NetworkState.OFFLINE) {
							// Uses the same counter as the timeout path, so two timeouts followed
							// by two 408 responses together reach the limit.
							event.m_nTimeoutCount++;

							if (m_processingJob != null)
								m_processingJob.remove(event.m_nTid);
							
							event.m_nType = NmEvent.NME_TYPE_HTTP_REQ;	/* 같은 요청 데이터로 새 요청을 보낸다 */
							// The request PDU is taken again from the handler; the method returns
							// without a callback or finalize, and processHttpRequest later
							// replaces the old AARequest.
							event.m_pdu = event.m_handler.m_req;
							addWorkingJob(event);
							return;
						}
					}
				}
				
				/* error response without retry */
				netEvent.m_nErrorCode = event.m_httpResponse.getStatusLine().getStatusCode();
				netEvent.m_sErrorMessage = event.m_httpResponse.getStatusLine().getReasonPhrase();
				// A 408 that is not retried is reported as a network error; other non-200 statuses
				// keep the protocol's return action along with the error code.
				if ( event.m_httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT ) {
					netEvent.m_eAction = NetworkProtocol.ACTION_ERROR_NETWORK;
				}
			} else {
				/* status == 200 (HttpStatus.SC_OK) */
				if( netEvent.m_nErrorCode != 0 ) {
					// On a 200 response with a parse code, 10011 maps to a network error and every
					// other code maps to ACTION_ERROR_RES_DATA.
					if( netEvent.m_nErrorCode == 10011 )
						netEvent.m_eAction = NetworkProtocol.ACTION_ERROR_NETWORK;
					else
						netEvent.m_eAction = NetworkProtocol.ACTION_ERROR_RES_DATA;
				}
				
			}

			/* success */
			if( pdu != null )
				netEvent.m_handler.m_res = pdu;
			
			// m_res is set whenever parsing produced a PDU, even one that failed isValid, and
			// onData runs synchronously on the worker thread.
			netEvent.m_handler.onData(netEvent.getAction(), netEvent);
		}

		// Usually the response handler has already removed this id; finalize cancels the finished
		// AARequest.
		if( m_processingJob != null )
			m_processingJob.remove(event.m_nTid);
		
		event.finalize();
		
		synchronized (m_processingThread) { m_processingThread.notify(); }
	}
		
	/* job handling method */
	private boolean addWorkingJob(NmEvent e) {
		// A false return means the manager is stopped or torn down or the event is null; request
		// ignores this result and still returns the transaction id.
		if (m_bProcessing && m_workingJob != null && e != null) {
			m_workingJob.offer(e);
			
			// Object.notify requires holding the monitor, hence the synchronized block.
			synchronized (m_processingThread) { m_processingThread.notify(); }
			
			return true;
		} else {
			return false;
		}
	}

	/* Working Job handling Method */
	public int request(int hProtocol, int nCommand, NetworkProtocolHandler handler) {
		// LinkedList.get throws IndexOutOfBoundsException for a handle outside 0 to size-1, so
		// this branch runs only if null was added. Returns -1 for configuration errors, -2 when
		// offline, and otherwise the new transaction id, with the cause stored in
		// handler.m_nReqError.
		NetworkProtocol protocol = m_protocols.get(hProtocol);
		if( protocol == null ) {
			handler.m_nReqError = 10001;
			return -1;
		}
		
		// Only OFFLINE is refused; ERROR, returned when there is no context, lets the request
		// through.
		if(getNetworkState(m_context) == NetworkManager.NetworkState.OFFLINE){
			handler.m_nReqError = 10012;
			return -2;
		}
		
		NetworkProtocolInfo info;
		if( protocol.m_eProtocolType == NetworkProtocol.NpType.NP_TYPE_HTTP ) {
			info = (NetworkProtocolHttpInfo) protocol.getProtocolInfo(nCommand);
			
			if( info == null ) {
				handler.m_nReqError = 10004;
				return -1;
			}
			
			String sUrl = ((NetworkProtocolHttpInfo) info).m_sUrl;
			// A URL set on the handler overrides the protocol's URL, and the protocol URL is
			// required only when the handler gives none.
			if( handler.m_sUrl != null ) {
				sUrl = handler.m_sUrl;
			} else {
				if( ((NetworkProtocolHttpInfo) info).m_sUrl == null || ((NetworkProtocolHttpInfo) info).m_sUrl.length() == 0 ) {
					handler.m_nReqError = 10005;
					return -1;
				}
			}
			
			// The event captures handler.m_req when the request is made; the handler is kept for
			// the callback and to resend after a 408.
			NmEvent event = new NmHttpEvent(generateTid(), hProtocol,
											(NetworkProtocolHttpInfo) info, handler.m_req);
			event.m_handler = handler;
			((NmHttpEvent) event).m_sUrl = sUrl;

			addWorkingJob(event);
			
			return event.m_nTid;
		} else if( protocol.m_eProtocolType == NetworkProtocol.NpType.NP_TYPE_TCP ) {
			/* Not support TCP */
			handler.m_nReqError = 10002;
			return -1;
		}
		
		/* Unknown protocol */
		handler.m_nReqError = 10002;
		return -1;
	}
	
	/* cancelRequest */
	public boolean cancelRequest(int nTid) {
		// Nothing can be cancelled once the worker has been stopped.
		if( !m_bProcessing ) return false;
		
		if( m_workingJob != null && !m_workingJob.isEmpty() ) {
			// A queued event is dropped without any callback; ConcurrentLinkedQueue tolerates
			// removal during iteration. The first event with the id is removed, whether it is
			// still a request or already a response.
			for(NmEvent e : m_workingJob) {
				
				if( e != null && e.m_nTid == nTid ) {
					m_workingJob.remove(e);
					return true;
				}
			}
		}
		
		if( m_processingJob != null && !m_processingJob.isEmpty() ) {
			// An in-flight request is removed and its AARequest cancelled without a callback, so a
			// response that arrives later finds no event and is discarded.
			NmEvent e = m_processingJob.get(nTid);
			if( e != null ) {
				m_processingJob.remove(nTid);
				e.finalize();
				return true;
			}
		}
				
		return false;
	}
		
	/* Util Method */
	public static NetworkState getNetworkState(Context context) {
		// With a null context this returns ERROR without querying connectivity.
		if(context == null)
			return NetworkState.ERROR;
		
		/* Check for network connectivity status */
		ConnectivityManager connManager = 
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni;

		/* Wifi check */
		NetworkState eNetState = NetworkState.WIFI;
		ni = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Connecting counts as up, for Wi-Fi as for the other transports.
		boolean bWifi = ni != null && ni.isConnectedOrConnecting();
				
		boolean bAny = false;
		/* Mobile check */
		if( !bWifi ) {
			// Mobile is queried only when Wi-Fi is not up.
			ni = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if( ni != null ) {
				eNetState = NetworkState.OTHER;
				bAny = ni.isConnectedOrConnecting();
				if ( ni.getSubtypeName() != null ) {
					String kt = ni.getSubtypeName();
					if ( "lte".equalsIgnoreCase(kt) ) { 
						//do nothing 
					}
				}
			}
		}
		/* WIBRO check */
		boolean bWibro = false;
		if( !bAny ) {
			// WiMAX is queried whenever mobile is not up, including while Wi-Fi is up.
			ni = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if( ni != null ) {
				bWibro = ni.isConnectedOrConnecting();
			}
		}
		
		
		if ( !bAny && !bWibro  ) {
			// Examples: Wi-Fi up and WiMAX down gives WIFI; Wi-Fi down and mobile connecting gives
			// OTHER; all down gives OFFLINE; Wi-Fi and WiMAX both up gives OTHER.
			eNetState = bWifi ? NetworkState.WIFI : NetworkState.OFFLINE;
		} else {
			eNetState = NetworkState.OTHER;
		}
		
		return eNetState;
	}
	
	/* Util Method */
	public static void printLog(Object o) {
	}

	/**
	 * One event object carries a job through every stage: queued request, in flight, queued
	 * response, and back to request on a retry.
	 */
	private abstract class NmEvent {
		public static final int NME_TYPE_HTTP_REQ = 0;
		public static final int NME_TYPE_HTTP_RES = 1;
		
		/**
		 * Stays -1 until a subclass constructor assigns the generated id.
		 */
		public int 		 m_nTid;
		public int 		 m_nType;
		public int		 m_hProtocol;
		/**
		 * Reset on every send, so each retry gets a full timeout window.
		 */
		public long		 m_nTimestamp;
		/**
		 * Timeout in milliseconds, copied from the protocol info, compared against the wall-clock
		 * time since m_nTimestamp.
		 */
		public long      m_nTimeout;
		public long		 m_nElapseTime;
		public int 	 m_nErrorCode;
		public boolean m_bUseRetry = false;
		/**
		 * Retries used so far, counted by both the timeout path and the 408 path.
		 */
		public int    m_nTimeoutCount = 0;
		
		public NetworkProtocolHandler	 m_handler;
		public NetworkProtocolInfo		 m_protocolInfo;
		
		public NmEvent() {
			m_nTid = -1;
			m_nErrorCode = 0;
			m_nTimeoutCount = 0;
		}
		
		/**
		 * Called directly by the manager to release the request, in addition to any call made by
		 * the JVM.
		 */
		@Override
		public abstract void finalize();

		public abstract boolean isResponse();
	}
	
	private class NmHttpEvent extends NmEvent {
		/**
		 * The request of the current send; processHttpRequest replaces it on each send.
		 */
		public AARequest	m_httpRequest;
		public HttpResponse m_httpResponse;
		/**
		 * Body source for the request; cleared while a response is processed and restored on a 408
		 * retry.
		 */
		public NetworkPdu	m_pdu;
		public String		m_sUrl;	/* 요청별 URL (handler 의 URL 또는 protocol info 의 URL) */
		
		/**
		 * The full response body; left null when there was no entity or the read failed.
		 */
		public OutputStream m_osHttpResData;
		
		/**
		 * The timeout and the retry flag are copied from the HTTP info so each event keeps its own
		 * copy.
		 */
		NmHttpEvent(int nTid, int hProtocol, NetworkProtocolHttpInfo httpInfo, NetworkPdu pdu) {
			m_nType = NME_TYPE_HTTP_REQ;
			
			m_nTid = nTid;
			m_hProtocol = hProtocol;
			m_protocolInfo = httpInfo;
			m_pdu = pdu;
			m_nTimeout = httpInfo.m_nTimeout;
			m_bUseRetry = httpInfo.m_bUseRetry;
		}
		
		public void finalizeConnection() {
			// Dropping the reference after cancelling makes repeated calls do nothing.
			if(m_httpRequest != null) {
				m_httpRequest.cancelRequest();
				m_httpRequest = null;
			}
		}
		
		@Override
		public void finalize() {
			finalizeConnection();
		}
		
		@Override
		public boolean isResponse() {
			return (m_nType == NME_TYPE_HTTP_RES);
		}
		
		/**
		 * Builds the body according to method and input data type, then starts the request on
		 * m_sUrl. A false return comes with m_nErrorCode set: 10108 for a missing or invalid PDU,
		 * and another code when serialization fails.
		 */
		public boolean requestUrl() {
			if( m_httpRequest == null) {
				/* Error: http client not created */
				m_nErrorCode = 10005;
				return false;
			}
			
			NetworkProtocolHttpInfo info = (NetworkProtocolHttpInfo) m_protocolInfo;
			
			// Headers from the PDU are applied for every method, but only when the PDU is valid.
			if( m_pdu != null && m_pdu.isValid() ) {
				List<NameValuePair> headerInfo =  m_pdu.getHeaderInfo();
				if(headerInfo != null && headerInfo.size() >0){
					m_httpRequest.setHeader(headerInfo);
				}
			}
			
			if( info.m_eMethod == NpHttpMethod.NP_HTTP_GET ) {
				// Only URL_PARAMS adds query parameters to a GET; any other input type sends a
				// plain GET with no body or error.
				if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_URL_PARAMS ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					if( params == null ) {
						m_nErrorCode = 10101;
						return false;
					}
					// The charset used to encode the parameters comes from the protocol info.
					m_httpRequest.setUrlParams(params, info.m_sUrlCharset);
				}
				
				m_httpRequest.requestHttpGet(m_sUrl);
			} else if( info.m_eMethod == NpHttpMethod.NP_HTTP_POST ) {
				if( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_XML ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					// The XML body is built with the owning protocol's name.
					ByteArrayOutputStream bos = NetworkData.createToXml(m_protocolInfo.m_owner.m_sProtocolName, m_pdu);
					if( bos == null ) {
						m_nErrorCode = 10102;
						return false;
					}
					m_httpRequest.setByteArrayEntity(bos.toByteArray(), "text/xml", HTTP.UTF_8);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_JSON ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					ByteArrayOutputStream bos = NetworkData.createToJson(m_pdu, HTTP.UTF_8);
					if( bos == null ) {
						m_nErrorCode = 10103;
						return false;
					}

					m_httpRequest.setByteArrayEntity(bos.toByteArray(), "application/json", HTTP.UTF_8);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_TEXT ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					// The PDU's toString output is sent as the text body.
					String strInputData = (m_pdu != null) ? m_pdu.toString() : null;
					if( strInputData == null ) {
						m_nErrorCode = 10104;
						return false;
					}
					
					m_httpRequest.setStringEntity(strInputData, HTTP.UTF_8);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_BINARY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					BodyInfo bodyInfo = m_pdu.getBodyInfo();
					if( bodyInfo == null ) {
						m_nErrorCode = 10105;
						return false;
					}

					// Raw bytes are sent with the content type and encoding given by the PDU's
					// BodyInfo.
					m_httpRequest.setByteArrayEntity(bodyInfo.data, bodyInfo.type, bodyInfo.encoding);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_URL_PARAMS ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					
					m_httpRequest.setUrlParams(params, info.m_sUrlCharset);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					m_httpRequest.setEntity(params);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY_FILE ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}

					BodyInfo bodyInfo = m_pdu.getBodyInfo();
					if( bodyInfo == null ) {
						m_nErrorCode = 10105;
						return false;
					}
					
					// The file at BodyInfo.path is sent as the body.
					m_httpRequest.setFileEntity(bodyInfo.path, bodyInfo.type, bodyInfo.encoding);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY_BINARY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					/* Base pdu entity */
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					// The name/value entity is added only when the list is non-empty; every
					// multipart item is then added, with a string part taking precedence over a
					// file part and items with neither skipped.
					if(params != null && params.size() > 0){
						m_httpRequest.setEntity(params);
					}
					/* Multipart info */
					if(m_pdu instanceof NetworkMultipartPdu) {
						NetworkMultipartPdu multipartPdu = (NetworkMultipartPdu)m_pdu;
						if( multipartPdu != null ) {
							List<NetworkMultipartPduInfo> infoList = multipartPdu.getMultipart();
							for(NetworkMultipartPduInfo mInfo : infoList) {
								if(mInfo.m_sString != null) {
									m_httpRequest.addMultipartString(mInfo.m_sPartName, mInfo.m_sString);
								} else if (mInfo.m_sFileName != null ) {
									m_httpRequest.addMultipartFile(mInfo.m_sPartName, mInfo.m_sFullPath, mInfo.m_sMimeType, mInfo.m_sFileName);
								}
							}//end of iteration
						}//end of multipart null
					}
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_FORM_DATA ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					m_httpRequest.setEntity(params);
					
					/* Multipart info */
					if(m_pdu instanceof NetworkMultipartPdu) {
						NetworkMultipartPdu multipartPdu = (NetworkMultipartPdu)m_pdu;
						if( multipartPdu != null ) {
							List<NetworkMultipartPduInfo> infoList = multipartPdu.getMultipart();
							
							// Unlike ENTITY_BINARY, only the first multipart item is added.
							NetworkMultipartPduInfo mInfo = infoList.get(0);
							if( mInfo != null ) {
								if(mInfo.m_sString != null) {
									m_httpRequest.addMultipartString(mInfo.m_sPartName, mInfo.m_sString);
								} else if (mInfo.m_sFileName != null ) {
									m_httpRequest.addMultipartFile(mInfo.m_sPartName, mInfo.m_sFullPath, mInfo.m_sMimeType, mInfo.m_sFileName);
								}
							}
						}//end of multipart null
					}
				} else {
					/* Other InputType */
					m_nErrorCode = 10003; 
					// Any other input type aborts a POST with 10003 before anything is sent.
					return false;
				}
				
				m_httpRequest.requestHttpPost(m_sUrl);
			} else if( info.m_eMethod == NpHttpMethod.NP_HTTP_PUT ) {
				// PUT accepts the same input types as POST with the same bodies and error codes.
				if( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_XML ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					ByteArrayOutputStream bos = NetworkData.createToXml(m_protocolInfo.m_owner.m_sProtocolName, m_pdu);
					if( bos == null ) {
						m_nErrorCode = 10102;
						return false;
					}
					m_httpRequest.setByteArrayEntity(bos.toByteArray(), "text/xml", HTTP.UTF_8);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_JSON ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					ByteArrayOutputStream bos = NetworkData.createToJson(m_pdu, HTTP.UTF_8);
					if( bos == null ) {
						m_nErrorCode = 10103;
						return false;
					}
					
					m_httpRequest.setByteArrayEntity(bos.toByteArray(), "application/json", HTTP.UTF_8);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_TEXT ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					String strInputData = (m_pdu != null) ? m_pdu.toString() : null;
					if( strInputData == null ) {
						m_nErrorCode = 10104;
						return false;
					}
					
					m_httpRequest.setStringEntity(strInputData, HTTP.UTF_8);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_BINARY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					BodyInfo bodyInfo = m_pdu.getBodyInfo();
					if( bodyInfo == null ) {
						m_nErrorCode = 10105;
						return false;
					}
					
					m_httpRequest.setByteArrayEntity(bodyInfo.data, bodyInfo.type, bodyInfo.encoding);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_URL_PARAMS ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					/* Base pdu entity */
					m_httpRequest.setUrlParams(params, info.m_sUrlCharset);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					m_httpRequest.setEntity(params);
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY_FILE ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					BodyInfo bodyInfo = m_pdu.getBodyInfo();
					if( bodyInfo == null ) {
						m_nErrorCode = 10105;
						return false;
					}
					
					m_httpRequest.setFileEntity(bodyInfo.path, bodyInfo.type, bodyInfo.encoding);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY_BINARY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					/* Base pdu entity */
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					// Here the name/value entity is set even when the list is empty, unlike the
					// POST branch.
					m_httpRequest.setEntity(params);
					
					/* Multipart info */
					if(m_pdu instanceof NetworkMultipartPdu) {
						NetworkMultipartPdu multipartPdu = (NetworkMultipartPdu)m_pdu;
						if( multipartPdu != null ) {
							List<NetworkMultipartPduInfo> infoList = multipartPdu.getMultipart();
							for(NetworkMultipartPduInfo mInfo : infoList) {
								if(mInfo.m_sString != null) {
									m_httpRequest.addMultipartString(mInfo.m_sPartName, mInfo.m_sString);
								} else if (mInfo.m_sFileName != null ) {
									m_httpRequest.addMultipartFile(mInfo.m_sPartName, mInfo.m_sFullPath, mInfo.m_sMimeType, mInfo.m_sFileName);
								}
							}//end of iteration
						}//end of multipart null
					}
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_FORM_DATA ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					m_httpRequest.setEntity(params);
					
					/* Multipart info */
					if(m_pdu instanceof NetworkMultipartPdu) {
						NetworkMultipartPdu multipartPdu = (NetworkMultipartPdu)m_pdu;
						if( multipartPdu != null ) {
							List<NetworkMultipartPduInfo> infoList = multipartPdu.getMultipart();
							
							NetworkMultipartPduInfo mInfo = infoList.get(0);
							if( mInfo != null ) {
								if(mInfo.m_sString != null) {
									m_httpRequest.addMultipartString(mInfo.m_sPartName, mInfo.m_sString);
								} else if (mInfo.m_sFileName != null ) {
									m_httpRequest.addMultipartFile(mInfo.m_sPartName, mInfo.m_sFullPath, mInfo.m_sMimeType, mInfo.m_sFileName);
								}
							}
						}//end of multipart null
					}
				} else {
					/* Other InputType */
					m_nErrorCode = 10003;
					return false;
				}
				
				m_httpRequest.requestHttpPut(m_sUrl);
				
			} else if( info.m_eMethod == NpHttpMethod.NP_HTTP_DELETE ) {
				// DELETE builds a body only for JSON, ENTITY and URL_PARAMS; any other input type
				// sends a DELETE without a body and reports no error.
				if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_JSON ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					ByteArrayOutputStream bos = NetworkData.createToJson(m_pdu, HTTP.UTF_8);
					if( bos == null ) {
						m_nErrorCode = 10103;
						return false;
					}
					
					m_httpRequest.setByteArrayEntity(bos.toByteArray(), "application/json", HTTP.UTF_8);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_ENTITY ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					if(params == null) {
						m_nErrorCode = 10101;
						return false;
					}
					
					m_httpRequest.setEntity(params);
					
				} else if ( info.m_eInDataType == NpHttpDataType.NP_HTTP_DATA_URL_PARAMS ) {
					if( m_pdu == null || !m_pdu.isValid() ) {
						m_nErrorCode = 10108;
						return false;
					}
					
					List<NameValuePair> params = NetworkData.createToList(m_pdu);
					/* Base pdu entity */
					m_httpRequest.setUrlParams(params, info.m_sUrlCharset);
				}
				
				m_httpRequest.requestHttpDelete(m_sUrl);
				
			}
			
			// True means the request was built and started; the response arrives later through the
			// shared response handler.
			return true;
		}
	}
}
