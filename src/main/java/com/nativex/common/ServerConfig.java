package com.nativex.common;

/**
 * Where the SDK's server is. The base URL is a setting the host app hands over before the first
 * request; no address is built in.
 */
public class ServerConfig {
	/**
	 * Static and shared by every request; null until setBaseUrl.
	 */
	private static String baseUrl = null;

	/**
	 * @param url the server's base URL, ending with a slash.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/**
	 * Prefixes the base URL to a path of the server's API. Without a base URL the path stays
	 * relative and a request to it fails.
	 */
	public static String applyConfiguration(String relativePath) {
		if (baseUrl == null) {
			Log.e("ServerConfig: no server URL set for " + relativePath);
			return relativePath;
		}
		// Plain concatenation: base "x/" and path "App/Run" give "x/App/Run"; without the slash
		// they give "xApp/Run".
		return baseUrl + relativePath;
	}
}
