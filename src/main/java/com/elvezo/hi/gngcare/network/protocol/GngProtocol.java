/*
 * Builds the command table for the app's HTTP API. Each new instance computes host as the server
 * URL plus /api/app. Under each command code it registers a NetworkProtocolHttpInfo holding the
 * action code, the response class to parse into, the full endpoint path, UTF-8, POST, and JSON for
 * both request and response bodies. Command codes are 6000 plus a group offset, and each action
 * code is 100 above its command code. Handlers such as SetWeightHandler store one command and one
 * action code taken from these constants.
 */
package com.elvezo.hi.gngcare.network.protocol;

import com.core.network.NetworkProtocol;
import com.core.network.NetworkProtocolHttpInfo;

public class GngProtocol extends NetworkProtocol {

    public static String API_HOST = "https://service.example";

    /**
     * Base URL for every endpoint. getServerUrl returns it and the constructor appends /api/app,
     * so changing it moves every registered path at once.
     */
    static String COMMERCIAL_SECURE_URL = "https://service.example";
    public static final String COMMERCIAL_SERVER_IP = "";
    /**
     * A value of -1 means "not set". The constructor copies a port into the base class only when
     * it is not -1, so with the HTTP port left at -1, m_nHttpPort keeps its inherited value.
     */
    static int GNG_SERVICE_HTTP_PORT = -1;
    static int GNG_SERVICE_HTTPS_PORT = -1;

    static final String PATH_MAIN = "/main";
    static final String PATH_MEMBER = "/member";
    static final String PATH_SETTING = "/setting";

    protected static final boolean m_bDebug = false;

    public static String getServerUrl() {
        return COMMERCIAL_SECURE_URL;
    }

    public GngProtocol() {
        String host, path;

        // Set before the check below, so 443 is always copied into m_nHttpsPort. The field is
        // static, so the value is shared by every instance.
        GNG_SERVICE_HTTPS_PORT = 443;
        host = (getServerUrl() + "/api/app");
        m_sProtocolName = "GNG";
        m_eProtocolType = NetworkProtocol.NpType.NP_TYPE_HTTP;
        if (GNG_SERVICE_HTTP_PORT != -1) m_nHttpPort = GNG_SERVICE_HTTP_PORT;
        if (GNG_SERVICE_HTTPS_PORT != -1) m_nHttpsPort = GNG_SERVICE_HTTPS_PORT;

        // path is reset to host before each suffix. Without the reset, += would append the next
        // endpoint onto the previous full path.
        path = host;
        path += PATH_SETTING + "/Getinfomation";
        // The response class given here tells the parser which GngRes subclass to build for this
        // command. SetSettingRes is the only registered one with no Result of its own.
        m_commands.put(COMMAND_GNG_GET_INFO, new NetworkProtocolHttpInfo(this, COMMAND_GNG_GET_INFO, ACTION_GNG_GET_INFO, GetInfoRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_SETTING + "/GetSetting";
        m_commands.put(COMMAND_GNG_GET_SETTING, new NetworkProtocolHttpInfo(this, COMMAND_GNG_GET_SETTING, ACTION_GNG_GET_SETTING, GetSettingRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_SETTING + "/SetSetting";
        m_commands.put(COMMAND_GNG_SET_SETTING, new NetworkProtocolHttpInfo(this, COMMAND_GNG_SET_SETTING, ACTION_GNG_SET_SETTING, SetSettingRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));

        path = host;
        // Main-screen endpoints share the /main prefix. Each path is host + PATH_MAIN + the
        // endpoint name, for example .../api/app/main/SetMemberWeight for COMMAND_GNG_SET_WEIGHT.
        path += PATH_MAIN + "/MemberWeightInfo";
        m_commands.put(COMMAND_GNG_GET_WEIGHT_INFO, new NetworkProtocolHttpInfo(this, COMMAND_GNG_GET_WEIGHT_INFO, ACTION_GNG_GET_WEIGHT_INFO, GetWeightInfoRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MAIN + "/SetMemberWeight";
        m_commands.put(COMMAND_GNG_SET_WEIGHT, new NetworkProtocolHttpInfo(this, COMMAND_GNG_SET_WEIGHT, ACTION_GNG_SET_WEIGHT, SetWeightRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MAIN + "/SetChlWeight_V2";
        m_commands.put(COMMAND_GNG_SET_CHL_WEIGHT, new NetworkProtocolHttpInfo(this, COMMAND_GNG_SET_CHL_WEIGHT, ACTION_GNG_SET_CHL_WEIGHT, SetChlWeightRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MAIN + "/GetMemberStep";
        m_commands.put(COMMAND_GNG_GET_STEP_INFO, new NetworkProtocolHttpInfo(this, COMMAND_GNG_GET_STEP_INFO, ACTION_GNG_GET_STEP_INFO, GetStepInfoRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MAIN + "/SetMemberStep";
        m_commands.put(COMMAND_GNG_SET_STEP, new NetworkProtocolHttpInfo(this, COMMAND_GNG_SET_STEP, ACTION_GNG_SET_STEP, SetStepRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MAIN + "/WidgetInfo";
        m_commands.put(COMMAND_GNG_GET_WIDGET_INFO, new NetworkProtocolHttpInfo(this, COMMAND_GNG_GET_WIDGET_INFO, ACTION_GNG_GET_WIDGET_INFO, GetWidgetInfoRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));

        path = host;
        // Login and token refresh live under /member. Both use the same POST and JSON settings as
        // every other entry.
        path += PATH_MEMBER + "/login";
        m_commands.put(COMMAND_GNG_LOGIN, new NetworkProtocolHttpInfo(this, COMMAND_GNG_LOGIN, ACTION_GNG_LOGIN, LoginRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
        path = host;
        path += PATH_MEMBER + "/refreshToken";
        m_commands.put(COMMAND_GNG_REFRESH_TOKEN, new NetworkProtocolHttpInfo(this, COMMAND_GNG_REFRESH_TOKEN, ACTION_GNG_REFRESH_TOKEN, RefreshTokenRes.class, path, CHARSET_UTF_8, NetworkProtocolHttpInfo.NpHttpMethod.NP_HTTP_POST, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON, NetworkProtocolHttpInfo.NpHttpDataType.NP_HTTP_DATA_JSON));
    }

    /**
     * Although it is declared after the constructor, a static final String set from a literal is a
     * compile-time constant, so the constructor already sees "utf-8".
     */
    static final String CHARSET_UTF_8 = "utf-8";

    /**
     * Commands are grouped by hundreds above this base: 1xx for the /setting paths, 2xx for login,
     * 3xx for the /main paths and 8xx for token refresh. For example, COMMAND_GNG_SET_WEIGHT is
     * 6000 + 302 = 6302.
     */
    private static final int COMMAND_GNG_BASE   = 6000;
    public static final int COMMAND_GNG_GET_INFO    = COMMAND_GNG_BASE + 101;
    public static final int COMMAND_GNG_GET_SETTING = COMMAND_GNG_BASE + 102;
    public static final int COMMAND_GNG_SET_SETTING = COMMAND_GNG_BASE + 103;

    public static final int COMMAND_GNG_GET_WEIGHT_INFO = COMMAND_GNG_BASE + 301;
    public static final int COMMAND_GNG_SET_WEIGHT      = COMMAND_GNG_BASE + 302;
    public static final int COMMAND_GNG_SET_CHL_WEIGHT  = COMMAND_GNG_BASE + 303;
    public static final int COMMAND_GNG_GET_STEP_INFO   = COMMAND_GNG_BASE + 304;
    public static final int COMMAND_GNG_SET_STEP        = COMMAND_GNG_BASE + 305;
    public static final int COMMAND_GNG_GET_WIDGET_INFO = COMMAND_GNG_BASE + 306;

    public static final int COMMAND_GNG_LOGIN           = COMMAND_GNG_BASE + 201;

    public static final int COMMAND_GNG_REFRESH_TOKEN   = COMMAND_GNG_BASE + 801;

    /**
     * Equals COMMAND_GNG_REFRESH_TOKEN (6801), the highest command code registered.
     * COMMAND_GNG_MAX holds only the 801 offset, without the base.
     */
    public static final int COMMAND_GNG_LAST    = COMMAND_GNG_BASE + 801;
    public static final int COMMAND_GNG_MAX     = 801;

    /**
     * Actions start 100 above the command base, so each action is its command plus 100. For
     * example, ACTION_GNG_SET_WEIGHT is 6100 + 302 = 6402, against command 6302.
     */
    private static final int ACTION_GNG_BASE    = COMMAND_GNG_BASE + 100;
    public static final int ACTION_GNG_GET_INFO     = ACTION_GNG_BASE + 101;
    public static final int ACTION_GNG_GET_SETTING  = ACTION_GNG_BASE + 102;
    public static final int ACTION_GNG_SET_SETTING  = ACTION_GNG_BASE + 103;

    public static final int ACTION_GNG_GET_WEIGHT_INFO  = ACTION_GNG_BASE + 301;
    public static final int ACTION_GNG_SET_WEIGHT       = ACTION_GNG_BASE + 302;
    public static final int ACTION_GNG_SET_CHL_WEIGHT   = ACTION_GNG_BASE + 303;
    public static final int ACTION_GNG_GET_STEP_INFO    = ACTION_GNG_BASE + 304;
    public static final int ACTION_GNG_SET_STEP         = ACTION_GNG_BASE + 305;
    public static final int ACTION_GNG_GET_WIDGET_INFO  = ACTION_GNG_BASE + 306;

    public static final int ACTION_GNG_LOGIN    = ACTION_GNG_BASE + 201;

    public static final int ACTION_GNG_REFRESH_TOKEN    = ACTION_GNG_BASE + 801;

    public static String commandToString(int nCommand) {
        return "";
    }
}
