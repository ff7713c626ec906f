/*
 * Describes how one command is sent over HTTP: its URL and URL charset, method, in and out data
 * formats, timeout and retry flag, next to the owner, command, return event and return class from
 * NetworkProtocolInfo. All seven constructors first write the same defaults and then overwrite
 * only the fields their arguments cover. So an omitted field stays POST, utf-8, PI_TIMEOUT_S, no
 * retry, and XML in both directions.
 */
package com.core.network;

public class NetworkProtocolHttpInfo extends NetworkProtocolInfo {
	public enum NpHttpMethod  { NP_HTTP_GET, NP_HTTP_POST, NP_HTTP_PUT, NP_HTTP_DELETE  };
	public enum NpHttpDataType  { NP_HTTP_DATA_NONE, NP_HTTP_DATA_URL_PARAMS,NP_HTTP_DATA_XML, NP_HTTP_DATA_JSON, NP_HTTP_DATA_TEXT, NP_HTTP_DATA_BINARY, NP_HTTP_DATA_ENTITY, NP_HTTP_DATA_ENTITY_FILE, NP_HTTP_DATA_ENTITY_BINARY, NP_HTTP_DATA_FORM_DATA };

	public NpHttpMethod m_eMethod;
	public String m_sUrl;
	public String m_sUrlCharset;
	/**
	 * Milliseconds, as with the PI_TIMEOUT constants; the default is 10000.
	 */
	public int m_nTimeout;
	public boolean m_bUseRetry;
	public NpHttpDataType m_eInDataType;
	public NpHttpDataType m_eOutDataType;

	/**
	 * Only the URL is given, so the result is a POST with XML both ways, a utf-8 charset, a 10
	 * second timeout and no retry.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		// sUrl overwrites this below, so a null sUrl leaves the field null rather than empty.
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
	}

	/**
	 * The caller chooses the method and both data formats; the timeout, charset and retry keep
	 * their defaults.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
	}

	/**
	 * The previous form plus a timeout. The value is stored unchecked, so 0 or a negative number
	 * is kept as given.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType, int nTimeout) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
		m_nTimeout						= nTimeout;
	}

	/**
	 * The form with three settings, but the last argument is the retry flag. Because the overloads
	 * differ only in an int or boolean last parameter, passing PI_TIMEOUT_L picks the timeout form
	 * and passing true picks this one.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType, boolean bUseRetry) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
		m_bUseRetry						= bUseRetry;
	}

	/**
	 * The charset comes before the method and replaces the utf-8 default, for example "euc-kr".
	 * The timeout and retry keep their defaults.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, String sUrlCharset, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_sUrlCharset					= sUrlCharset;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
	}

	/**
	 * The charset form plus a timeout in milliseconds; the retry flag stays false.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, String sUrlCharset, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType, int nTimeout) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_sUrlCharset					= sUrlCharset;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
		m_nTimeout						= nTimeout;
	}
	
	/**
	 * The charset form plus the retry flag; the timeout stays at PI_TIMEOUT_S.
	 */
	public NetworkProtocolHttpInfo(NetworkProtocol owner, int nCommand, int nReturnEvent, Class<?> returnClass, String sUrl, String sUrlCharset, NpHttpMethod eMethod, NpHttpDataType eInDataType, NpHttpDataType eOutDataType, boolean bUseRetry) {
		m_eMethod					= NpHttpMethod.NP_HTTP_POST;
		m_sUrl							= "";
		m_sUrlCharset				= "utf-8";
		m_nTimeout						= PI_TIMEOUT_S;
		m_bUseRetry						= false;
		m_eInDataType				= NpHttpDataType.NP_HTTP_DATA_XML;
		m_eOutDataType				= NpHttpDataType.NP_HTTP_DATA_XML;

		m_owner							= owner;
		m_nCommand						= nCommand;
		m_nReturnEvent					= nReturnEvent;
		m_returnClass					= returnClass;
		m_sUrl							= sUrl;
		m_sUrlCharset					= sUrlCharset;
		m_eMethod							= eMethod;
		m_eInDataType				= eInDataType;
		m_eOutDataType				= eOutDataType;
		m_bUseRetry						= bUseRetry;
	}
}
