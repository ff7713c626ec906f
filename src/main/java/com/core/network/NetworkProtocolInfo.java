/*
 * Base of per-command settings: the owning protocol, the command number, the event and class to
 * return, and timeout presets in milliseconds that subclasses such as NetworkProtocolHttpInfo use.
 */
package com.core.network;

public abstract class NetworkProtocolInfo {
	public static final int PI_TIMEOUT_SS							= 6000;		// 6 sec
	public static final int PI_TIMEOUT_S							= 10000;	// 10 sec
	public static final int PI_TIMEOUT_L							= 30000;	// 30 sec
	public static final int PI_TIMEOUT_LL						= 92000;	// 92 sec
	public static final int PI_TIMEOUT_LLL						= 122000;	// 122 sec
	public static final int PI_TIMEOUT								= 20000;	// 20 sec

	public NetworkProtocol m_owner;
	public int m_nReturnEvent;
	public Class<?> m_returnClass;
	public int m_nCommand;
}
