package ixnolia.parse;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders a template to a string; parse returns null on failure and error() then holds the
 * message.
 */
public interface ParseProvider {
	
	/**
	 * Error Message
	 * @return String
	 */
	public String error();
	
	/**
	 * configure
	 * @param prop Properties
	 */
	public void configure(Properties prop);

	/**
	 * Template Parser
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param template Template Path or Template String
	 * @param parseTool Parsing Tool
	 * @param context Context Data
	 * @param isString String Flag
	 * @return Result String
	 */
	public String parse(HttpServletRequest request, HttpServletResponse response, String template, Map<String,Object> parseTool, Map<String,Object> context, boolean isString);
	
	/**
	 * Template Parser
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param template Template Path or Template String
	 * @param parseTool Parsing Tool
	 * @param context Context Data
	 * @return Result String
	 */
	public String parse(HttpServletRequest request, HttpServletResponse response, String template, Map<String,Object> parseTool, Map<String,Object> context);
	
	/**
	 * Template Parser
	 * @param template Template Path or Template String
	 * @param context Context Data
	 * @param isString String Flag
	 * @return Result String
	 */
	public String parse(String template, Map<String,Object> context, boolean isString);
	
	/**
	 * Template Parser
	 * @param template Template Path or Template String
	 * @param context Context Data
	 * @return Result String
	 */
	public String parse(String template, Map<String,Object> context);
	
}
