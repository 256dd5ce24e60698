/*
 * Stand-in for the grapes utility library (not served by any registry): the JSON helper that
 * IxnoLiaSDF calls, handing on to Jackson.
 */
package grapes.pack;

import java.io.IOException;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON text to objects.
 */
public class JSON {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static Object toObject(String json, Class<?> type) throws IOException {
		return MAPPER.readValue(json, type);
	}
}
