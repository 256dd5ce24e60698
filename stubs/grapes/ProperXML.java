/*
 * Stand-in for the grapes utility library (not served by any registry): the XML message file
 * reader that IxnoLiaSDF calls.
 */
package grapes;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Messages from a java.util.Properties XML file, found as {@link Proper} finds its file.
 */
public class ProperXML extends Proper {

	public ProperXML(String name, Locale locale) {
		super(name, locale);
	}

	public ProperXML(String folder, String name, Locale locale) {
		super(folder, name, locale);
	}

	@Override
	protected void load(Properties properties, InputStream in) throws IOException {
		properties.loadFromXML(in);
	}
}
