/*
 * Base class for request handlers. service calls create to read paging and redirect settings from
 * the request, then runs either execute or a public no-argument method named by actionMethod, then
 * always calls destroy. destroy copies errors, messages, the redirect URL and a config map into
 * request attributes for the view. Every request, response, session and config lookup goes through
 * the per-thread ActionContext, so a context must be bound to the current thread before service
 * runs. Subclasses also get a file download into the configured folder, which records progress in
 * a session map, and mail sending that is controlled by a config flag.
 */
package ixnolia.action;

import grapes.Cookies;
import grapes.Dates;
import grapes.Files;
import grapes.Grapes;
import grapes.cache.Cache;
import grapes.page.Pager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ixnolia.bean.DownloadData;
import ixnolia.config.I18NConfig;
import ixnolia.config.IxnoLiaConfig;
import ixnolia.config.bean.ActionUri;
import ixnolia.i18n.I18NProvider;
import ixnolia.service.MailService;
import ixnolia.service.impl.MailServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 动作处理类
 */
public class Action {
	/**
	 * getClass() is evaluated per instance, so the logger is named after the concrete subclass
	 * rather than Action.
	 */
	protected Logger							logger			= LoggerFactory.getLogger(getClass().getName());
	/**
	 * Result codes returned by handlers. If create returns NONE or ERROR, in any letter case,
	 * service stops before any handler method runs.
	 */
	public static final String				NONE			= "none";
	public static final String				ERROR			= "error";														// 错误信息
	public static final String				SUCCESS			= "success";													// 成功
	public static final String				HTML			= "html";														// HTML
	public static final String				LIST			= "list";														// 操作结果返回
	public static final String				INPUT			= "input";														// 输入数据检查返回
	public static final String				VIEW			= "view";														// 页面显示返回
	/**
	 * Request attribute names that destroy writes. The redirect name is also the request parameter
	 * that create reads.
	 */
	public static final String				ACTION_ERRORS_NAME		= "actionErrors";
	public static final String				ACTION_MESSAGES_NAME	= "actionMessages";
	public static final String				ACTION_REDIRECTURL_NAME	= "redirectUrl";
	public static final String				OPERATE_STATUS_NAME		= "status";
	public static final String				OPERATE_MESSAGE_NAME	= "message";
	public static final String				OPERATE_STORE_NAME		= "store";
	public static final String				FORMHASH	= "formHash";

	protected Cache							cache			= Cache.getInstance();																					// 缓存
	/**
	 * Configured on every request by create from the pageName, pageSize and page parameters.
	 */
	protected Pager						pager			= new Pager();																							// 分页
	/**
	 * Both lists stay null until create runs, so addActionError and addActionMessage need create
	 * to have run first.
	 */
	protected List<String>				actionErrors;																													// 错误信息
	protected List<String>				actionMessages;																												// 操作结果信息
	/**
	 * If a subclass has not set this before create, create fills it from the redirectUrl request
	 * parameter. destroy then publishes it.
	 */
	protected String						redirectUrl		= null;																										// 重定向URL
	private MailService						mailService		= new MailServiceImpl();																			// 邮件发送

	/**
	 * 处理访问，提供调用逻辑，具体的执行逻辑由子类来实现
	 * 
	 * @return
	 */
	public final String service(String actionMethod) {
		// create runs before the try block, so destroy is reached only after create has returned.
		String result = create();
		try {
			// The early return sits inside the try, so the finally block still runs destroy for
			// NONE or ERROR.
			if (Action.NONE.equalsIgnoreCase(result) || Action.ERROR.equalsIgnoreCase(result)) {
				return result;
			}
			// The result is cleared so that any failed handler call leaves null as the return
			// value.
			result = null;// 调用失败时返回 null
			if (Grapes.isEmpty(actionMethod))
				result = execute();
			else {
				try {
					// getMethod finds only public methods with no parameters, inherited ones
					// included. For example, actionMethod "list" invokes this.list(). A missing
					// method, an exception thrown inside it, or a return value that is not a
					// String is printed, and the result stays null.
					result = (String) this.getClass().getMethod(actionMethod).invoke(this);
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (ActionException e) {
			e.printStackTrace();
		} finally {
			// Runs whether the handler succeeded or not, so the view always receives the errors,
			// messages and config.
			destroy();
		}
		return result;
	}

	/**
	 * 初始化数据
	 * 
	 * @return
	 */
	protected String create() {
		// The lists are created only when absent, so entries a subclass added before create are
		// kept.
		if (actionErrors == null)
			actionErrors = new ArrayList<String>();
		if (actionMessages == null)
			actionMessages = new ArrayList<String>();
		if (redirectUrl == null)// 初始化从请求参数获取
			redirectUrl = getParameter(Action.ACTION_REDIRECTURL_NAME);
		// The pageName parameter is used when present. Otherwise the current action's URI is used.
		pager.setPageName((String) Grapes.isEmpty(getParameter("pageName"), getActionUri().getUri()));
		// 20 and 0 are the fallback values given to Grapes.isInteger when the parameter is absent
		// or not an integer.
		pager.setPageSize(Grapes.isInteger(getParameter("pageSize"), 20));
		pager.setPageNumber(Grapes.isInteger(getParameter("page"), 0));						// 当前页面，只能为整数
		// A subclass that overrides create can return NONE or ERROR here to skip the handler.
		return Action.SUCCESS;
	}

	/**
	 * 执行完成后的动作
	 */
	protected void destroy() {
		setAttribute(Action.ACTION_ERRORS_NAME, actionErrors);
		setAttribute(Action.ACTION_MESSAGES_NAME, actionMessages);
		setAttribute(Action.ACTION_REDIRECTURL_NAME, redirectUrl);

		// The map is built again on every request. It merges fixed framework values with site
		// settings from config and per-request context values, and is exposed to the view as the
		// "config" attribute.
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("name", IxnoLiaConfig.NAME);
		config.put("version", IxnoLiaConfig.VERSION);
		config.put("release", IxnoLiaConfig.RELEASE);
		config.put("company", getConfig().get("company"));
		config.put("url", getConfig().get("url"));
		config.put("email", getConfig().get("email"));
		config.put("check", getConfig().get("check"));

		config.put("contextPath", getContextPath());
		// When no host is configured, the context path is used instead. For example, context
		// "/shop" gives host "/shop/".
		config.put("host", Grapes.isNotEmpty(getHost()) ? getHost() : config.get("contextPath"));
		config.put("hostTitle", getHostTitle());
		config.put("hostUrl", getHostUrl());
		// Without static.url, the value is the context path followed by static.uri. For example,
		// "/shop/" and "static/" give "/shop/static/".
		config.put("staticUrl", Grapes.isNotEmpty(getStaticUrl()) ? getStaticUrl() : config.get("contextPath") + getStaticUri());

		config.put("timezoneid", getTimezoneid());
		config.put("locale", getLocale());
		config.put("charset", getCharset());
		config.put("serialno", getSerialno());
		config.put("devMode", isDevMode());

		setAttribute("config", config);
	}

	/**
	 * Default handler for when no actionMethod is given. It writes a fixed greeting to the
	 * response and returns NONE. A write failure is rethrown as an IllegalArgumentException.
	 */
	public String execute() {
		HttpServletResponse response=getResponse();
		try {
			response.getWriter().write("Hello JSPGener!");
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return Action.NONE;
	}

	protected List<String> getActionErrors() {
		return actionErrors;
	}

	/**
	 * 获取请求的错误信息
	 * 
	 * @param prefix 字符串的前部
	 * @return
	 */
	public String getActionErrors(String prefix) {
		// Returns the prefix alone when there are no errors. Otherwise it joins the prefix to the
		// list's toString, for example "Save: [name required]".
		return Grapes.isEmpty(getActionErrors()) ? prefix : prefix + ": " + getActionErrors();
	}

	protected void addActionError(String value) {
		actionErrors.add(value);
	}

	protected List<String> getActionMessages() {
		return actionMessages;
	}

	protected void addActionMessage(String value) {
		actionMessages.add(value);
	}

	/**
	 * An I18NConfig is created on every call, and the provider is chosen by the context locale.
	 * When no provider is found, the key itself is returned.
	 */
	protected String getMessageValue(String key) {
		ActionContext ctx = ActionContext.getContext();
		I18NProvider i18n = new I18NConfig().getI18NProvider(null, ctx.getLocale());
		if (i18n != null)
			return i18n.getValue(key);
		return key;
	}

	/**
	 * Same lookup as above, but the provider substitutes the positional args into the message.
	 */
	protected String getMessageValue(String key, Object... args) {
		ActionContext ctx = ActionContext.getContext();
		I18NProvider i18n = new I18NConfig().getI18NProvider(null, ctx.getLocale());
		if (i18n != null)
			return i18n.getValue(key, args);
		return key;
	}

	/**
	 * Same lookup as above, but the provider substitutes values from the map, looked up by name.
	 */
	protected String getMessageValue(String key, Map<String, Object> map) {
		ActionContext ctx = ActionContext.getContext();
		I18NProvider i18n = new I18NConfig().getI18NProvider(null, ctx.getLocale());
		if (i18n != null)
			return i18n.getValue(key, map);
		return key;
	}

	protected HttpServletRequest getRequest() {
		return ActionContext.getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ActionContext.getResponse();
	}

	protected ServletContext getServletContext() {
		return ActionContext.getServletContext();
	}
	/**
	 * Each call goes through ActionContext.getRequest, which also sets the request's character
	 * encoding again.
	 */
	protected Object getAttribute(String name) {
		return ActionContext.getRequest().getAttribute(name);
	}

	protected void setAttribute(String name, Object value) {
		ActionContext.getRequest().setAttribute(name, value);
	}

	protected String getParameter(String name) {
		return ActionContext.getRequest().getParameter(name);
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> getParameterMap() {
		return ActionContext.getRequest().getParameterMap();
	}

	/**
	 * With join true, each name maps to Grapes.unsplit of all its values. With join false, each
	 * name maps only to the first value, as returned by getParameter. A null parameter map gives
	 * an empty result.
	 */
	protected Map<String, String> getParameterMap(boolean join) {
		Map<String, Object> map = getParameterMap();
		Map<String, String> params = new HashMap<String, String>();
		if (map != null) {
			if (join) {
				for (String key : map.keySet())
					params.put(key, Grapes.unsplit(getParameterValues(key)));
			} else {
				for (String key : map.keySet())
					params.put(key, getParameter(key));
			}
		}
		return params;
	}

	protected String[] getParameterValues(String name) {
		return ActionContext.getRequest().getParameterValues(name);
	}

	/**
	 * The session is created on demand, because the context calls getSession() with no argument.
	 */
	protected Object getSession(String key) {
		return ActionContext.getContext().getSession(key);
	}

	protected void setSession(String key, Object value) {
		ActionContext.getContext().setSession(key, value);
	}

	/**
	 * Setting a session attribute to null removes it under the servlet API.
	 */
	protected void removeSession(String key) {
		setSession(key, null);
	}

	/**
	 * Invalidates the whole session, which also drops the download map kept there.
	 */
	protected void clearSession() {
		getRequest().getSession().invalidate();
	}

	/**
	 * The context's authkey is always passed along to Cookies. The decode argument defaults to
	 * false in the one-argument overload.
	 */
	protected String getCookie(String key, boolean decode) {
		return Cookies.getCookie(getRequest(), key, getAuthkey(), decode);
	}

	protected String getCookie(String key) {
		return getCookie(key, false);
	}

	protected void setCookie(String name, String value, boolean encode) {
		setCookie(name, value, null, null, encode);
	}

	protected void setCookie(String name, String value) {
		setCookie(name, value, null, null, false);
	}

	protected void setCookie(String name, String value, Integer maxAge, boolean encode) {
		setCookie(name, value, null, maxAge, encode);
	}

	protected void setCookie(String name, String value, Integer maxAge) {
		setCookie(name, value, null, maxAge, false);
	}

	/**
	 * Every setCookie overload ends here. Path and maxAge are passed as null when not given, and
	 * encode defaults to false.
	 */
	protected void setCookie(String name, String value, String path, Integer maxAge, boolean encode) {
		Cookies.setCookie(getRequest(), getResponse(), name, value, path, maxAge, getAuthkey(), encode);
	}

	protected void setCookie(String name, String value, String path, Integer maxAge) {
		setCookie(name, value, path, maxAge, false);
	}

	protected void removeCookie(String key) {
		Cookies.removeCookie(getRequest(), getResponse(), key);
	}
	protected void setBindTemplate(String bindTemplate) {
		ActionContext.getContext().setBindTemplate(bindTemplate);
	}


	/**
	 * 获取配置文件中的主机标题
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getHostTitle() {
		// Each of these getters reads one key from the config map and casts it, with no default
		// value. host.url is cast to a list.
		return (String) getConfig().get("host.title");
	}

	/**
	 * 获取配置文件中的域名
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getHost() {
		return (String) getConfig().get("host");
	}

	/**
	 * 获取配置文件中的URL地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<String> getHostUrl() {
		return (List<String>) getConfig().get("host.url");
	}

	/**
	 * 获取配置文件中的URI地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getHostUri() {
		return (String) getConfig().get("host.uri");
	}

	/**
	 * 获取配置文件中的静态资源的URL地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getStaticUrl() {
		return (String) getConfig().get("static.url");
	}

	/**
	 * 获取配置文件中的静态资源的URI地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getStaticUri() {
		return (String) getConfig().get("static.uri");
	}

	/**
	 * 获取配置文件中的上传URL地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getUploadUrl() {
		return (String) getConfig().get("upload.url");
	}

	/**
	 * 获取配置文件中的下载URI地址
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected String getDownloadUri() {
		return (String) getConfig().get("download.uri");
	}

	/**
	 * An empty context path, the root application, gives "/". Any other path passes through
	 * Grapes.addEnd with "/", so "/shop" yields "/shop/".
	 */
	protected String getContextPath() {
		String uri = ActionContext.getRequest().getContextPath();
		if (Grapes.isEmpty(uri))
			return "/";
		return Grapes.addEnd(uri, "/");
	}

	/**
	 * 得到系统路径
	 * 
	 * @return
	 */
	protected String getRealPath() {
		// Returns the root path stored in the context. The overload below resolves a given path
		// through the ServletContext.
		return ActionContext.getContext().getRealPath();
	}

	/**
	 * 得到本地系统按路径
	 * 
	 * @param path
	 * @return
	 */
	protected String getRealPath(String path) {
		return ActionContext.getServletContext().getRealPath(path);
	}

	/**
	 * 得到ActionUri信息
	 * 
	 * @return
	 */
	protected ActionUri getActionUri() {
		return ActionContext.getContext().getActionUri();
	}

	/**
	 * 获取配置文件信息
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> getConfig() {
		return ActionContext.getContext().getConfig();
	}

	protected String getTimezoneid() {
		return ActionContext.getContext().getTimezoneid();
	}

	/**
	 * 获取本地化语言
	 * 
	 * @return
	 */
	public Locale getLocale() {
		return ActionContext.getContext().getLocale();
	}

	protected String getCharset() {
		return ActionContext.getContext().getCharset();
	}	

	/**
	 * 获取配置文件中的序列号
	 * 
	 * @return
	 */
	protected String getSerialno() {
		return ActionContext.getContext().getSerialno();
	}	

	/**
	 * 获取系统安全码
	 * 
	 * @return
	 */
	protected String getAuthkey() {
		return ActionContext.getContext().getAuthkey();
	}

	/**
	 * 获取配置参数
	 * 
	 * @return
	 */
	protected Map<String, String> getActionConfig() {
		return ActionContext.getContext().getActionConfig();
	}

	/**
	 * 是否开发模式
	 * 
	 * @return
	 */
	protected boolean isDevMode() {
		// Reads ixnolia.devMode from the action config, with true passed to Grapes.isBoolean as
		// the fallback.
		return Grapes.isBoolean(getActionConfig().get("ixnolia.devMode"), true);
	}

	protected boolean isUpload() {
		return Grapes.isNotEmpty(getUploadFiles());
	}

	protected List<Map<String, Object>> getUploadFiles() {
		return ActionContext.getContext().getUploadFiles();
	}

	protected boolean isDownload() {
		// The download@status value is unboxed directly, so the config must contain it as a
		// Boolean.
		return (Boolean) getConfig().get("download@status");
	}

	protected Map<String, DownloadData> getDownload() {
		return ActionContext.getContext().getDownload();
	}

	/**
	 * 文件下载
	 * 
	 * @param url
	 * @param name
	 * @param key 下载记录的键
	 */
	public String file(URL url, String name,String key) {
		// The record is stored under the key before any check runs. This lets another request that
		// polls the session map see the status and message even when the download ends early. The
		// method always returns NONE and reports its outcome only through the record.
		Map<String, DownloadData> downloadMap = getDownload();
		DownloadData download = new DownloadData();
		downloadMap.put(key, download);
		download.setStatus(true);
		download.setUrl(url.toString());
		download.setFileName(name);
		download.setStartTime(Dates.getTimeMillis());
		// Downloading is switched off in config. The record is marked failed with a localized
		// message.
		if (!isDownload()) {
			download.setStatus(false);
			download.setMessages(getMessageValue("global.download_is_error"));
			logger.debug("Download status is false,please check the config file[ixnolia-config.xml].");
			return Action.NONE;
		}

		// Target folder: the application root path plus the configured download URI.
		String realPath = getRealPath() +"/"+ getDownloadUri();
		OutputStream out=null;
		InputStream in=null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("User-Agent", "Firefox: 3.6.13 mozilla/5.0 (windows; u; windows nt 5.1; zh-cn; rv:1.9.2.13) gecko/20101203 firefox/3.6.13");
			conn.connect();
			int status = conn.getResponseCode();
			// Any response code other than 200 is recorded as a failure, with the code passed as
			// the message argument.
			if (status != 200) {
				download.setStatus(false);
				download.setMessages(getMessageValue("global.download_url_error", Integer.valueOf(status)));
				conn.disconnect();
				return Action.NONE;
			}

			// getContentLength returns -1 when the server sends no length, and that value is
			// stored as the record's length.
			int totalSize = conn.getContentLength();
			String location = conn.getHeaderField("Location");

			int readSize = 0;
			int read = 0;
			download.setLength(totalSize);
			// The Location header supplies the file name only when the caller gave no name.
			if (Grapes.isEmpty(name) && Grapes.isNotEmpty(location)) {
				download.setFileName(location);
			}
			// Both paths are compared in canonical form. A name such as "../x.txt" therefore
			// resolves outside the download folder and is rejected before any file is created.
			if (!isInsideFolder(new File(realPath), new File(realPath + "/" + download.getFileName()))) {
				download.setStatus(false);
				download.setMessages(getMessageValue("global.download_io_error"));
				return Action.NONE;
			}
			File fs = Files.createFile(realPath + "/" + download.getFileName());
			in = conn.getInputStream();
			out = new FileOutputStream(fs);
			// The data is copied in 1 KB chunks. The byte count and end time are updated after
			// each chunk so the record shows progress while the copy runs.
			byte[] bs = new byte[1024];
			while ((read = in.read(bs)) != -1) {
				readSize += read;
				out.write(bs, 0, read);
				download.setRead(readSize);
				download.setEndTime(Dates.getTimeMillis());
			}
			// Each resource is closed and its variable set to null, so the finally block does not
			// close it a second time.
			out.flush();
			out.close();
			out=null;
			in.close();
			in=null;
			conn.disconnect();
			conn=null;
		} catch (MalformedURLException e) {
			download.setStatus(false);
			download.setMessages(getMessageValue("global.download_is_url_error"));
		} catch (IOException e) {
			download.setStatus(false);
			download.setMessages(getMessageValue("global.download_io_error"));
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					out=null;
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					in=null;
				}
			}
			if (conn != null) {
				conn.disconnect();
				conn=null;
			}
		}
		return Action.NONE;
	}

	/**
	 * 判断文件是否位于指定目录之内
	 * 
	 * @param folder
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// A separator is appended so that folder "/data/dl" does not match a file under
		// "/data/dl2". Canonical paths resolve ".." segments and symbolic links before the
		// comparison.
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator))
			folderPath += File.separator;
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * 文件下载，不指定文件名
	 * 
	 * @param url
	 * @param download 下载记录的键
	 */
	public String file(URL url,String download) {
		// Passes a null name, so the file name comes from the Location header if the server sent
		// one.
		return file(url, null, download);
	}

	/**
	 * 发送邮件
	 * 
	 * @param notifieds
	 * @param subject
	 * @param body
	 * @param delay
	 * @return
	 */
	protected boolean sendMail(String notifieds, String subject, String body,long delay) {
		// mail@status is unboxed directly, so it must be present as a Boolean. A disabled flag or
		// an empty recipient string returns false without calling the mail service.
		boolean status = (Boolean) (getConfig().get("mail@status"));
		if (!status) {
			logger.debug("Mail status is false,please check the config file[ixnolia-config.xml].");
			return false;
		}
		if (Grapes.isEmpty(notifieds))
			return false;
		return mailService.sender(notifieds, "to", subject, body,delay);
	}

	public enum Status {
		/**
		 * 警告
		 */
		warn,
		/**
		 * 错误
		 */
		error,
		/**
		 * 成功
		 */
		success
	}
}
