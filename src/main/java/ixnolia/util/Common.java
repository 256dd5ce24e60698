/*
 * Builds strings and paths for generated output. formatUrl fills ${yyyy}, ${MM}, ${dd}, ${HH},
 * ${mm} and ${ss} from one timestamp, then fills ${key} from each entry of the given map.
 * formatPath formats a file path and makes its parent directories. getAccessPath puts a prefix on
 * a relative path.
 */
package ixnolia.util;

import grapes.Dates;
import grapes.Files;
import grapes.Grapes;

import java.io.File;
import java.util.Map;

public class Common {
	public static String formatUrl(String s, Map<String,Object> prm) {
		long dateline = Dates.getTimeMillis();
		// A caller-supplied "dateline" must be a Long, or the cast throws. Otherwise the current
		// time is written back into the caller's map, so it is also substituted as ${dateline}.
		if(prm.containsKey("dateline")) {
			dateline = (Long) prm.get("dateline");
		}else {
			prm.put("dateline", dateline);
		}

		String timestr = Dates.parseString(dateline);
		if(Grapes.isNotEmpty(timestr)) {
			// The fixed offsets expect a layout like year at 0-3, month at 5-6 and seconds at
			// 17-18. A string shorter than 19 characters throws here.
			String y = timestr.substring(0,4);
			String m = timestr.substring(5,7);
			String d = timestr.substring(8,10);
			String H = timestr.substring(11,13);
			String i = timestr.substring(14,16);
			String s2 = timestr.substring(17,19);
			s = s.replaceAll("\\$\\{yyyy\\}", y).replaceAll("\\$\\{MM\\}", m).replaceAll("\\$\\{dd\\}", d).replaceAll("\\$\\{HH\\}", H).replaceAll("\\$\\{mm\\}", i).replaceAll("\\$\\{ss\\}", s2);
		}
		if(Grapes.isNotEmpty(prm)) {
			for(String key : prm.keySet()) {
				// This uses a literal replace, unlike the regex replaceAll calls above. It runs
				// after the date tokens, so a map key named "yyyy" finds nothing left to replace.
				s = s.replace("${"+key+"}", String.valueOf(prm.get(key)));
			}
		}
		return s;
	}

	public static String formatPath(String path) {
		String p = Files.format(path);
		File f = new File(p);
		// Creating the parent directories lets callers write straight to the returned path.
		File p2 = f.getParentFile();
		if(!p2.exists()) {
			try {
				p2.mkdirs();
			}catch(Exception e) {e.printStackTrace();}
		}
		return p;
	}

	public static String formatPSN(String pn, String alias) {
		return pn;
	}
	public static String formatPSN(String pn) {
		return formatPSN(pn, null);
	}
	public static String getAccessPath(String path, String accessPath, boolean isUIPath) {
		String p = null;
		// For example, accessPath "/app/" and path "a.html" give "/app/a.html". An empty
		// accessPath, or isUIPath set, gives "/ui/a.html".
		if(Grapes.isNotEmpty(accessPath) && !isUIPath) {//非生成模板
			p = accessPath + path;
		}else {
			p = "/ui/" + path; //生成模板
		}
		return p;
	}
	public static String getAccessPath(String path, String accessPath) {
		return getAccessPath(path, accessPath, false);
	}

	public static String getFormHash() {
		return getFormHash(false);
	}
	public static String getFormHash(boolean isUIPath) {
		return null;
	}

	/**
	 * 是否使用xrs hash token
	 */
	public static boolean isFormHash() {
		return true;
	}
}
