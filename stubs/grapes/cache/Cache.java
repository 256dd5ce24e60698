/*
 * Stand-in for the grapes utility library (not served by any registry): the in-memory cache that
 * IxnoLiaSDF calls.
 */
package grapes.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One cache a JVM (a class loader), keyed by text.
 */
public class Cache {

	private static final Cache INSTANCE = new Cache();

	private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

	public static Cache getInstance() {
		return INSTANCE;
	}

	/**
	 * One key from its parts, in order; a null part counts as empty.
	 */
	public static String getKey(String... parts) {
		StringBuilder key = new StringBuilder();
		for (String part : parts) {
			key.append(part == null ? "" : part).append('|');
		}
		return key.toString();
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void addData(String key, Object value) {
		data.put(key, value);
	}
}
