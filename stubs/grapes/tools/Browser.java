/*
 * Stand-in for the grapes utility library (not served by any registry): the browser helper that
 * IxnoLiaSDF calls.
 */
package grapes.tools;

import javax.servlet.http.HttpServletRequest;

import grapes.Grapes;

/**
 * Facts about the client of a request.
 */
public class Browser {

	/**
	 * The client's address: the first X-Forwarded-For entry, else the remote address.
	 */
	public static String getIP(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (Grapes.isNotEmpty(forwarded)) {
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
