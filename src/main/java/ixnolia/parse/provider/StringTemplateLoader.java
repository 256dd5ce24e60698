/*
 * A FreeMarker template loader that serves one fixed text for every template name, with null
 * stored as empty text. Each lookup opens a new StringReader; getReader returns it as is, and
 * closeTemplateSource closes it.
 */
package ixnolia.parse.provider;

import freemarker.cache.TemplateLoader;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringTemplateLoader implements TemplateLoader {
	
	private String template;
	
	public StringTemplateLoader(String template) {
		this.template = template;
		if (template == null) this.template = "";
	}
	
	@Override
	public void closeTemplateSource(Object templateSource) throws IOException {
		((StringReader) templateSource).close();
	}

	@Override
	public Object findTemplateSource(String name) throws IOException {
		return new StringReader(template);
	}

	@Override
	public long getLastModified(Object templateSource) {
		// The value is always 0, so the source never reports a modification.
		return 0;
	}

	@Override
	public Reader getReader(Object templateSource, String encoding) throws IOException {
		return (Reader) templateSource;
	}

}
