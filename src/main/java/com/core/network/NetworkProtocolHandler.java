/*
 * Holds one request's state (request and response PDUs, URL and a numeric error code) and turns
 * that code into a NetworkProtocol action. Subclasses receive results through onData.
 */
package com.core.network;

public abstract class NetworkProtocolHandler {
	public NetworkPdu m_req;
	public NetworkPdu m_res;
	public int m_nReqError;
	public String m_sUrl;

	public abstract void onData(int action, NetworkEvent event);

	public NetworkProtocolHandler() {
		m_req		= null;
		m_res		= null;
		m_sUrl		= null;
		// 0 means no error, so getAction returns 0 until a code is stored.
		m_nReqError	= 0;
	}

	public int getRequestError() { return m_nReqError; }

	/**
	 * For example, 0 stays 0 and 10012 gives ACTION_ERROR_NETWORK_NOT_AVAILABLE (7), while 10300,
	 * a negative code or any other unlisted value falls to ACTION_ERROR_CLIENT (4).
	 */
	public int getAction() {
		int nAction;

		switch (m_nReqError) {
		case 0:
			nAction = 0;
			break;

		case 10100:
		case 10101:
		case 10102:
		case 10103:
		case 10104:
		case 10105:
		case 10106:
		case 10107:
		case 10108:
			nAction = NetworkProtocol.ACTION_ERROR_REQ_DATA;
			break;

		case 10012:
		case 10013:
			nAction = NetworkProtocol.ACTION_ERROR_NETWORK_NOT_AVAILABLE;
			break;

		case 10011:
			nAction = NetworkProtocol.ACTION_ERROR_NETWORK;
			break;

		case 10006:
		case 10008:
		case 10010:
			nAction = NetworkProtocol.ACTION_ERROR_SERVER;
			break;

		case 10200:
		case 10201:
		case 10202:
		case 10203:
		case 10204:
		case 10205:
		case 10206:
		case 10207:
		case 10208:
		case 10301:
		case 10302:
			nAction = NetworkProtocol.ACTION_ERROR_RES_DATA;
			break;

		default:
			nAction = NetworkProtocol.ACTION_ERROR_CLIENT;
		};

		return nAction;
	};
}
