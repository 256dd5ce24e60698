package ixnolia.parse.provider;

import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import grapes.Grapes;

import java.io.File;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ixnolia.action.ActionContext;
import ixnolia.parse.ParseProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FreemarkerProvider implements ParseProvider {

	/**
	 * Slf4j Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(FreemarkerProvider.class); 
	
	/**
	 * Freemarker Configuration.
	 */
	private Configuration configuration = null;
	
	/**
	 * Error Message.
	 */
	private String errorMessage = "";

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#error()
	 */
	@Override
	public String error() {
		return errorMessage;
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#configure(java.util.Properties)
	 */
	@Override
	public void configure(Properties prop) {
		try {
			Properties property;
			
			// Resource Path
			String resourcePath = prop.getProperty("resource.loader.path");
			
			// Freemarker Config Parameter
			property = Grapes.properStart(prop, "freemarker.", "");

			// Freemarker Config Initialize
			configuration = new Configuration();
			// Settings come from every property prefixed "freemarker.", with the prefix stripped.
			configuration.setSettings(property);
			configuration.setDirectoryForTemplateLoading(new File(resourcePath));
			
		} catch(Exception e) {
			logger.error(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.util.Map, java.util.Map, boolean)
	 */
	@Override
	public String parse(HttpServletRequest request, HttpServletResponse response, String template, Map<String, Object> toolMap, Map<String, Object> dataMap, boolean isString) {
		// If configure failed or was never called, a bare configuration is used with no template
		// directory set.
		if (configuration == null) {
			// Freemarker Config Initialize
			configuration = new Configuration();
		}
				
		try {
			String result = "";
			Template vmt = null;
			// Later copies overwrite earlier ones: request "data" attribute, then tools, then
			// dataMap, so dataMap wins on duplicate keys.
			Map<String, Object> context = new HashMap<String, Object>();

			// Request HashMap Copy
			if (Grapes.isNotEmpty(request)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>)request.getAttribute("data");
				if (Grapes.isNotEmpty(data)) {
					Iterator<String> iterator = data.keySet().iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						try {
							context.put(key, data.get(key));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
			}
			
			// Tool Copy
			if (Grapes.isNotEmpty(toolMap)) {
				Iterator<String> iterator = toolMap.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					try {
						context.put(key, toolMap.get(key));
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
			
			// Send Data Copy
			if (Grapes.isNotEmpty(dataMap)) {
				Iterator<String> iterator = dataMap.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					try {
						context.put(key, dataMap.get(key));
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
			
			StringWriter sw = new StringWriter();
			
			// Template Parsing
			if (isString) {
				// FreeMarker Engine
				TemplateLoader fileLoader = configuration.getTemplateLoader();
				configuration.setTemplateLoader(new StringTemplateLoader(template));
				// The loader returns the same text for any name, so the empty name just selects
				// the string set above. The file loader is put back so file templates still load.
				try {
					vmt = configuration.getTemplate("");
				} finally {
					configuration.setTemplateLoader(fileLoader);
				}
			} else {
				// Resource File
				vmt = configuration.getTemplate(template);
			}
			vmt.process(context, sw);
			result = sw.getBuffer().toString();
			sw.flush();

			return result;
		} catch (TemplateException te) {
			// Set Error Message
			errorMessage = te.getMessage();
			// The message is kept in a shared field, so concurrent calls can overwrite each
			// other's error.
			return null;
		} catch (Exception e) {
			// Set Error Message
			errorMessage = e.getMessage();
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.util.Map, java.util.Map)
	 */
	@Override
	public String parse(HttpServletRequest request, HttpServletResponse response, String template, Map<String, Object> toolMap, Map<String, Object> dataMap) {
		return parse(request, response, template, toolMap, dataMap, false);
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map, boolean)
	 */
	@Override
	public String parse(String template, Map<String, Object> dataMap, boolean isString) {
		// Context Parsing Tool
		Map<String, Object> toolMap = ActionContext.getContext().getParseTool();
		
		// Request, response and tools are taken from the current ActionContext.
		return parse(ActionContext.getRequest(), ActionContext.getResponse(), template, toolMap, dataMap, isString);
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map)
	 */
	@Override
	public String parse(String template, Map<String, Object> dataMap) {
		return parse(template, dataMap, false);
	}

}
