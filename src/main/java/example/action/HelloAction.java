package example.action;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ixnolia.action.Action;
import ixnolia.action.ActionContext;
import ixnolia.bean.DownloadData;
import ixnolia.config.CaptchaConfig;
import ixnolia.parse.ParseProvider;

/**
 * Example action of the space /demo/ (ixnolia-action.xml) and of the app /apps/shop/
 * (apps/shop/app-action.xml): /demo/hello!jsp.gen runs jsp(), /demo/hello.gen runs execute().
 */
public class HelloAction extends Action {

	/**
	 * Renders /ui/demo/hello.jsp.
	 */
	public String jsp() {
		return "jsp";
	}

	/**
	 * Renders /ui/demo/hello.ftl, or /apps/shop/shop.ftl in the app.
	 */
	public String ftl() {
		return "ftl";
	}

	/**
	 * Renders /ui/demo/hello.vm.
	 */
	public String vm() {
		return "vm";
	}

	/**
	 * Renders the global result "error".
	 */
	public String failed() {
		addActionError("Something failed");
		return ERROR;
	}

	/**
	 * A result that no template is named for.
	 */
	public String missing() {
		// No template is named for INPUT, so this result exists to reach the "Could not find
		// result" report.
		return INPUT;
	}

	/**
	 * A result whose template file is not there.
	 */
	public String lost() {
		return "lost";
	}

	/**
	 * Renders /ui/demo/tags.jsp, which uses the ixnolia tag library.
	 */
	public String tags() {
		return "tags";
	}

	/**
	 * Renders template text with each engine.
	 */
	public String string() throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", getParameter("name"));
		Map<String, Object> types = ActionContext.getContext().getParseType();
		PrintWriter out = getResponse().getWriter();
		// Each engine gets text in its own syntax: ${name} for FreeMarker and JSP, $name for
		// Velocity.
		out.println(((ParseProvider) types.get("ftl")).parse("ftl: ${name}", data, true));
		out.println(((ParseProvider) types.get("vm")).parse("vm: $name", data, true));
		out.println(((ParseProvider) types.get("jsp")).parse("jsp: ${name}", data, true));
		return NONE;
	}

	/**
	 * Lists the form field "title" and the uploaded files as name=size@path.
	 */
	public String upload() throws IOException {
		PrintWriter out = getResponse().getWriter();
		out.println("title=" + getParameter("title"));
		if (isUpload()) {
			for (Map<String, Object> file : getUploadFiles()) {
				File saved = (File) file.get("file");
				// The size is in bytes, so the 12-byte part "hello upload" prints as
				// up.txt=12@path.
				out.println(file.get("fileName") + "=" + saved.length() + "@" + saved.getAbsolutePath());
			}
		}
		return NONE;
	}

	/**
	 * Downloads the URL "url" as the file "save" and shows the record kept in the session.
	 */
	public String download() throws IOException {
		// "demo" is the key the record is kept under in the session; the next line reads it back
		// with the same key.
		file(new URL(getParameter("url")), getParameter("save"), "demo");
		DownloadData data = getDownload().get("demo");
		getResponse().getWriter().print(data.getStatus() + "|" + data.getFileName() + "|" + data.getFileSize() + "|"
				+ data.getLoading() + "|" + data.getMessages());
		return NONE;
	}

	/**
	 * Mails "subject" and "body" to "to"; shows whether it was sent.
	 */
	public String mail() throws IOException {
		getResponse().getWriter().print(sendMail(getParameter("to"), getParameter("subject"), getParameter("body"), 0));
		return NONE;
	}

	/**
	 * Sets the cookie "plain" and the encoded cookie "secret" to "value".
	 */
	public String setCookies() {
		setCookie("plain", getParameter("value"));
		setCookie("secret", getParameter("value"), true);
		return NONE;
	}

	/**
	 * Shows the cookies: plain, secret decoded, secret as sent.
	 */
	public String showCookies() throws IOException {
		// Read without decoding, "secret" gives the encoded text as sent, not "value".
		getResponse().getWriter().print(getCookie("plain") + "|" + getCookie("secret", true) + "|" + getCookie("secret"));
		return NONE;
	}

	public String removeCookies() {
		removeCookie("plain");
		removeCookie("secret");
		return NONE;
	}

	/**
	 * Shows i18n messages: with an argument, with a map, and a missing key.
	 */
	public String message() throws IOException {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", getParameter("name"));
		PrintWriter out = getResponse().getWriter();
		out.println(getMessageValue("demo.greeting", getParameter("name")));
		out.println(getMessageValue("demo.welcome", map));
		// A key missing from the i18n file prints as the key itself.
		out.println(getMessageValue("demo.missing"));
		return NONE;
	}

	/**
	 * Checks "code" against the captcha of /captcha.jpg kept in the session, counting failures:
	 * "none" without a captcha, else whether it matched and the failures so far.
	 */
	public String captcha() throws IOException {
		String captcha = (String) getSession(CaptchaConfig.SESSION_CAPTCHA_KEY);
		Integer stat = (Integer) getSession(CaptchaConfig.SESSION_CAPTCHA_STAT);
		// Once the failures reach CAPTCHA_COUNT the answer is "none", the same as when no captcha
		// was issued.
		if (captcha == null || stat >= CaptchaConfig.CAPTCHA_COUNT) {
			getResponse().getWriter().print("none");
			return NONE;
		}
		// The match ignores case; a missing "code" gives false and counts as a failure.
		boolean match = captcha.equalsIgnoreCase(getParameter("code"));
		if (match) {
			// A match removes the code, so it cannot pass a second time; the count printed stays
			// as it was.
			removeSession(CaptchaConfig.SESSION_CAPTCHA_KEY);
		} else {
			// The count is raised before printing, so the first wrong code prints "false 1".
			setSession(CaptchaConfig.SESSION_CAPTCHA_STAT, ++stat);
		}
		getResponse().getWriter().print(match + " " + stat);
		return NONE;
	}

	/**
	 * Gives FreeMarker and Velocity templates the parameter "name" and the "config" map.
	 */
	@Override
	protected void destroy() {
		super.destroy();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("name", getParameter("name"));
		data.put("config", getAttribute("config"));
		setAttribute("data", data);
	}
}
