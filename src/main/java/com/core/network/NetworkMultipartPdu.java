/*
 * PDU type whose subclasses supply their request parts through getMultipart.
 */
package com.core.network;

import java.util.List;

public abstract class NetworkMultipartPdu extends NetworkPdu {
	public abstract List<NetworkMultipartPduInfo> getMultipart();
}
