/*
 * Plain field holder for one entry of NetworkMultipartPdu.getMultipart.
 */
package com.core.network;

public class NetworkMultipartPduInfo {
	public String m_sPartName;
	public String m_sString;
	public String m_sFileName;
	public String m_sFullPath;
	public String m_sMimeType;
}
