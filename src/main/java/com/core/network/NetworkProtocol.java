/*
 * Base of a protocol definition: a table of per-command settings keyed by command number, an
 * Android Handler stored by setEventHandler, and action codes. The error actions 1 to 7 are what
 * NetworkProtocolHandler.getAction returns for failed requests.
 */
package com.core.network;

import android.os.Handler;

import java.util.HashMap;

public abstract class NetworkProtocol {
	public enum NpType { NP_TYPE_HTTP, NP_TYPE_TCP };
	// User Action Base
	public static final int ACTION_USER_BASE				= 100;
	/**
	 * Error actions stay below ACTION_USER_BASE (100), and getAction uses 0 for success.
	 */
	public static final int ACTION_ERROR					= 1;
	public static final int ACTION_ERROR_NETWORK			= 2;
	public static final int ACTION_ERROR_SERVER				= 3;
	public static final int ACTION_ERROR_CLIENT				= 4;
	public static final int ACTION_ERROR_REQ_DATA			= 5;
	public static final int ACTION_ERROR_RES_DATA			= 6;
	public static final int ACTION_ERROR_NETWORK_NOT_AVAILABLE = 7;

	public NpType m_eProtocolType;
	/**
	 * Keyed by command number; getProtocolInfo returns null for a command never put in.
	 */
	public HashMap<Integer, NetworkProtocolInfo> m_commands;
	public Handler m_eventHandler;
	public String m_sProtocolName					= "PN";
	/**
	 * -1 marks a port not yet set.
	 */
	public int m_nHttpPort								= -1;
	public int m_nHttpsPort								= -1;

	public void setEventHandler(Handler handler) {
		m_eventHandler = handler;
	}

	public NetworkProtocol() {
		m_commands = new HashMap<Integer, NetworkProtocolInfo>();
	}
	
	public NetworkProtocolInfo getProtocolInfo(int command) {
		return m_commands.get(command);
	}
}
