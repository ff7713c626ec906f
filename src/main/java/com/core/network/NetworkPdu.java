/*
 * Base for PDUs that NetworkData converts; subclasses must define isValid, and the header and data
 * getters return null unless overridden.
 */
package com.core.network;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class NetworkPdu {
	public static class BodyInfo {
		public byte[] data;
		public String type;
		public String encoding;
		public String path;
	}

	/* binary 응답 데이터 (NetworkData.parseFromBinary) */
	transient BodyInfo m_bodyInfo = null;

	public abstract boolean isValid();

	public List<NameValuePair> getHeaderInfo() {
		return null;
	}

	/**
	 * The field behind this is transient, so Gson leaves it out of JSON, XML and parameter output;
	 * only parseFromBinary fills it.
	 */
	public BodyInfo getBodyInfo() {
		return m_bodyInfo;
	}

	public Object getData() {
		return null;
	}
}
