/*
 * Base for protocol handlers that send one request through the shared NetworkManager and report
 * its outcome to a receiver on the main thread. A subclass sets the protocol id and command, then
 * calls handlerRequest, which keeps the returned transaction id so that handlerCancel can cancel
 * that transaction. Cancelling sets a flag that stops later results and errors from being
 * delivered. On error the receiver's onError runs first, and ErrorManager shows a retry or an
 * error only when it returns false.
 */
package com.core.network.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.core.network.NetworkEvent;
import com.core.network.NetworkManager;
import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHandler;
import com.core.network.NetworkProtocolHandlerReceiver;
import com.core.network.error.ErrorInfo;
import com.core.network.error.ErrorManager;

public abstract class DefaultHandler extends NetworkProtocolHandler {
	protected String TAG = "";
	protected static final boolean mDebug = false;
	protected static final boolean mShowLog = false;
	
	protected int m_nAction;	
	protected Context m_context = null;
	protected FragmentManager m_manager = null;
	protected Handler m_handler = null;
	protected NetworkManager m_networkMgr = null;
	
	protected int m_nProtocolId = -1;
	protected int m_nTid = -1;				// transaction-id
	protected int m_nCommand = 0;
	protected boolean m_bCanceled = false;
	protected NetworkProtocolHandlerReceiver m_rcvrHandler = null;
	protected ErrorInfo m_errorInfo = null;
	
	public DefaultHandler(Context a_context, FragmentManager a_manager, NetworkProtocolHandlerReceiver a_rcvrHandler) { 
		super();
		m_context = a_context;
		m_manager = a_manager;
		m_networkMgr = NetworkManager.getInstance();
		// Bound to the main looper, so the callbacks below run on the UI thread whichever thread
		// calls them.
		m_handler = new Handler(Looper.getMainLooper()); 
		m_rcvrHandler = a_rcvrHandler;
	}
	
	protected int handlerRequest() {
		// With no manager this returns -1 without recording a code; the checks below also store a
		// code in the inherited m_nReqError.
		if (m_networkMgr == null) return -1;
		
		if (m_nProtocolId == -1) {
			m_nReqError = 10002;
			return -1;
		}
		
		if (m_nCommand == 0) {
			m_nReqError = 10004;
			return -1;
		}
		
		// Whatever the manager returns is kept as the transaction id, so a later handlerCancel
		// targets this request.
		m_nTid = m_networkMgr.request(m_nProtocolId, m_nCommand, this);
		return m_nTid;
	}
	
	protected boolean handlerCancel() {		
		boolean bSuccess = false;
		
		if (m_networkMgr == null) return bSuccess;
		
		if (m_nProtocolId == -1) {
			m_nReqError = 10002;
			return bSuccess;
		}
		
		if (m_nTid == -1) {
			m_nReqError = 10005;
			return bSuccess;
		}
		
		// The flag is set before cancelling, so results are suppressed even if cancelRequest
		// returns false.
		m_bCanceled = true;
		bSuccess = m_networkMgr.cancelRequest(m_nTid);
		
		return bSuccess;
	}

	protected abstract String getCommandString(int a_nCommand);
	
	@Override
	public void onData(int a_nAction, NetworkEvent a_event) { }
	
	protected boolean isCanceled() {
		return m_bCanceled;
	}
	
	protected void runResultOk(final DefaultHandler a_handler) {
		// Cancellation is checked before posting, not inside run, so a cancel after posting does
		// not stop delivery.
		if (a_handler.isCanceled()) return;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// The receiver is read when the runnable runs, so it is null-checked there.
				if (m_rcvrHandler != null)
					m_rcvrHandler.onResultOk(a_handler);
			}
		});
	}

	protected void runError(final int a_nAction, final DefaultHandler a_handler, final Object a_object) {
		if (a_handler.isCanceled()) return;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_rcvrHandler != null) {
					// A false return means the receiver did not handle the error, so ErrorManager
					// takes over.
					if (m_rcvrHandler.onError(a_nAction, a_handler) == false) {
						// show error dialog, retry
						if (m_rcvrHandler != null && m_rcvrHandler.isRetryable(a_object)) {
							// An Integer payload is unboxed to pick the int overload; any other
							// value, including null, is passed as an Object.
							if ((a_object != null) && (a_object.getClass() == Integer.class)) {
								ErrorManager.onRetry(m_context, m_manager, m_rcvrHandler, m_errorInfo, (int)a_object);
							} else {
								ErrorManager.onRetry(m_context, m_manager, m_rcvrHandler, m_errorInfo, a_object);
							}
						} else {
							// Above ACTION_USER_BASE the payload is reported; at or below it, the
							// action number itself is.
							if (a_nAction > NetworkProtocol.ACTION_USER_BASE) {
								if ((a_object != null) && (a_object.getClass() == Integer.class)) {
									ErrorManager.onError(m_context, m_manager, m_rcvrHandler, m_errorInfo, (int)a_object);
								} else {
									ErrorManager.onError(m_context, m_manager, m_rcvrHandler, m_errorInfo, new Object[] {a_object});
								}
							} else  {
								ErrorManager.onError(m_context, m_manager, m_rcvrHandler, m_errorInfo, a_nAction);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Unlike runError, this ignores the cancel flag and the receiver's onError and always goes to
	 * ErrorManager.
	 */
	protected void runNotError(final Object a_object) {
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if ((a_object != null) && (a_object.getClass() == Integer.class)) {
					ErrorManager.onError(m_context, m_manager, m_rcvrHandler, m_errorInfo, (int)a_object);
				} else {
					ErrorManager.onError(m_context, m_manager, m_rcvrHandler, m_errorInfo, new Object[] {a_object});
				}				
			}
		});
	}
	
	public void printLog(Object message) {
	}	
}
