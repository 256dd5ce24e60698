/*
 * Stand-in for the grapes utility library (not served by any registry): the file helpers that
 * IxnoLiaSDF calls.
 */
package grapes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Paths, names, sizes and reading or writing files.
 */
public class Files {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB" };

	/**
	 * Backslashes become slashes and repeated slashes are folded, keeping a URL's "//".
	 */
	public static String format(String path) {
		if (path == null) {
			return null;
		}
		return path.replace('\\', '/').replaceAll("(?<!:)/{2,}", "/");
	}

	/**
	 * The extension without its dot, empty when there is none.
	 */
	public static String getExte(String name) {
		String fileName = getFileName(name);
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/**
	 * The last part of a path or URL, without a query.
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		String name = StringUtils.substringBefore(format(path), "?");
		return name.substring(name.lastIndexOf('/') + 1);
	}

	/**
	 * Bytes from a size such as "512", "20K", "1M" or "2GB".
	 */
	public static long getFileSizeByte(String size) {
		String value = size.trim().toUpperCase(Locale.ENGLISH).replaceAll("B$", "");
		long factor = 1;
		int unit = "KMGT".indexOf(value.isEmpty() ? ' ' : value.charAt(value.length() - 1));
		if (unit >= 0) {
			factor = 1L << (10 * (unit + 1));
			value = value.substring(0, value.length() - 1);
		}
		return (long) (Double.parseDouble(value.trim()) * factor);
	}

	/**
	 * A readable size such as "1.5MB".
	 */
	public static String getFileSizeUnit(long size) {
		double value = size;
		int unit = 0;
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		String number = String.format(Locale.ENGLISH, "%.1f", value).replaceAll("\\.0$", "");
		return number + SIZE_UNITS[unit];
	}

	/**
	 * Creates the file with its folders, when missing.
	 */
	public static File createFile(String path) throws IOException {
		File file = getFile(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		return file;
	}

	public static boolean writeFile(String path, String text, String charset) {
		try {
			File file = createFile(path);
			java.nio.file.Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean delete(String path) {
		return getFile(path).delete();
	}

	public static File getFile(String path) {
		return new File(format(path));
	}

	/**
	 * The body of a GET in the charset given (UTF-8 when none), null on failure.
	 */
	public static String getURLText(String url, String charset) {
		try {
			HttpURLConnection connection = Grapes.open(url);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toString(Grapes.isEmpty(charset) ? "UTF-8" : charset);
		} catch (Exception e) {
			return null;
		}
	}
}
