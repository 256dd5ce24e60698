/*
 * Serves localized text through a Proper instance that configure creates and stores in the proper
 * field. Until a configure call stores one, every getValue overload returns its key unchanged and
 * isFlag reports false. The varargs lookup passes its arguments on to Proper. The map lookup
 * fetches the plain value and fills {name} placeholders itself.
 */
package ixnolia.i18n.provider;

import grapes.Grapes;
import grapes.Proper;

import java.io.Serializable;
import java.util.Locale;
import java.util.Map;

import ixnolia.i18n.I18NProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProperProvider implements I18NProvider, Serializable {

	/**
	 * Serial Version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Slf4j Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(ProperProvider.class);
	
	/**
	 * Properties.
	 */
	private Proper proper = null;
	
	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#configure(java.lang.String, java.lang.String, java.util.Locale)
	 */
	@Override
	public void configure(final String propertyPath, final String propertyName, final Locale locale) {
		// A failed load is only logged. proper keeps its earlier value, null on a new instance, so
		// lookups keep falling back to the key.
		try {
			proper = new Proper(propertyPath, propertyName, locale);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#configure(java.lang.String, java.util.Locale)
	 */
	@Override
	public void configure(final String propertyName, final Locale locale) {
		// Nothing is caught here, so a failure while building the Proper reaches the caller.
		proper = new Proper(propertyName, locale);
	}

	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#getValue(java.lang.String)
	 */
	@Override
	public String getValue(final String key) {
		if (this.proper !=null) {
			return this.proper.getValue(key);
		} else {
			// Unconfigured fallback: asking for "menu.title" returns "menu.title".
			return key;
		}
	}

	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#getValue(java.lang.String, java.lang.Object[])
	 */
	@Override
	public String getValue(final String key, final Object ... arguments) {
		if (this.proper != null) {
			return this.proper.getValue(key, arguments);
		} else {
			return key;
		}
	}

	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#getValue(java.lang.String, java.util.Map)
	 */
	@Override
	public String getValue(final String key, final Map<String, Object> parameter) {
		if (this.proper != null) {
			String value = this.proper.getValue(key);
			// Substitution runs only when Grapes.isNotEmpty accepts both the value and the map;
			// otherwise the value is returned exactly as looked up.
			if (Grapes.isNotEmpty(value) && Grapes.isNotEmpty(parameter)) {
				// Each entry replaces every occurrence of its placeholder: "Hi {user}, {user}!"
				// with user=Ann gives "Hi Ann, Ann!". Text inserted by one entry can be replaced
				// again by a later entry, depending on the map's iteration order.
				for (String match: parameter.keySet()) {
					// Key and value are taken literally; a null map value becomes the text "null".
					value = value.replace("{" + match + "}", parameter.get(match) + "");
				}
			}
			return value;
		} else {
			return key;
		}
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.i18n.I18NProvider#isFlag()
	 */
	@Override
	public boolean isFlag() {
		// Returns true exactly when a configure call has stored a Proper.
		if (proper != null) {
			return true;
		}
		return false;
	}

}
