/*
 * Stand-in for the grapes utility library (not served by any registry): only the members that
 * IxnoLiaSDF calls, handing on to commons-lang3 where it does the work.
 */
package grapes;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Common helpers: emptiness, parsing, strings, reflection, resources and URLs.
 */
@SuppressWarnings("deprecation")
public class Grapes {

	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * null, blank text, an empty collection, map or array, and Boolean.FALSE are empty.
	 */
	public static boolean isEmpty(Object value) {
		if (value == null || Boolean.FALSE.equals(value)) {
			return true;
		}
		if (value instanceof CharSequence) {
			return StringUtils.isBlank((CharSequence) value);
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		if (value.getClass().isArray()) {
			return java.lang.reflect.Array.getLength(value) == 0;
		}
		return false;
	}

	public static boolean isNotEmpty(Object value) {
		return !isEmpty(value);
	}

	/**
	 * The default when the value is empty, else the value.
	 */
	public static Object isEmpty(Object value, Object def) {
		return isEmpty(value) ? def : value;
	}

	public static boolean isBoolean(String value, boolean def) {
		if ("true".equalsIgnoreCase(StringUtils.trim(value))) {
			return true;
		}
		if ("false".equalsIgnoreCase(StringUtils.trim(value))) {
			return false;
		}
		return def;
	}

	public static int isInteger(String value, int def) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean getBoolean(Object value) {
		return value instanceof Boolean ? (Boolean) value : isBoolean(String.valueOf(value), false);
	}

	public static boolean contains(String[] array, String value) {
		return ArrayUtils.contains(array, value);
	}

	/**
	 * A classpath resource of the caller's class loader; a leading slash is ignored.
	 */
	public static InputStream getResourceStream(Object caller, String name) {
		return caller.getClass().getClassLoader().getResourceAsStream(StringUtils.removeStart(name, "/"));
	}

	/**
	 * The folder of the classpath root that the caller's class was loaded from, ending with "/".
	 */
	public static String getResourcePath(Object caller) {
		try {
			URL root = caller.getClass().getProtectionDomain().getCodeSource().getLocation();
			return addEnd(Files.format(new File(root.toURI()).getAbsolutePath()), "/");
		} catch (Exception e) {
			throw new IllegalStateException("No classpath root for " + caller.getClass().getName(), e);
		}
	}

	/**
	 * A new instance of the class through its no-argument constructor.
	 */
	public static Object getBean(String className) throws Exception {
		return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
	}

	/**
	 * The methods of the object's class: declaredOnly keeps those of the class itself, otherwise
	 * inherited ones are included (Object's left out); publicOnly keeps the public ones.
	 */
	public static List<Method> getEMethod(Object object, boolean declaredOnly, boolean publicOnly) {
		List<Method> methods = new ArrayList<Method>();
		for (Class<?> cls = object.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
			for (Method method : cls.getDeclaredMethods()) {
				if (!publicOnly || Modifier.isPublic(method.getModifiers())) {
					methods.add(method);
				}
			}
			if (declaredOnly) {
				break;
			}
		}
		return methods;
	}

	public static List<String> getFunMethodName(List<Method> methods) {
		List<String> names = new ArrayList<String>();
		for (Method method : methods) {
			names.add(method.getName());
		}
		return names;
	}

	public static String[] split(String text) {
		return split(text, ",");
	}

	/**
	 * Splits on the literal separator, keeping empty parts.
	 */
	public static String[] split(String text, String separator) {
		return StringUtils.splitByWholeSeparatorPreserveAllTokens(text, separator);
	}

	/**
	 * The trimmed comma-separated parts, or null for empty text.
	 */
	public static List<String> splitList(String text) {
		if (isEmpty(text)) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (String part : split(text)) {
			list.add(part.trim());
		}
		return list;
	}

	public static String unsplit(String[] values) {
		return values == null ? null : StringUtils.join(values, ",");
	}

	public static String addEnd(String text, String end) {
		return StringUtils.appendIfMissing(text, end);
	}

	/**
	 * Drops each separator and capitalizes the part after it: ("user_info", "_") gives "userInfo".
	 */
	public static String unseparator(String text, String separator) {
		String[] parts = split(text, separator);
		StringBuilder builder = new StringBuilder(parts[0]);
		for (String part : Arrays.copyOfRange(parts, 1, parts.length)) {
			builder.append(StringUtils.capitalize(part));
		}
		return builder.toString();
	}

	public static String capitalize(String text) {
		return StringUtils.capitalize(text);
	}

	public static String removeStart(String text, String remove) {
		return StringUtils.removeStart(text, remove);
	}

	public static String removeEnd(String text, String remove) {
		return StringUtils.removeEnd(text, remove);
	}

	public static int lastIndexOf(String text, String search) {
		return StringUtils.lastIndexOf(text, search);
	}

	public static int ordinalIndexOf(String text, String search, int ordinal) {
		return StringUtils.ordinalIndexOf(text, search, ordinal);
	}

	public static boolean startsWithIgnoreCase(String text, String prefix) {
		return StringUtils.startsWithIgnoreCase(text, prefix);
	}

	public static boolean endsWithIgnoreCase(String text, String suffix) {
		return StringUtils.endsWithIgnoreCase(text, suffix);
	}

	/**
	 * The entries whose key starts with the prefix, that prefix replaced.
	 */
	public static Properties properStart(Properties properties, String prefix, String replace) {
		Properties result = new Properties();
		for (String key : properties.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.setProperty(replace + key.substring(prefix.length()), properties.getProperty(key));
			}
		}
		return result;
	}

	/**
	 * True when the URL answers within a few seconds.
	 */
	public static boolean isPing(String url) {
		try {
			HttpURLConnection connection = open(url);
			connection.getResponseCode();
			connection.disconnect();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The body of a GET as UTF-8 text, null on failure.
	 */
	public static String getURLText(String url) {
		return Files.getURLText(url, "UTF-8");
	}

	static HttpURLConnection open(String url) throws java.io.IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(3000);
		connection.setReadTimeout(3000);
		return connection;
	}

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Line breaks to &lt;br&gt;.
	 */
	public static String nrbr(String text) {
		return text == null ? null : text.replaceAll("\r\n|\r|\n", "<br>");
	}

	/**
	 * &lt;br&gt; back to line breaks.
	 */
	public static String brnr(String text) {
		return text == null ? null : text.replaceAll("(?i)<br\\s*/?>", "\r\n");
	}

	/**
	 * HTML-escaped text; with lineBreaks its line breaks become &lt;br&gt; too.
	 */
	public static String text(String text, boolean lineBreaks) {
		String html = StringEscapeUtils.escapeHtml4(text);
		return lineBreaks ? nrbr(html) : html;
	}

	/**
	 * At most length characters from start; the suffix marks a cut, or is always added when
	 * onlyWhenCut is false.
	 */
	public static String substring(String text, int start, int length, String suffix, boolean onlyWhenCut) {
		if (text == null) {
			return null;
		}
		String cut = StringUtils.substring(text, start, start + length);
		boolean isCut = start + length < text.length();
		return (isCut || !onlyWhenCut) ? cut + StringUtils.defaultString(suffix) : cut;
	}

	/**
	 * Random text of lower-case letters and digits.
	 */
	public static String random(int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return builder.toString();
	}
}
