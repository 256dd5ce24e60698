/*
 * Stand-in for the grapes utility library (not served by any registry): the message file reader
 * that IxnoLiaSDF calls.
 */
package grapes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;

/**
 * Messages from a .properties file. A "*" in the name stands for "_&lt;locale&gt;", falling back to
 * "_&lt;language&gt;" and then to no suffix; the file comes from the classpath, or from the folder
 * when one is given. A missing key gives the key back.
 */
public class Proper {

	private final Properties properties = new Properties();

	public Proper(String name, Locale locale) {
		this(null, name, locale);
	}

	public Proper(String folder, String name, Locale locale) {
		Locale lang = locale == null ? Locale.getDefault() : locale;
		for (String suffix : new String[] { "_" + lang, "_" + lang.getLanguage(), "" }) {
			String fileName = name.replace("*", suffix);
			try (InputStream in = open(folder, fileName)) {
				if (in != null) {
					load(properties, in);
					return;
				}
			} catch (IOException e) {
				throw new IllegalArgumentException("Unable to read " + fileName, e);
			}
		}
		throw new IllegalArgumentException("No message file for " + name);
	}

	private InputStream open(String folder, String fileName) throws IOException {
		if (folder == null) {
			return Grapes.getResourceStream(this, fileName);
		}
		File file = new File(folder, fileName);
		return file.isFile() ? new FileInputStream(file) : null;
	}

	protected void load(Properties properties, InputStream in) throws IOException {
		properties.load(new java.io.InputStreamReader(in, "UTF-8"));
	}

	public String getValue(String key) {
		return properties.getProperty(key, key);
	}

	/**
	 * The message with its {0}, {1} ... filled in by MessageFormat.
	 */
	public String getValue(String key, Object... args) {
		return MessageFormat.format(getValue(key), args);
	}
}
