/*
 * Contract for a key-based text source: configure it with a property name, an optional path and a
 * locale, then fetch text by key.
 */
package ixnolia.i18n;

import java.util.Locale;
import java.util.Map;

public interface I18NProvider {

	public void configure(String propertyPath, String propertyName, Locale locale);
	
	public void configure(String propertyName, Locale locale);
	
	public String getValue(String key);
	
	public String getValue(String key, Object ... param);
	
	public String getValue(String key, Map<String, Object> param);
	
	public boolean isFlag();

}
