package ixnolia.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class PRWrapper extends HttpServletRequestWrapper{
	private Map<String,Object> parameters;
	public PRWrapper(HttpServletRequest req, Map<String,Object> _parameters) {
		super(req);
		parameters = _parameters;
	}
	@Override
	public Map<String,Object> getParameterMap() {
		return parameters;
	}
	/**
	 * Names come from the supplied map rather than the wrapped request.
	 */
	public Enumeration<?> getParameterNames() {
		Vector<String> l = new Vector<>(parameters.keySet());
		return l.elements();
	}
	@Override
	public String[] getParameterValues(String name) {
		Object to = parameters.get(name);
		if(to == null) return null;

		// Values may be String arrays, Strings or any other object; anything else becomes a single
		// toString() element.
		if(to instanceof String[]) {
			return (String[])to;
		}else if(to instanceof String){
			return new String[] {(String)to};
		}else {
			return new String[] {to.toString()};
		}
	}
	@Override
	public String getParameter(String name) {
		Object to = parameters.get(name);
		if(to == null) return null;

		if(to instanceof String[]) {
			String[] _to = (String[])to;
			// An empty array yields null, the same as a missing name.
			return _to.length > 0 ? ((String[])to)[0] : null;
		}else if(to instanceof String){
			return (String)to;
		}else {
			return to.toString();
		}
	}
}
