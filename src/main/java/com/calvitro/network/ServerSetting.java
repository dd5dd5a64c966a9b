/*
 * Rewrites backend URLs and chat endpoints from one system property. The property is read again on
 * every call, so a change takes effect on the next request. url replaces scheme, host and port
 * only for hosts listed in HOSTS. chatHost and chatPort swap in HOST and CHAT_PORT. A malformed
 * value makes every method throw.
 */
package com.calvitro.network;

/**
 * The one setting that points the code's backend and chat hosts at another machine: the Java system
 * property {@code calvitro.server} = {@code HOST:HTTP_PORT:CHAT_PORT}. Unset, every address is used
 * as the code writes it.
 */
public final class ServerSetting {

	public static final String PROPERTY = "calvitro.server";

	private static final String[] HOSTS = { "server.example", "api4.example", "api4.service.example",
			"api.app.example", "api.chatapp.example", "avatar.chatapp.example", "club.chatapp.example" };

	private ServerSetting() {
	}

	/**
	 * Returns null when the property is unset or blank. Otherwise the value must have exactly
	 * three colon-separated parts, so "h:80" throws IllegalArgumentException. The parts are not
	 * checked as numbers here.
	 */
	private static String[] setting() {
		String value = System.getProperty(PROPERTY);
		if (value == null || value.trim().length() == 0) {
			return null;
		}
		String[] parts = value.trim().split(":");
		if (parts.length != 3) {
			throw new IllegalArgumentException(PROPERTY + " must be HOST:HTTP_PORT:CHAT_PORT, not " + value);
		}
		return parts;
	}

	/** The URL with one of the code's API or image hosts replaced by HOST:HTTP_PORT, when set. */
	public static String url(String url) {
		String[] s = setting();
		if (s == null || url == null) {
			return url;
		}
		// A string with no "://" has no host to match and is returned unchanged.
		int schemeEnd = url.indexOf("://");
		if (schemeEnd < 0) {
			return url;
		}
		int pathStart = schemeEnd + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		String host = url.substring(schemeEnd + 3, pathStart);
		// Any port is stripped before the case-insensitive comparison with HOSTS.
		int colon = host.indexOf(':');
		if (colon >= 0) {
			host = host.substring(0, colon);
		}
		for (String h : HOSTS) {
			if (h.equalsIgnoreCase(host)) {
				return "http://" + s[0] + ":" + s[1] + url.substring(pathStart);
			}
		}
		return url;
	}

	/** The chat host to connect to: HOST when set, else the given one. */
	public static String chatHost(String host) {
		String[] s = setting();
		return s == null ? host : s[0];
	}

	/** The chat port to connect to: CHAT_PORT when set, else the given one. */
	public static int chatPort(int port) {
		String[] s = setting();
		// A non-numeric CHAT_PORT makes Integer.parseInt throw NumberFormatException.
		return s == null ? port : Integer.parseInt(s[2]);
	}
}
