/*
 * Renders Velocity templates into a string, either a file found through the resource loader path
 * or template text passed in directly. configure builds the VelocityEngine from the properties
 * that Grapes.properStart returns for the "velocity." prefix, adds the file loader path, and
 * discards engine logging. Each parse call fills one VelocityContext from the request's "data"
 * map, then the tool map, then the caller's map. A key present in several maps ends up with the
 * last map's value. Failures return null and leave the message for error().
 */
package ixnolia.parse.provider;

import grapes.Grapes;

import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ixnolia.action.ActionContext;
import ixnolia.parse.ParseProvider;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.log.NullLogChute;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VelocityProvider implements ParseProvider {

	/**
	 * Slf4j Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(VelocityProvider.class); 
	
	/**
	 * VelocityEngine.
	 */
	private VelocityEngine engine = null;
	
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
		// Any exception is only printed to standard error. If engine was assigned before init
		// threw, parse still uses that instance.
		try {
			Properties property;
			
			// Resource Path
			String resourcePath = prop.getProperty("resource.loader.path");
			
			// Velocity Config Parameter
			property = Grapes.properStart(prop, "velocity.", "");
			// File Resource Path
			property.setProperty("file.resource.loader.path", resourcePath);

			// Velocity Config Initialize
			engine = new VelocityEngine();
			// The log system is set before init, which reads the settings; NullLogChute drops all
			// engine log output.
			engine.setProperty(VelocityEngine.RUNTIME_LOG_LOGSYSTEM, new NullLogChute());
			// init receives the prefixed settings together with file.resource.loader.path, which
			// is taken from resource.loader.path.
			engine.init(property);
			
		} catch(Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.util.Map, java.util.Map, boolean)
	 */
	@Override
	public String parse(HttpServletRequest request, HttpServletResponse response, String template, Map<String, Object> toolMap, Map<String, Object> dataMap, boolean isString) {
		// Fallback when engine is still null: a default engine with none of the settings from
		// configure.
		if (engine == null) {
			// Velocity Config Initialize
			engine = new VelocityEngine();
		}
				
		try {
			String result = "";
			Template vmt = null;
			// A new context is built on every call, so values from one render are not carried into
			// the next.
			VelocityContext context = new VelocityContext();

			// Request HashMap Copy
			if (Grapes.isNotEmpty(request)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>)request.getAttribute("data");
				if (Grapes.isNotEmpty(data)) {
					Iterator<String> iterator = data.keySet().iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						try {
							// Request data goes in first and can be replaced by the tool and
							// caller maps below.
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
						// Tools overwrite request data that has the same key.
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
						// Caller data is copied last. If "title" is in both "data" and dataMap,
						// the template renders the dataMap value.
						context.put(key, dataMap.get(key));
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}
			
			StringWriter sw = new StringWriter();
			
			// Template Parsing
			if (isString) {
				// Velocity Engine
				engine.evaluate(context, sw, "mystring", template);
			} else {
				// Resource File
				vmt = engine.getTemplate(template);
				// The template name is resolved by the engine's resource loaders, which configure
				// points at resource.loader.path.
				vmt.merge(context, sw);
			}
			// StringWriter keeps all output in memory, so the result is complete once merge or
			// evaluate returns.
			result = sw.getBuffer().toString();
			sw.flush();

			return result;
		} catch (ResourceNotFoundException rnfe) {
			// Set Error Message
			errorMessage = rnfe.getMessage();
			// Each catch stores the message for error() and returns null, so callers must check
			// for null before using the result.
			return null;
		} catch (ParseErrorException pee) {
			// Set Error Message
			errorMessage = pee.getMessage();
			return null;
		} catch (MethodInvocationException mie) {
			// Set Error Message
			errorMessage = mie.getMessage();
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
		// isString is false here, so template is treated as a resource name rather than template
		// text.
		return parse(request, response, template, toolMap, dataMap, false);
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map, boolean)
	 */
	@Override
	public String parse(String template, Map<String, Object> dataMap, boolean isString) {
		// Context Parsing Tool
		Map<String, Object> toolMap = ActionContext.getContext().getParseTool();
		
		// The request, the response and the parse-tool map all come from the current
		// ActionContext.
		return parse(ActionContext.getRequest(), ActionContext.getResponse(), template, toolMap, dataMap, isString);
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map)
	 */
	@Override
	public String parse(String template, Map<String, Object> dataMap) {
		// This treats template as a resource name and gets the request, response and tools from
		// ActionContext.
		return parse(template, dataMap, false);
	}

}
