/*
 * Mutable record of one network outcome; GngHandler.onData reads its error code.
 */
package com.core.network;

public class NetworkEvent {
	public NetworkProtocolHandler m_handler;
	public int m_nTid;
	public int m_nCommand;
	public int m_eAction;
	public int m_nErrorCode;
	public String m_sErrorMessage;
	public int m_nDebugData;

	public int getAction() {
		return m_eAction;
	}
}
