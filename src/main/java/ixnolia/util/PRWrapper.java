/*
 * Wraps a servlet request so that all parameter lookups read a supplied map instead of the
 * original request. Map values may be String arrays, single Strings or any other object.
 * getParameter and getParameterValues turn each of these into strings.
 */
package ixnolia.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class PRWrapper extends HttpServletRequestWrapper{
	private Map<String,Object> parameters;
	public PRWrapper(HttpServletRequest req, Map<String,Object> parameters) {
		super(req);
		this.parameters = parameters;
	}
	@Override
	public Map<String,Object> getParameterMap() {
		return parameters;
	}
	public Enumeration<?> getParameterNames() {
		// The key set is copied into a Vector, which provides the old-style Enumeration that the
		// servlet API expects.
		Vector<String> names = new Vector<>(parameters.keySet());
		return names.elements();
	}
	@Override
	public String[] getParameterValues(String name) {
		Object value = parameters.get(name);
		if(value == null) return null;

		if(value instanceof String[]) {
			return (String[])value;
		}else if(value instanceof String){
			return new String[] {(String)value};
		}else {
			// Values that are not strings are wrapped as a single string using toString().
			return new String[] {value.toString()};
		}
	}
	@Override
	public String getParameter(String name) {
		Object value = parameters.get(name);
		if(value == null) return null;

		if(value instanceof String[]) {
			String[] values = (String[])value;
			// An empty array counts as having no value and gives null, as a missing key does.
			return values.length > 0 ? values[0] : null;
		}else if(value instanceof String){
			return (String)value;
		}else {
			return value.toString();
		}
	}
}
