/*
 * Loads action settings and action mappings from XML resources on the classpath and keeps them in
 * the shared Cache. It also splits request paths into an ActionUri of app, space, action and
 * method. getProps supplies the settings that the other methods fall back on when no config map is
 * passed in. getAnalyze strips the configured extension through getUriPrefix, then splits the
 * remaining path on the configured separator. getActionMap builds a lookup of space types and
 * result names per file and space, and merges in the global results of the main file.
 */
package ixnolia.config;

import grapes.Files;
import grapes.Grapes;
import grapes.cache.Cache;
import grapes.pack.xml.XMLConvert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import ixnolia.config.bean.ActionUri;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置
 * 
 */
public class ActionConfig {
	private Logger logger = LoggerFactory.getLogger(ActionConfig.class);

	// 应用前缀
	public final static String APP_PREFIX = "/apps/";
	// 应用ACTION配置文件
	public final static String APP_CONFIG_FILE = "app-action.xml";
	// ACTION配置文件
	public final static String CONFIG_FILE = "ixnolia-action.xml";
	// ACTION RESULT SEPARATOR
	public final static String ACTION_RESULT_SEPARATOR = ".";

	// DEVMODE AXML
	public final static String ACTION_DEVMODE = "ixnolia.devMode";
	// ANTIATTACK AXML
	public final static String ACTION_ANTIATTACK = "ixnolia.antiAttack";
	// FORM tips和hash AXML
	public final static String ACTION_FORMHASH = "ixnolia.formHash";
	public final static String ACTION_FORMHASH_NAME = "formHash";
	public final static String ACTION_FORMHASH_INVALIDURI = "ixnolia.formHash.ignoredURI";
	// ACTION扩展名
	public final static String ACTION_EXTENSION = "ixnolia.action.extension";
	// ACTION分隔符
	public final static String ACTION_SEPARATOR = "ixnolia.action.separator";
	// 模板URI
	public final static String ACTION_RESULT_URI = "ixnolia.result.uri";
	// TEMPLATE是否自动判断
	public final static String ACTION_TEMPLATE_AUTO = "ixnolia.template.auto";
	// 默认模板
	public final static String ACTION_TEMPLATE_DEFAULT = "ixnolia.template.default";
	// ACTION RESERVED MEDHOD
	public final static String ACTION_RESERVED_METHOD = "service,create,destroy";
	// ACTION DEFAULT SERVICE
	public final static String ACTION_DEFAULT_SERVICE = "service";
	// ACTION DEFAULT MEDHOD
	public final static String ACTION_DEFAULT_METHOD = "execute";
	// ACTION RESULT REDIRECT
	public final static String ACTION_REDIRECT = "redirect:";
	// PLAIN RESULT
	public final static String ACTION_RESULT_NONE = "none";
	// PLAIN RESULT
	public final static String ACTION_RESULT_ERROR = "error";
	// PLAIN RESULT
	public final static String ACTION_RESULT_SUCCESS = "success";
	// HTML RESULT
	public final static String ACTION_RESULT_HTML = "html";

	/**
	 * Shared cache; the props and action maps built here are stored in it, and later calls return
	 * the stored map instead of parsing again.
	 */
	private Cache cache = Cache.getInstance();// 缓存

	/**
	 * 得到配置
	 */
	public String getProps(String name) {
		return getProps(name, "");
	}

	/**
	 * 得到配置
	 */
	public String getProps(String name, String defValue) {
		// defValue is used only when the key is absent or maps to null; an empty value read from
		// the file is returned as is.
		Object value = getProps().get(name);
		return value != null ? value.toString() : defValue;
	}

	/**
	 * 得到配置
	 */
	public Map<String, String> getProps() {
		String key = Cache.getKey("ixnolia", "action", "props");
		Map<String, String> data = (Map<String, String>) cache.getData(key);
		if (data != null) {
			return data;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A missing or unreadable file is only logged, which leaves the map empty so that the
			// full default set below applies.
			XMLConvert xmlConvert = new XMLConvert(
					Grapes.getResourceStream(this, CONFIG_FILE));
			List<?> list = xmlConvert.getXmlOperate().selectNodes(
					"/ixnolia/props[@name='action']/prop");
			for (Iterator<?> it = list.iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				// Each prop element maps its name attribute to its text; when a name is repeated,
				// the last one wins.
				map.put(element.attributeValue("name"), element.getText());
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		if (Grapes.isEmpty(map)) {
			map.put(ACTION_DEVMODE, "true");
			map.put(ACTION_ANTIATTACK, "false");
			map.put(ACTION_FORMHASH, "false");
			map.put(ACTION_EXTENSION, "gen");
			map.put(ACTION_SEPARATOR, "!");
			map.put(ACTION_RESULT_URI, "/WEB-INF/template/");
			map.put(ACTION_TEMPLATE_AUTO, "true");
			map.put(ACTION_TEMPLATE_DEFAULT, "${space}/${action}_${result}.jsp");
		} else {
			// Known keys that are present but empty fall back, one by one, to the same defaults
			// used when the file yields nothing.
			if (Grapes.isEmpty(map.get(ACTION_DEVMODE))) {
				map.put(ACTION_DEVMODE, "true");
			}
			if (Grapes.isEmpty(map.get(ACTION_ANTIATTACK))) {
				map.put(ACTION_ANTIATTACK, "false");
			}
			if (Grapes.isEmpty(map.get(ACTION_FORMHASH))) {
				map.put(ACTION_FORMHASH, "false");
			}
			if (Grapes.isEmpty(map.get(ACTION_EXTENSION))) {
				map.put(ACTION_EXTENSION, "gen");
			}
			if (Grapes.isEmpty(map.get(ACTION_SEPARATOR))) {
				map.put(ACTION_SEPARATOR, "!");
			}
			if (Grapes.isEmpty(map.get(ACTION_RESULT_URI))) {
				map.put(ACTION_RESULT_URI, "/WEB-INF/template/");
			}
			if (Grapes.isEmpty(map.get(ACTION_TEMPLATE_AUTO))) {
				map.put(ACTION_TEMPLATE_AUTO, "true");
			}
			if (Grapes.isEmpty(map.get(ACTION_TEMPLATE_DEFAULT))) {
				map.put(ACTION_TEMPLATE_DEFAULT,
						"${space}/${action}_${result}.jsp");
			}
		}
		// 固定扩展名并关闭模板自动判断
		map.put(ACTION_EXTENSION, "gen");
		// These are put after the file values and defaults, so the extension is always gen and
		// template auto-selection is always off.
		map.put(ACTION_TEMPLATE_AUTO, "false");
		cache.addData(key, map);
		return map;
	}

	/**
	 * 得到ACTIONURI信息
	 */
	public ActionUri getAnalyze(HttpServletRequest request,
			Map<String, String> actionConfig) {
		return getAnalyze(getUri(request), actionConfig);
	}

	/**
	 * 得到ACTIONURI信息
	 */
	public ActionUri getAnalyze(HttpServletRequest request) {
		return getAnalyze(request, null);
	}

	/**
	 * 得到ACTIONURI信息
	 */
	public ActionUri getAnalyze(String uri, Map<String, String> actionConfig) {
		uri = Files.format(uri);
		String uriPrefix = getUriPrefix(uri);
		// A path that doesn't end in a configured extension has no prefix and yields null.
		if (Grapes.isEmpty(uriPrefix)) {
			return null;// 非法URI
		}
		if (Grapes.isEmpty(actionConfig)) {
			actionConfig = getProps();
		}
		ActionUri actionUri = new ActionUri();
		actionUri.setUri(uri);
		String name = uriPrefix;
		// The text after the last slash is the action part: prefix /user!list gives user!list.
		// With no slash, or with a trailing slash, name stays the whole prefix.
		int last = Grapes.lastIndexOf(uriPrefix, "/");
		if (last + 1 < uriPrefix.length()) {
			name = uriPrefix.substring(last + 1);
		}
		// 去掉开始斜杠
		String action = Grapes.removeStart(name, "/");
		String method = ACTION_DEFAULT_METHOD;
		// Split on the configured separator (default !): user!list gives action user and method
		// list. Without the separator the action is the whole segment and the method stays
		// execute, and an empty part keeps its default.
		String[] list = Grapes.split(name, actionConfig.get(ACTION_SEPARATOR));
		if (list.length > 1) {
			if (Grapes.isNotEmpty(list[0])) {
				action = list[0].trim();
			}
			if (Grapes.isNotEmpty(list[1])) {
				method = list[1].trim();
			}
		}
		actionUri.setActionName(action);
		actionUri.setMethodName(method);
		// The space is whatever precedes the segment, so /user!list gives /.
		String space = Grapes.removeEnd(uriPrefix, name);
		if (Grapes.isNotEmpty(space)) {
			// Under the apps prefix, sp is taken as the third slash. For /apps/shop/admin/ this
			// gives app URI /apps/shop/, alias shop and space /admin/. Any other path keeps the
			// whole remainder as its space.
			int sp = Grapes.ordinalIndexOf(space, "/", 3);
			if (Grapes.startsWithIgnoreCase(space, APP_PREFIX) && sp > 0
					&& sp + 1 <= space.length()) {
				actionUri.setAppUri(space.substring(0, sp + 1));
				actionUri.setAppAlias(space.substring(APP_PREFIX.length(), sp));
				actionUri.setSpaceName(space.substring(sp));
			} else {
				actionUri.setSpaceName(space);
			}
		} else {
			// An empty space means the prefix had no slash before the segment, and it is treated
			// as the root space.
			actionUri.setSpaceName("/");
		}
		return Grapes.isNotEmpty(actionUri) ? actionUri : null;
	}

	/**
	 * 获取
	 */
	protected String getUriPrefix(String uri, Map<String, String> actionConfig) {
		if (Grapes.isEmpty(uri)) {
			return null;
		}
		if (Grapes.isEmpty(actionConfig)) {
			actionConfig = getProps();
		}
		// Returns the path without the first configured extension that matches, dot included, so
		// /a/b.gen becomes /a/b. It returns null for empty input or when nothing matches.
		String[] extensions = Grapes.split(actionConfig.get(ACTION_EXTENSION));
		for (String extension : extensions) {
			if (uri.endsWith("." + extension)) {
				return uri.substring(0, uri.length() - (extension.length() + 1));
			}
		}
		return null;
	}

	/**
	 * 获取
	 */
	protected String getUriPrefix(String uri) {
		return getUriPrefix(uri, null);
	}

	/**
	 * 获得URI
	 */
	protected String getUri(HttpServletRequest request) {
		// During a RequestDispatcher include, the container sets this attribute to the included
		// servlet path, so the included target is the one analyzed.
		String uri = (String) request
				.getAttribute("javax.servlet.include.servlet_path");
		if (Grapes.isNotEmpty(uri)) {
			return uri;
		}
		uri = request.getServletPath();
		if (Grapes.isNotEmpty(uri)) {
			return uri;
		}
		// Last fallback is the request URI minus the context path: /ctx/user.gen in context /ctx
		// gives /user.gen.
		return request.getRequestURI().substring(
				request.getContextPath().length());
	}

	/**
	 * 得到ACTION类型
	 */
	public Map<String, String> getActionMap() {
		return getActionMap(null, null, null);
	}

	/**
	 * 得到ACTION类型
	 */
	public Map<String, String> getActionMap(String appUri) {
		return getActionMap(appUri, null, null);
	}

	/**
	 * 得到ACTION类型
	 */
	public Map<String, String> getActionMap(String appUri, String spaceName) {
		return getActionMap(appUri, spaceName, null);
	}

	/**
	 * 得到ACTION类型
	 */
	public Map<String, String> getActionMap(String appUri, String spaceName,
			Map<String, String> actionConfig) {
		// With an app URI, the app's own file under that URI is read instead of the main file,
		// under a separate cache namespace.
		String namespace = "ixnolia";
		String fileName = CONFIG_FILE;
		if (Grapes.isNotEmpty(appUri)) {
			namespace = "app";
			fileName = appUri + APP_CONFIG_FILE;
		}
		if (Grapes.isEmpty(actionConfig)) {
			actionConfig = getProps();
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("/ixnolia/actions/action");
		// A space name filters the XPath to that space's actions and is part of the cache key, so
		// each filter caches its own map.
		if (Grapes.isNotEmpty(spaceName)) {
			buffer.append("[@space='").append(spaceName).append("']");
		}
		String key = Cache.getKey(namespace, "actions", fileName, spaceName);
		Map<String, String> data = (Map<String, String>) cache.getData(key);
		if (data != null) {
			return data;
		}
		Map<String, String> map = new HashMap<String, String>();
		try {
			XMLConvert xmlConvert = new XMLConvert(
					Grapes.getResourceStream(this, fileName));
			List<?> list = xmlConvert.getXmlOperate().selectNodes(
					buffer.toString());
			for (Iterator<?> it = list.iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				String space = element.attributeValue("space");
				String type = element.attributeValue("type");
				// Maps each space to its type and each child result to space.resultName, e.g.
				// admin.success.
				if (space != null && type != null) {
					map.put(space, type.trim());
				}
				List<?> resultList = element.elements();
				if (resultList.size() > 0) {
					for (Iterator<?> it1 = resultList.iterator(); it1.hasNext();) {
						Element result = (Element) it1.next();
						String resultName = result.attributeValue("name");
						String resultType = result.getText();
						if (resultName != null && resultType != null) {
							map.put(space + "." + resultName,
									resultType.trim());
						}
					}
				}
			}
			// Global results from the main file are added only when the actions gave at least one
			// entry; because they are put last, they replace any key with the same name.
			if (Grapes.isNotEmpty(map)) {
				// 全局RESULT始终取自主配置文件
				XMLConvert configConvert = new XMLConvert(
						Grapes.getResourceStream(this, CONFIG_FILE));
				List<?> results = configConvert.getXmlOperate()
						.selectNodes("/ixnolia/results/result");
				for (Iterator<?> it = results.iterator(); it.hasNext();) {
					Element element = (Element) it.next();
					String name = element.attributeValue("name");
					String type = element.getText();
					if (name != null && type != null) {
						map.put(name, type.trim());
					}
				}
				// Only non-empty maps are cached. An empty result or any exception returns null,
				// and the next call reads the files again.
				cache.addData(key, map);
				return map;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return null;
	}
}
