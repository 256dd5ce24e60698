/*
 * Renders a JSP to a string by including it through the request dispatcher into a response wrapper
 * that captures the bytes. Entries from the request's "data" attribute map are copied into request
 * attributes first, then the caller's map, so the caller's value wins on a shared key. In string
 * mode, the given text is prefixed with the import template, written to a temporary .jsp under the
 * result path, included, and then deleted. configure supplies the import template and result path;
 * both stay empty strings if it is never called. Failures return null and leave the reason in
 * error().
 */
package ixnolia.parse.provider;

import grapes.Dates;
import grapes.Files;
import grapes.Grapes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ixnolia.action.ActionContext;
import ixnolia.parse.ParseProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSTLProvider implements ParseProvider {

	/**
	 * Slf4j Logger.
	 */
	private static Logger logger = LoggerFactory.getLogger(JSTLProvider.class); 
	
	/**
	 * Error Message.
	 */
	private String errorMessage = "";

	/**
	 * JSTL Import Template.
	 */
	private String importTemplate = "";
	
	/**
	 * JSTL Result Path.
	 */
	private String resultPath = "";
	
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
		// A failure here is printed to standard error, and the fields keep whatever values they
		// had already been given.
		try {
			// Missing keys keep the empty defaults.
			importTemplate = prop.getProperty("jstl.template.import", importTemplate);
			resultPath = prop.getProperty("resource.result.path", resultPath);
		} catch(Exception e) {
			System.err.println(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, java.util.Map, java.util.Map, boolean)
	 */
	@Override
	public String parse(HttpServletRequest request, HttpServletResponse response, String jspName, Map<String, Object> toolMap, Map<String, Object> dataMap, boolean isString) {
		try {
			String result = "";

			// Request HashMap Copy
			if (Grapes.isNotEmpty(request)) {
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>)request.getAttribute("data");
				if (Grapes.isNotEmpty(data)) {
					Iterator<String> iterator = data.keySet().iterator();
					while(iterator.hasNext()) {
						String key = iterator.next();
						try {
							// Each entry becomes its own request attribute, so the JSP reaches it
							// by name.
							request.setAttribute(key, data.get(key));
						} catch (Exception e) {
							logger.error(e.getMessage());
						}
					}
				}
			}
			
			// Send Data Copy
			if (Grapes.isNotEmpty(dataMap)) {
				Iterator<String> iterator = dataMap.keySet().iterator();
				while(iterator.hasNext()) {
					String key = iterator.next();
					try {
						// This copy runs after the "data" copy, so for a key present in both, the
						// dataMap value is the one the JSP sees.
						request.setAttribute(key, dataMap.get(key));
					} catch (Exception e) {
						logger.error(e.getMessage());
					}
				}
			}

			// String Generate
			if (isString) {
				// The name joins the millisecond time and a Grapes.random(5) suffix so that
				// separate renders use separate files. The path is relative to resultPath, because
				// the dispatcher path below is built as resultPath + path.
				String path = "/temp/" + Dates.getTimeMillis() + "_" + Grapes.random(5) + ".jsp";
				// Disk location: the real path from ActionContext, then resultPath, then the temp
				// name. This matches the dispatcher path used for the include.
				String pathResult = ActionContext.getContext().getRealPath() + resultPath + path;
				String charset = ActionContext.getContext().getCharset();
				
				// JSP Template
				StringBuffer template = new StringBuffer(importTemplate);
				// JSP Data
				template.append(jspName);
				
				// File Write
				if (Files.writeFile(pathResult, template.toString(), charset)) {
					// From here jspName holds the temp path, and both the include and the later
					// delete rely on it.
					jspName = path;
				} else {
					// The write failed, so the include is skipped and the caller gets null with
					// this message.
					errorMessage = "JSTL temp file write error.";
					logger.error(errorMessage);
					return null;
				}
			}
			
			// JSTL Result Wrapper
			ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Output the included JSP writes, through either the stream or the writer, lands in
            // out instead of the real response.
            ServletResponseByteWrapper wrapper = new ServletResponseByteWrapper(response, out);
            RequestDispatcher rd = request.getRequestDispatcher(resultPath + jspName);

            // JSTL Parsing
            rd.include(request, wrapper);
            // This must run before out is read, because text written through the wrapper's
            // PrintWriter waits in its buffers until flushed.
            wrapper.flush();
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            result = out.toString();
            out.close();
           
            // String Generate : Delete Temp File
            if (isString) {
            	// The disk path is rebuilt from jspName, which now holds the temp path, so this
            	// names the same file that was written above.
            	String pathResult = ActionContext.getContext().getRealPath() + resultPath + jspName;
            	Files.delete(pathResult);
            }
			return result;
		} catch (ServletException e) {
			// No exception escapes parse; the message is kept for error(), and null tells the
			// caller the render failed.
			errorMessage = e.getMessage();
			return null;
		} catch (IOException ioe) {
			// Set Error Message
			errorMessage = ioe.getMessage();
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
	public String parse(HttpServletRequest request, HttpServletResponse response, String jspName, Map<String, Object> toolMap, Map<String, Object> dataMap) {
		// isString is false here, so jspName is treated as a path under resultPath.
		return parse(request, response, jspName, toolMap, dataMap, false);
	}

	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map, boolean)
	 */
	@Override
	public String parse(String jspName, Map<String, Object> dataMap, boolean isString) {
		// Context Parsing Tool
		Map<String, Object> toolMap = ActionContext.getContext().getParseTool();
		// The request and response come from the current ActionContext.
		return parse(ActionContext.getRequest(), ActionContext.getResponse(), jspName, toolMap, dataMap, isString);
	}
	
	/* (non-Javadoc)
	 * @see ixnolia.parse.ParseProvider#parse(java.lang.String, java.util.Map)
	 */
	@Override
	public String parse(String jspName, Map<String, Object> dataMap) {
		return parse(jspName, dataMap, false);
	}
	
}
