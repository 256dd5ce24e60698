/*
 * Returns an I18N provider for the main file pattern or, when an app URI is given, for that app's
 * pattern, configured for the locale and cached per pattern.
 */
package ixnolia.config;

import grapes.Grapes;
import grapes.cache.Cache;

import java.util.Locale;

import ixnolia.i18n.I18NProvider;
import ixnolia.i18n.provider.ProperProvider;
import ixnolia.i18n.provider.ProperXMLProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置
 * 
 */
public class I18NConfig {
	private Logger logger = LoggerFactory.getLogger(I18NConfig.class);

	private static String appFile = "app-i18n*.xml";// I18N应用文件
	private static String defaultFile = "i18n*.xml";// I18N文件

	private Cache cache = Cache.getInstance();// 缓存

	/**
	 * 得到I18N提供者
	 */
	public I18NProvider getI18NProvider(String appUri, Locale locale) {
		String namespace = "ixnolia";
		String fileName = defaultFile;
		if (Grapes.isNotEmpty(appUri)) {
			namespace = "app";
			fileName = appUri + appFile;
		}
		// The key ignores the locale, so the provider cached first for a pattern is returned for
		// every later locale.
		String key = Cache.getKey(namespace, "i18n", fileName);
		I18NProvider data = (I18NProvider) cache.getData(key);
		if (data != null) {
			return data;
		}
		try {
			if (Grapes.endsWithIgnoreCase(fileName, ".xml")) {
				data = new ProperXMLProvider();
			} else {
				data = new ProperProvider();
			}
			// If configure throws, the error is logged and the provider is still returned,
			// uncached.
			data.configure(fileName, locale);
			cache.addData(key, data);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return data;
	}
}
