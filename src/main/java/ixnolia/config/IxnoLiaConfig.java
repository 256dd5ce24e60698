/*
 * Loads general application settings from an XML resource into one map and overlays product
 * identity values. It then fills defaults for missing keys, turns flag strings into booleans and
 * collects the enabled modifiable-file entries. The finished map is cached, so later getMaps calls
 * return it without reading the file again.
 */
package ixnolia.config;

import grapes.Dates;
import grapes.Grapes;
import grapes.Locales;
import grapes.cache.Cache;
import grapes.pack.xml.XMLConvert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置
 * 
 */
public class IxnoLiaConfig {
	private Logger logger = LoggerFactory.getLogger(IxnoLiaConfig.class);

	// 应用变量文件
	public static String CONFIG_FILE = "ixnolia-config.xml";

	private Cache cache = Cache.getInstance();// 缓存

	public static String POWERED_BY = "Powered-by";
	// 程序链接
	public static String URL = "www.vendor.example";
	// 版权
	public static String COPYRIGHT = " © vendor.example All rights reserved";
	// 版权类型
	public static String COPYRIGHT_TYPE = "text/plain;charset=UTF-8";
	// 程序名称
	public static String NAME = "IxnoLiaSDF";
	public static String DESCRIPTION = "2014";
	// 程序版本
	public static String VERSION = "4.0a";
	// 程序版本
	public static String RELEASE = "20140505";
	// 校验链接
	public static String CHECK_URL = "http://check.vendor.example/";

	/**
	 * 得到配置
	 */
	public String getMaps(String name) {
		return getMaps(name, "");
	}

	/**
	 * 得到配置
	 */
	public String getMaps(String name, String defValue) {
		// A missing key gives defValue; values that aren't strings, such as flags, host lists and
		// modify entries, come back through toString.
		Object value = getMaps().get(name);
		return value != null ? value.toString() : defValue;
	}

	/**
	 * 得到配置
	 */
	public Map<String, Object> getMaps() {
		String key = Cache.getKey("ixnolia", "config");
		Map<String, Object> data = (Map<String, Object>) cache.getData(key);
		if (data != null) {
			return data;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			XMLConvert xmlConvert = new XMLConvert(
					Grapes.getResourceStream(this, CONFIG_FILE));
			// Reads the /ixnolia subtree into a map, from which keys such as host.url and
			// upload@status are taken below; a null result becomes an empty map.
			map = xmlConvert.getMap("/ixnolia");
			if (map == null) {
				map = new HashMap<String, Object>();
			}
			// Product identity values always replace any entries of the same name from the file.
			map.put("name", NAME);
			map.put("description", DESCRIPTION);
			map.put("url", URL);
			map.put("version", VERSION);
			map.put("release", RELEASE);
			String hostUrl = (String) map.get("host.url");
			if (Grapes.isNotEmpty(hostUrl)) {
				// A host.url that splits into a list is stored as that list, and its first entry
				// becomes host; otherwise host is empty and the raw string is kept.
				List<String> hostUrls = Grapes.splitList(hostUrl);
				if (hostUrls != null) {
					map.put("host", hostUrls.get(0));
					map.put("host.url", hostUrls);
				} else {
					map.put("host", "");
					map.put("host.url", hostUrl);
				}
			}
			if (Grapes.isEmpty((String) map.get("host.title"))) {
				map.put("host.title", getVersion());
			}
			if (Grapes.isEmpty((String) map.get("timezoneid"))) {
				map.put("timezoneid", Dates.getDefaultTimezoneid());
			}
			if (Grapes.isEmpty((String) map.get("locale"))) {
				map.put("locale", Locales.getDefault().toString());
			}
			if (Grapes.isEmpty((String) map.get("charset"))) {
				map.put("charset", "UTF-8");
			}
			if (Grapes.isEmpty((String) map.get("static.url"))) {
				map.put("static.url", "");
			}
			if (Grapes.isEmpty((String) map.get("static.uri"))) {
				map.put("static.uri", "static/");
			}
			if (Grapes.isEmpty((String) map.get("upload.url"))) {
				map.put("upload.url", "");
			}
			if (Grapes.isEmpty((String) map.get("upload.uri"))) {
				map.put("upload.uri", "temp/upload/");
			}
			if (Grapes.isEmpty((String) map.get("upload.size"))) {
				map.put("upload.size", "1M");
			}
			if (Grapes.isEmpty((String) map.get("download.uri"))) {
				map.put("download.uri", "temp/download/");
			}
			// With no auth key configured, a random UUID is used, so a new one is produced each
			// time the map is rebuilt rather than read from the cache.
			if (Grapes.isEmpty((String) map.get("safe.authkey"))) {
				map.put("safe.authkey", UUID.randomUUID().toString());
			}
			if (Grapes.isEmpty((String) map.get("iecache"))) {
				map.put("iecache", "true");
			}
			if (Grapes.isEmpty((String) map.get("serialno@verify"))) {
				map.put("serialno@verify", "true");
			}
			if (Grapes.isEmpty((String) map.get("upload@status"))) {
				map.put("upload@status", "false");
			}
			if (Grapes.isEmpty((String) map.get("download@status"))) {
				map.put("download@status", "true");
			}
			if (Grapes.isEmpty((String) map.get("mail@status"))) {
				map.put("mail@status", "false");
			}
			if (Grapes.isEmpty((String) map.get("sms@status"))) {
				map.put("sms@status", "false");
			}
			if (Grapes.isEmpty((String) map.get("sms.mobile@batch"))) {
				map.put("sms.mobile@batch", "false");
			}
			if (Grapes.isEmpty((String) map.get("sms.mobile.gap"))) {
				map.put("sms.mobile.gap", ";");
			}
			// Runs after the defaults above, so each flag string is replaced by the result of
			// isBoolean with the listed fallback; update has no string default and relies on that
			// fallback alone.
			map.put("update", Grapes.isBoolean((String) map.get("update"), true));
			map.put("iecache",
					Grapes.isBoolean((String) map.get("iecache"), true));
			map.put("serialno@verify",
					Grapes.isBoolean((String) map.get("serialno@verify"), true));
			map.put("upload@status",
					Grapes.isBoolean((String) map.get("upload@status"), false));
			map.put("download@status", Grapes.isBoolean(
					(String) map.get("download@status"), true));
			map.put("mail@status",
					Grapes.isBoolean((String) map.get("mail@status"), false));
			map.put("sms@status",
					Grapes.isBoolean((String) map.get("sms@status"), false));
			map.put("sms.mobile@batch", Grapes.isBoolean(
					(String) map.get("sms.mobile@batch"), false));
			// The flattened entries for the file elements are dropped and replaced by the modify
			// list, built below from elements whose status is true.
			map.remove("safe.modify.file");
			map.remove("safe.modify.file@name");
			map.remove("safe.modify.file@title");
			map.remove("safe.modify.file@status");
			List<Object> modifyFiles = new ArrayList<Object>();
			List<?> modifyList = xmlConvert
					.getXmlOperate()
					.selectNodes("/ixnolia/safe/modify/file[@status='true']");
			for (Iterator<?> it = modifyList.iterator(); it.hasNext();) {
				Map<String, String> modifyMap = new HashMap<String, String>();
				Element element = (Element) it.next();
				String name = element.attributeValue("name");
				String title = element.attributeValue("title");
				String path = element.getText();
				// Each enabled file adds a map of name to its trimmed path and name@title to its
				// trimmed title; an element without a name adds an empty map.
				if (name != null) {
					if (title != null) {
						modifyMap.put(name + "@title", title.trim());
					}
					if (path != null) {
						modifyMap.put(name, path.trim());
					}
				}
				modifyFiles.add(modifyMap);
			}
			if (modifyFiles != null) {
				map.put("modify", modifyFiles);
			}
			// Reached only when the whole load succeeds; on an exception, the map built so far is
			// returned uncached and the next call loads again.
			cache.addData(key, map);
			return map;
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return map;
	}

	/**
	 * 返回数据
	 */
	public static String getVersion() {
		// Formats name, version and release as "name version(release)"; this is also the default
		// host.title.
		StringBuilder builder = new StringBuilder();
		builder.append(IxnoLiaConfig.NAME).append(" ")
				.append(IxnoLiaConfig.VERSION).append("(")
				.append(IxnoLiaConfig.RELEASE).append(")");
		return builder.toString();
	}

	/**
	 * 测试
	 */
	public static void main(String[] args) {
		System.out.println(getVersion());
	}
}
