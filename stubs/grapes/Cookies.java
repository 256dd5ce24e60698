/*
 * Stand-in for the grapes utility library (not served by any registry): the cookie helpers that
 * IxnoLiaSDF calls.
 */
package grapes;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes, reads and removes cookies; an encoded value is sealed with the authkey (AES-GCM), so
 * only a read with the same authkey gives it back.
 */
public class Cookies {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void setCookie(HttpServletRequest request, HttpServletResponse response, String name, String value,
			String path, Integer maxAge, String authkey, boolean encode) {
		Cookie cookie = new Cookie(name, encode ? seal(value, authkey) : value);
		cookie.setPath(Grapes.isEmpty(path) ? contextPath(request) : path);
		if (maxAge != null) {
			cookie.setMaxAge(maxAge);
		}
		response.addCookie(cookie);
	}

	/**
	 * The cookie's value, null when absent or, when decoding, not sealed with this authkey.
	 */
	public static String getCookie(HttpServletRequest request, String name, String authkey, boolean decode) {
		Cookie[] cookies = request.getCookies();
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(name)) {
				return decode ? open(cookie.getValue(), authkey) : cookie.getValue();
			}
		}
		return null;
	}

	public static void removeCookie(HttpServletRequest request, HttpServletResponse response, String name) {
		Cookie cookie = new Cookie(name, "");
		cookie.setPath(contextPath(request));
		cookie.setMaxAge(0);
		response.addCookie(cookie);
	}

	private static String contextPath(HttpServletRequest request) {
		return Grapes.isEmpty(request.getContextPath()) ? "/" : request.getContextPath();
	}

	private static String seal(String value, String authkey) {
		try {
			byte[] iv = new byte[12];
			RANDOM.nextBytes(iv);
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, authkey, iv);
			byte[] sealed = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
			return Base64.getUrlEncoder().withoutPadding()
					.encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String open(String value, String authkey) {
		try {
			byte[] bytes = Base64.getUrlDecoder().decode(value);
			Cipher cipher = cipher(Cipher.DECRYPT_MODE, authkey, Arrays.copyOf(bytes, 12));
			return new String(cipher.doFinal(bytes, 12, bytes.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String authkey, byte[] iv) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(String.valueOf(authkey).getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
