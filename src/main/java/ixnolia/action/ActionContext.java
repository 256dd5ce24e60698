/*
 * Holds request state per thread. A ThreadLocal keeps one ActionContext for each thread, and the
 * context stores the request, response, servlet context, config and derived settings in a
 * string-keyed map. The static accessors all go through getContext, so setContext must run on the
 * thread before they are used, and removeContext should run afterwards. Timezone, locale, charset,
 * authkey, config and parse maps are computed on first read and cached in the map. Download
 * records are kept in the HTTP session instead, so they outlive a single request.
 */
package ixnolia.action;

import grapes.Dates;
import grapes.Grapes;
import grapes.Locales;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import ixnolia.bean.DownloadData;
import ixnolia.config.IxnoLiaConfig;
import ixnolia.config.ParseConfig;
import ixnolia.config.bean.ActionUri;

/**
 * 请求上下文信息，按线程保存
 */
@SuppressWarnings("unchecked")
public class ActionContext implements Serializable {
	private static final long		serialVersionUID	= 1L;

	/**
	 * Package-visible, with one context per thread. A thread that never called setContext gets
	 * null from it.
	 */
	static ThreadLocal<ActionContext>	contextHolder		= new ThreadLocal<ActionContext>();

	/**
	 * The caller's map is stored as given, so entries put through this context appear in that map
	 * and the reverse. The map must not be null for put or get.
	 */
	private Map<String, Object>	contextMap;
	/**
	 * Keys into contextMap used by the accessors below.
	 */
	public static final String		REAL_PATH			= "ixnolia.action.ActionContext.realPath";
	public static final String		RESULT_URI			= "ixnolia.action.ActionContext.resultUri";
	public static final String		REQUEST				= "ixnolia.action.ActionContext.request";
	public static final String		RESPONSE			= "ixnolia.action.ActionContext.response";
	public static final String		SERVLET_CONTEXT		= "ixnolia.action.ActionContext.servletContext";
	public static final String		FIRE_ACCESS			= "ixnolia.action.ActionContext.FireAccess";
	public static final String		IXNOLIA_CONFIG		= "ixnolia.action.ActionContext.IxnoLiaConfig";								// 系统配置项
	public static final String		IXNOLIA_TIMEZONEID	= "ixnolia.action.ActionContext.timezoneid";
	public static final String		IXNOLIA_LOCALE		= "ixnolia.action.ActionContext.locale";
	public static final String		IXNOLIA_CHARSET		= "ixnolia.action.ActionContext.charset";
	public static final String		IXNOLIA_AUTHKEY		= "ixnolia.action.ActionContext.authkey";
	public static final String		PSN_CONFIG			= "ixnolia.action.ActionContext.PublishConfig";
	public static final String		PARSE_TYPE			= "ixnolia.action.ActionContext.parseType";
	public static final String		PARSE_TOOL			= "ixnolia.action.ActionContext.parseTool";
	public static final String		ACTION_CONFIG		= "ixnolia.action.ActionContext.actionConfig";
	public static final String		ACTION_URI			= "ixnolia.action.ActionContext.actionURI";
	public static final String		ACTION_MAP			= "ixnolia.action.ActionContext.actionMap";
	public static final String		UPLOAD_FILES		= "ixnolia.action.ActionContext.uploadFiles";
	public static final String		DOWNLOAD			= "ixnolia.action.ActionContext.download";
	public static final String		BIND_TEMPLATE		= "ixnolia.action.ActionContext.bindTemplate";

	public ActionContext(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}

	public void setContextMap(Map<String, Object> contextMap) {
		this.contextMap = contextMap;
	}

	public Map<String, Object> getContextMap() {
		return this.contextMap;
	}

	public void setRealPath(String realPath) {
		put(REAL_PATH, realPath);
	}

	public String getRealPath() {
		return (String) get(REAL_PATH);
	}

	public void setResultUri(String resultUri) {
		put(RESULT_URI, resultUri);
	}

	public String getResultUri() {
		return (String) get(RESULT_URI);
	}

	/**
	 * getRequest().getSession() creates a session if none exists. The same applies to the other
	 * session methods here.
	 */
	public void setSession(String key, Object value) {
		getRequest().getSession().setAttribute(key, value);

	}

	public Object getSession(String key) {
		return getRequest().getSession().getAttribute(key);
	}

	public void removeSession(String key) {
		getRequest().getSession().removeAttribute(key);
	}

	public static HttpSession getSession() {
		return getRequest().getSession();
	}

	public static void setRequest(HttpServletRequest request) {
		getContext().put(REQUEST, request);
	}

	/**
	 * The charset is applied again on every call. Under the servlet API it has no effect once the
	 * request parameters have been read. An unsupported charset is printed, and the request is
	 * still returned.
	 */
	public static HttpServletRequest getRequest() {
		HttpServletRequest request = (HttpServletRequest) getContext().get(REQUEST);
		try {
			request.setCharacterEncoding(getContext().getCharset());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static void setResponse(HttpServletResponse response) {
		getContext().put(RESPONSE, response);
	}

	public static HttpServletResponse getResponse() {
		HttpServletRequest request = getRequest();
		HttpServletResponse response = (HttpServletResponse) getContext().get(RESPONSE);
		response.setCharacterEncoding(getContext().getCharset());
		response.setHeader(IxnoLiaConfig.POWERED_BY, IxnoLiaConfig.URL);
		if (!(Boolean) getContext().getConfig().get("iecache")) {
			if (request.getProtocol().compareTo("HTTP/1.0") == 0) {
				response.setHeader("Pragma","no-cache");
			} else {
				response.setHeader("Cache-Control","no-store");
			}
			response.setDateHeader("Expires",0);
		}
		return response;
	}

	public static void setServletContext(ServletContext servletContext) {
		getContext().put(SERVLET_CONTEXT, servletContext);
	}

	public static ServletContext getServletContext() {
		return (ServletContext) getContext().get(SERVLET_CONTEXT);
	}

	public void setConfig(Map<String, Object> config) {
		put(IXNOLIA_CONFIG, config);
	}

	/**
	 * The config is loaded through IxnoLiaConfig on first use and cached in the map for later
	 * reads.
	 */
	public Map<String, Object> getConfig() {
		Map<String, Object> objectPool = (Map<String, Object>) get(IXNOLIA_CONFIG);
		if (objectPool == null) {
			IxnoLiaConfig config = new IxnoLiaConfig();
			objectPool = config.getMaps();
			setConfig(objectPool);
		}
		return objectPool;
	}

	public void setTimezoneid(String timezoneid) {
		put(IXNOLIA_TIMEZONEID, timezoneid);
	}

	/**
	 * Lookup order: a value already in the context, then config "timezoneid", then the Dates
	 * default. The result is cached.
	 */
	public String getTimezoneid() {
		String timezoneid = (String) get(IXNOLIA_TIMEZONEID);
		if (timezoneid == null) {
			timezoneid = (String) getConfig().get("timezoneid");
			if (Grapes.isEmpty(timezoneid))
				timezoneid = Dates.getDefaultTimezoneid();
			setTimezoneid(timezoneid);
		}
		return timezoneid;
	}


	public void setLocale(Locale locale) {
		put(IXNOLIA_LOCALE, locale);
	}

	/**
	 * Config "locale" is parsed by Locales.toLocale. If that yields null, the Locales default is
	 * used. The result is cached.
	 */
	public Locale getLocale() {
		Locale locale = (Locale) get(IXNOLIA_LOCALE);
		if (locale == null) {
			locale = Locales.toLocale((String) getConfig().get("locale"));
			if (locale == null) {
				locale = Locales.getDefault();
			}
			setLocale(locale);
		}
		return locale;
	}


	public void setCharset(String charset) {
		put(IXNOLIA_CHARSET, charset);
	}

	/**
	 * Falls back to "UTF-8" when config has no charset.
	 */
	public String getCharset() {
		String charset = (String) get(IXNOLIA_CHARSET);
		if (charset == null) {
			charset = (String) getConfig().get("charset");
			if (Grapes.isEmpty(charset))
				charset = "UTF-8";
			setCharset(charset);
		}
		return charset;
	}

	public void setAuthkey(String authkey) {
		put(IXNOLIA_AUTHKEY, authkey);
	}

	/**
	 * If config has no safe.authkey, null is stored. Because null counts as absent, config is read
	 * again on the next call.
	 */
	public String getAuthkey() {
		String authkey = (String) get(IXNOLIA_AUTHKEY);
		if (authkey == null) {
			authkey = (String) getConfig().get("safe.authkey");
			setAuthkey(authkey);
		}
		return authkey;
	}


	/**
	 * Not cached. It is read from config on every call.
	 */
	public String getSerialno() {
		return (String) getConfig().get("serialno");
	}
	
	public void setParseType(Map<String, Object> parseType) {
		put(PARSE_TYPE, parseType);
	}

	/**
	 * Loads the "type" section of ParseConfig once and caches it. getParseTool does the same for
	 * the "tool" section.
	 */
	public Map<String, Object> getParseType() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) get(PARSE_TYPE);
		if (map == null) {
			ParseConfig parse = new ParseConfig();
			map = parse.getMaps("type");
			setParseType(map);
		}
		return map;
	}

	public void setParseTool(Map<String, Object> parseTool) {
		put(PARSE_TOOL, parseTool);
	}

	public Map<String, Object> getParseTool() {
		@SuppressWarnings("unchecked")
		Map<String, Object> map = (Map<String, Object>) get(PARSE_TOOL);
		if (map == null) {
			ParseConfig parse = new ParseConfig();
			map = parse.getMaps("tool");
			setParseTool(map);
		}
		return map;
	}


	public void setActionConfig(Map<String, String> actionConfig) {
		put(ACTION_CONFIG, actionConfig);
	}

	/**
	 * No lazy default. This stays null until setActionConfig is called.
	 */
	public Map<String, String> getActionConfig() {
		return (Map<String, String>) get(ACTION_CONFIG);
	}

	public void setActionURI(ActionUri actionUri) {
		put(ACTION_URI, actionUri);
	}

	public ActionUri getActionUri() {
		return (ActionUri) get(ACTION_URI);
	}

	public void setActionMap(Map<String, String> actionMap) {
		put(ACTION_MAP, actionMap);
	}

	public Map<String, String> getActionMap() {
		return (Map<String, String>) get(ACTION_MAP);
	}

	public void setUploadFiles(List<Map<String, Object>> uploadFiles) {
		put(UPLOAD_FILES, uploadFiles);
	}

	public List<Map<String, Object>> getUploadFiles() {
		return (List<Map<String, Object>>) get(UPLOAD_FILES);
	}
	/**
	 * Stored in the HTTP session rather than contextMap, so it persists across requests from the
	 * same client.
	 */
	public void setDownload(Map<String, DownloadData> download) {
		setSession(DOWNLOAD, download);
	}

	/**
	 * Creates an empty map in the session on first use. Later calls return that same instance, so
	 * entries Action.file puts into it are visible to other requests in the session.
	 */
	protected Map<String, DownloadData> getDownload() {
		Map<String, DownloadData> downloadMap = (Map<String, DownloadData>) getSession(DOWNLOAD);
		if (downloadMap == null) {
			downloadMap = new HashMap<String, DownloadData>();
			setDownload(downloadMap);
		}
		return downloadMap;
	}
	public void setBindTemplate(String bindTemplate) {
		put(BIND_TEMPLATE, bindTemplate);
	}

	public String getBindTemplate() {
		return (String) get(BIND_TEMPLATE);
	}
	
	public void put(String key, Object value) {
		this.contextMap.put(key, value);
	}

	public Object get(String key) {
		return this.contextMap.get(key);
	}

	public static void setContext(ActionContext context) {
		contextHolder.set(context);
	}

	/**
	 * Returns null on a thread with no bound context, so the static accessors above would then
	 * throw NullPointerException.
	 */
	public static ActionContext getContext() {
		return contextHolder.get();
	}

	/**
	 * Clears the thread's binding so a pooled thread does not carry one request's context into the
	 * next.
	 */
	public static void removeContext() {
		if (null != contextHolder) {
			contextHolder.remove();
		}
	}
}
