/*
 * Base for tests that get the shared NetworkManager and initialize it with the stored context.
 * finalizeNetworkEvent finalizes and drops it, and does nothing unless initializeNetworkEvent ran
 * first.
 */
package com.core.network.handler;

import android.content.Context;

import com.core.network.NetworkManager;

public abstract class DefaultHandlerUnitTest {
	protected Context m_context = null;
	protected NetworkManager m_networkMgr = null;	
	
	public DefaultHandlerUnitTest(Context a_context) {
		m_context = a_context;
	}
		
	public void initializeNetworkEvent() {
		m_networkMgr = NetworkManager.getInstance();
		m_networkMgr.initialize(m_context);
	}
	
	public void finalizeNetworkEvent() {
		if (m_networkMgr != null) {
			m_networkMgr.finalize();
			m_networkMgr = null;
		}
	}
}
