package com.alranix.trunk.http.iterface;

/**
 * Paths here are relative to HOST and are joined with getUrl; CHECK_SWITCH_HOST_URL and
 * CHECK_VERSION_URL are already absolute.
 */
public class ApiUrl {
	public static final String HOST = "https://cloudbox.example";

	public static final String CHECK_SWITCH_HOST_URL = "https://cloudbox.example/auth/getVersion";
	/**
	 * Not final, so it can be reassigned at runtime; the leading dot lets the cookie match
	 * subdomains too.
	 */
	public static String COOKIE_HOST = ".cloudbox.example";
	public static final String GET_VERIFY_URL = "/auth/code";
	public static final String CHECK_PHONE_IS_REGISTERED = "/auth/person/register/check";
	public static final String REGISTER_URL = "/auth/person/register";
	public static final String LOGIN_BY_PWD_URL = "/auth/person/login/password";
	public static final String LOGIN_BY_VERIFY_CODE_URL = "/auth/person/login/phonecode";
	public static final String WX_LOGIN_URL = "/auth/wechat/mobile/login";
	public static final String BIND_GT_URL = "/push/bindappclientid";
	public static final String UNBIND_GT_URL = "/push/unbindappclientid";
	public static final String INITDATA_URL = "/auth/initdata";
	public static final String GET_DIR_LIST_URL = "/api/dir/ls";
	public static final String MAKE_DIR_URL = "/api/dir/mkDir";
	public static final String CHECK_PASSPORT = "/api/checkpassportsync";
	public static final String UPDATE_PERSONAL_AVATAR = "/auth/account/setavatarurl";
	public static final String UPDATE_TEAM_AVATAR = "/auth/company/setIcon";
	public static final String GET_LAST_VISIT = "/auth/getPriorityVisitQuqiId";
	public static final String GET_PREVIOUS_NODE = "/api/doc/last_copy_path";
	public static final String CHECK_VERSION_URL = "https://update.cloudbox.example:7001/api/checkUpdate";
	public static final String UPLOADFILE_CHECK_URL = "/api/doc/checkUploadFile";
	public static final String UPLOADFILE_URL = "/api/doc/upload";
	public static final String GET_VIDEO_PARAMS_URL = "/api/vod/getVodQuality";
	public static final String UPLOAD_ERROR_LOG = "/task/getFrontErrorLog";

	/**
	 * Expects a path with a leading slash: "/api/dir/ls" gives HOST + "/api/dir/ls".
	 */
	public static String getUrl(String url) {
		return serverUrl(ApiUrl.HOST + url);
	}

	/**
	 * The one server-address setting: the system property "server.address" (for example
	 * http://127.0.0.1:8080, the stand-in server) takes the place of the scheme, host and port of
	 * every http(s) server URL: HOST, the update and switch-host URLs and the launch URL; cookieHost
	 * follows it too. Unset, the given address stays.
	 */
	public static String serverUrl(String url) {
		String address = serverAddress();
		if (address == null || url == null || !url.matches("(?s)https?://.*")) {
			return url;
		}
		return address + url.replaceFirst("^https?://[^/]*", "");
	}

	/**
	 * The host of the web view's session cookie: the server-address setting when given, else
	 * COOKIE_HOST.
	 */
	public static String cookieHost() {
		String address = serverAddress();
		return address == null ? COOKIE_HOST : address;
	}

	/** The server-address setting, or null when it is unset or empty. */
	private static String serverAddress() {
		String address = System.getProperty("server.address");
		return address == null || address.isEmpty() ? null : address;
	}
}
