/*
 * Servlet filter that routes requests to Action classes and renders their results through template
 * parse providers. init loads root, action and parser configuration once into fields that every
 * request shares. doFilter builds a per-request ActionContext, resolves the URI to an action
 * route, creates the action bean, checks the requested method, parses multipart uploads, calls the
 * action's service(String) method, maps the returned result name to a template and writes the
 * parsed output. Requests that do not resolve to an action are passed down the chain. Errors go
 * through report, whose output depends on devMode. The finally block deletes uploaded files and
 * clears the context.
 */
package ixnolia.filter;

import grapes.Files;
import grapes.Grapes;
import grapes.pack.upload.COSUpload;
import grapes.tools.Browser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import ixnolia.action.Action;
import ixnolia.action.ActionContext;
import ixnolia.config.ActionConfig;
import ixnolia.config.IxnoLiaConfig;
import ixnolia.config.ParseConfig;
import ixnolia.config.bean.ActionUri;
import ixnolia.parse.ParseProvider;
import ixnolia.util.Common;
import ixnolia.util.PRWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ActionFilter.java的实现描述：核心控制类
 */
public class ActionFilter implements Filter {
    private Logger logger = LoggerFactory.getLogger(ActionFilter.class);
    
    private IxnoLiaConfig ixnoliaConfig = null;
    private ActionConfig actionConfig = null;
    private ParseConfig parseConfig = null;
    private Map<String, Object> ixnoliaMaps = null;
    private Map<String, String> actionProps = null;
    private Map<String, Object> parseTypes = null;
    private Map<String, Object> parseTools = null;

    /**
     * Defaults used when the matching ixnolia.* property is absent, since Grapes.isBoolean
     * receives the current value as fallback.
     */
    private boolean devMode = true;
    private boolean antiAttack = false;
    private boolean templateAuto = false;
    
    private String resourcePath = Grapes.getResourcePath(this);
    
    public void init(FilterConfig filterConfig) {
        //root config
        ixnoliaConfig = new IxnoLiaConfig();
        actionConfig = new ActionConfig();
        ixnoliaMaps = ixnoliaConfig.getMaps();
        actionProps = actionConfig.getProps();
        
        devMode = Grapes.isBoolean(actionProps.get("ixnolia.devMode"), devMode);
        antiAttack = Grapes.isBoolean(actionProps.get("ixnolia.antiAttack"), antiAttack);
        templateAuto = Grapes.isBoolean(actionProps.get("ixnolia.template.auto"), templateAuto);
        
        //parse config
        parseConfig = new ParseConfig();
        parseTypes = parseConfig.getMaps("type");
        parseTools = parseConfig.getMaps("tool");
        
        // Stores the remote check answer under "check"; it is null when the check host does not
        // answer or neither update nor verify is enabled.
        ixnoliaMaps.put("check", getCheckResult());
    }
    
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        
        //set common context
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ixnolia.action.ActionContext.request", httpRequest);
        map.put("ixnolia.action.ActionContext.response", httpResponse);
        map.put("ixnolia.action.ActionContext.servletContext", httpRequest.getSession().getServletContext());
        map.put("ixnolia.action.ActionContext.realPath", resourcePath+ "../../");
        map.put("ixnolia.action.ActionContext.resultUri", actionProps.get("ixnolia.result.uri"));
        map.put("ixnolia.action.ActionContext.IxnoLiaConfig", ixnoliaMaps);
        map.put("ixnolia.action.ActionContext.actionConfig", actionProps);
        map.put("ixnolia.action.ActionContext.parseType", parseTypes);
        map.put("ixnolia.action.ActionContext.parseTool", parseTools);
        
        // The context must be set before any report or isMultipart call, because those read the
        // request and response through ActionContext's static getters.
        ActionContext.setContext(new ActionContext(map));
        ActionContext actionContext = ActionContext.getContext();
        
        try {
            ActionUri actionUri = actionConfig.getAnalyze(httpRequest, actionProps);
            // A null analysis means the URI is not an action request, so it passes through
            // unchanged; a chain failure is logged and rethrown.
            if (actionUri == null) {
                try {
                    filterChain.doFilter(httpRequest, httpResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.debug("This file loaded timeout: "+ httpRequest.getRequestURI());
                    throw e;
                }
                return;
            }
            actionContext.put("ixnolia.action.ActionContext.actionURI", actionUri);
            
            //Loading the actionMap
            String appUri = actionUri.getAppUri();
            Map<String, String> actionMap = actionConfig.getActionMap(appUri, actionUri.getSpaceName(), actionProps);
            if(actionMap == null) {
                filterChain.doFilter(httpRequest, httpResponse);
                return;
            }
            actionContext.put("ixnolia.action.ActionContext.actionMap", actionMap);
            
            // The actionMap keyed by space name gives the package route; the keys "space.result"
            // and "result" are used later to find templates.
            String actionRoute = actionMap.get(actionUri.getSpaceName());
            if(actionRoute == null) {
                filterChain.doFilter(httpRequest, httpResponse);
                return;
            } else if(actionRoute.startsWith("redirect:")) { // redirect process
                // Example: "redirect:/login.html" redirects to "/login.html"; replaceAll removes
                // every occurrence of the prefix.
                httpResponse.sendRedirect(actionRoute.replaceAll("redirect:", ""));
                return;
            }
            
            //Loading Action
            String packagePath = Grapes.addEnd(actionRoute, ".");
            String methodName = actionUri.getMethodName();
            // The class name is the route with a trailing dot, then the action name after
            // Grapes.unseparator with "_" and capitalize, then "Action".
            String actionClassName = packagePath + Grapes.capitalize(Grapes.unseparator(actionUri.getActionName(), "_")) + "Action";
            actionUri.setActionRoute(actionClassName);
            
            //Check reserved method
            if(Grapes.splitList("service,create,destroy").contains(methodName)) { //reserved method
                if(!devMode) { //directly loading
                    filterChain.doFilter(httpRequest, httpResponse);
                    return;
                }
                report("This is reserved method, can not be used: "+ methodName+"["+ actionClassName+"]");
                return;
            } 
            //Compiled class 
            Object actionClass = null;
            try {
                actionClass = Grapes.getBean(actionClassName);
                if (!(actionClass instanceof Action)) {
                    if(!devMode) { //directly loading
                        filterChain.doFilter(httpRequest, httpResponse);
                        return;
                    }
                    report("Action type error: "+ actionClassName);
                    return;
                }
                // The requested method must appear among the names that Grapes returns for the
                // action's methods.
                List<String> methodList = Grapes.getFunMethodName(Grapes.getEMethod(actionClass, false, true));
                if(!methodList.contains(methodName)) {
                    if(!devMode) {
                        report("The method is undefined: "+ methodName, true);
                        return;
                    }
                    report("The method is undefined: "+ methodName+"["+ actionClassName+"]");
                    return;
                }
            } catch (Exception e) {
                // This catch also receives exceptions thrown by the chain call in the non-Action
                // branch; those are wrapped in a ServletException instead of being reported as a
                // class failure.
                if(actionClass != null && !(actionClass instanceof Action)) { // the chain above failed
                    throw new ServletException(e);
                }
                // A getBean failure, for example a missing class, passes the request on in
                // production and is reported in dev mode.
                if(!devMode) {
                    filterChain.doFilter(httpRequest, httpResponse);
                    return;
                }
                report("Unable to compile class: "+ actionClassName);
                return;
            }
            //parse request
            httpRequest = ActionContext.getRequest();
            httpResponse = ActionContext.getResponse();
            // Requires a Boolean under "upload@status" in the root config map; a missing entry
            // fails when unboxed.
            boolean uploadStatus = ((Boolean)ixnoliaMaps.get("upload@status")).booleanValue();
            if (isMultipart()) {
            	if(!uploadStatus) {
            		report("Upload status is false, please check the config file[ixnolia-config.xml].");
            		return;
            	}
            	String uri = (String)ixnoliaMaps.get("upload.uri");
            	// The configured size string is converted to bytes by Files.getFileSizeByte and
            	// narrowed to int.
            	int size = (int) Files.getFileSizeByte((String)ixnoliaMaps.get("upload.size"));
                try {
                	COSUpload upload = new COSUpload();
                	// Uploaded files are saved under the real path plus upload.uri; a false return
                	// from parse ends the request with a report.
                	if(!upload.parse(httpRequest, actionContext.getRealPath()+ uri, size, actionContext.getCharset())) {
                		report("Upload file error.");
                		return;
                	}
                	actionContext.setUploadFiles(upload.getUploadFiles());
                	// The wrapper carries the multipart form fields, so later reads through
                	// ActionContext.getRequest see those parameters.
                	ActionContext.setRequest(new PRWrapper(httpRequest, upload.getParameterMap()));
                } catch (IOException e) {
                	e.printStackTrace();
                	if(!devMode) {
                		report("Failed to save file into temp directory: "+ uri, true);
                		return;
                	}
                	report("Failed to save file into temp directory: "+ actionContext.getRealPath()+ uri);
                	return;
                } catch (Exception e) {
                	e.printStackTrace();
                	report("Upload file error: "+ e.getMessage());
                	return;
                }
            }
            
            //Execute service()
            String result = (String) invokeStringMethod(actionClass, "service", methodName);
            boolean result_action = false;
            if(Grapes.isEmpty(result)) {
                if(!devMode) {
                    report("The result is null: "+ methodName, true);
                    return;
                }
                report("The result is null: " + methodName +"["+ actionClassName+ "]");
                return;
            } else if("none".equalsIgnoreCase(result)){
            	return;
            }
            
            //Loading template
            String resultValue = ActionContext.getContext().getBindTemplate();
            if (Grapes.isEmpty(resultValue)) {
                resultValue = actionMap.get(actionUri.getSpaceName() + "." + result);
                if (Grapes.isEmpty(resultValue)) {
                    resultValue = actionMap.get(result);
                    if (Grapes.isEmpty(resultValue)) {
                        if(!templateAuto) {
                            if(!devMode) {
                                report("Could not find result: "+ result+ "["+ methodName+"]", true);
                                return;
                            }
                            report("Could not find result: "+ result+"["+ actionClassName+": "+ methodName+ "]");
                            return;
                        }
                        resultValue = actionProps.get("ixnolia.template.default");
                    } else {
                        result_action = true;
                    }
                }
            }
            // Placeholders are filled in; "${space}/${action}.vm" with space user and action list
            // becomes "user/list.vm". replaceAll reads each value as a regex replacement string,
            // so "$" or "\" in a value is interpreted.
            String resultTemplate = resultValue.replaceAll("\\$\\{space\\}", actionUri.getSpaceName());
            resultTemplate = resultTemplate.replaceAll("\\$\\{action\\}", actionUri.getActionName());
            resultTemplate = resultTemplate.replaceAll("\\$\\{method\\}", actionUri.getMethodName());
            resultTemplate = resultTemplate.replaceAll("\\$\\{result\\}", result);
            String fileTemplate = null;
            String templateType = null;
            if(Grapes.isNotEmpty(resultTemplate)) {
                resultTemplate = Files.format(Common.getAccessPath(resultTemplate, appUri, result_action));
                // The extension from Files.getExte must be a key of parseTypes; it also selects
                // the provider below.
                fileTemplate = Files.getExte(resultTemplate);
                if(Grapes.isEmpty(fileTemplate)) {
                	if(!devMode) {
            			report("The template type is undefined.", true);
            			return;
            		}
            		report("The template type is undefined: "+ fileTemplate +"["+ resultTemplate+"]");
            		return;
                }
                if(!parseTypes.containsKey(fileTemplate)) {
                	if(!devMode) {
            			report("The template type is error.", true);
            			return;
            		}
            		report("The template type is error: "+ fileTemplate +"["+ resultTemplate+"]");
            		return;
                }
                templateType = fileTemplate;
            }
            //Template path
            String templatePath = Files.format(actionContext.getRealPath()+ actionContext.getResultUri()+ resultTemplate);
            File file = new File(templatePath);
            if(!file.exists()) {
            	if(!devMode) {
            		report("This template file is not exist.", true);
            		return;
            	}
            	report("This template file is not exist: "+ file.getAbsolutePath());
            	return;
            }
            
            Map<String, Object> maps = new HashMap<String, Object>();
            // A form hash is supplied to every template except the one for the "error" result.
            if(!"error".equalsIgnoreCase(result)) {
            	maps.put("formHash", Common.getFormHash(true));
            }
            PrintWriter out = httpResponse.getWriter();
            ParseProvider parseProvider = (ParseProvider) parseTypes.get(templateType);
            String info = parseProvider.parse(resultTemplate, maps, false);
            // A null parse result means failure; the provider's own error text is shown only in
            // dev mode.
            if(info == null) {
            	if(devMode) {
            		report("Template parsing errors. <br />"+ parseProvider.error());
            	} else {
            		report("Template parsing error.", true);
            	}
            	return;
            }
            out.print(info);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
        	//File cleaning
        	List<?> uploadFiles = actionContext.getUploadFiles();
        	if(uploadFiles != null) {
        		Iterator<?> it = uploadFiles.iterator();
        		while(it.hasNext()) {
        			Map<?, ?> uploadMaps = (Map<?, ?>)it.next();
        			if(uploadMaps != null && Grapes.isNotEmpty(uploadMaps.get("file"))) {
        				((File)(uploadMaps.get("file"))).delete();
        			}
        		}
        	}
            ActionContext.removeContext();
        }
    }

    public void destroy() {
    }
    
    /**
     * Looks up a public method taking one String; any reflection error is printed and null is
     * returned.
     */
    private Object invokeStringMethod(Object object, String methodName, String value) {
    	Class<?> cls = object.getClass();
    	try {
    		Method method = cls.getMethod(methodName, String.class);
    		return method.invoke(object, value);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return null;
    }
    
    private boolean isMultipart() {
    	HttpServletRequest request = ActionContext.getRequest();
        // The content type is lowercased before matching, so "Multipart/form-data" also counts.
        if (request.getContentType() !=  null && request.getContentType().toLowerCase().startsWith("multipart")) {
            return true;
        }
        return false;
    }

    private String getCheckResult() {
    	// Requires Booleans under "update" and "serialno@verify" in the root config map.
    	boolean update = ((Boolean)ixnoliaMaps.get("update")).booleanValue();
    	boolean verify = ((Boolean)ixnoliaMaps.get("serialno@verify")).booleanValue();
    	if(Grapes.isPing(IxnoLiaConfig.CHECK_URL) && (update || verify)) {
        	// With both flags set, the URL is CHECK_URL plus "check.gen?name=" NAME, "&update="
        	// RELEASE and "&authorize=" with the configured serial number.
        	StringBuffer checkUrl = new StringBuffer(IxnoLiaConfig.CHECK_URL);
        	checkUrl.append("check.gen?name="+ IxnoLiaConfig.NAME);
    		if(update) {
    			checkUrl.append("&update="+ IxnoLiaConfig.RELEASE);
    		}
    		if(verify) {
    			checkUrl.append("&authorize="+ ixnoliaMaps.get("serialno"));
    		}
    		return Grapes.getURLText(checkUrl.toString());
    	}
    	return null;
    }
    
    private void report(String error, boolean warn) {
        HttpServletRequest httpRequest = ActionContext.getRequest();
        HttpServletResponse httpResponse = ActionContext.getResponse();
        String ip = Browser.getIP(httpRequest);
        // When warn is true, the raw error text is written to the response and the writer is
        // closed, then the message is logged at error level with the client IP and a tab. When
        // warn is false, the message is only logged at debug level and the response is untouched.
        if(warn) {
        	try {
        		httpResponse.getWriter().write(error);
        		httpResponse.getWriter().flush();
        		httpResponse.getWriter().close();
        	}catch (Exception e) {
        		e.printStackTrace();
			}
        	logger.error(new StringBuilder(String.valueOf(ip)).append("\t").append(error).toString());
        }else {
        	logger.debug(new StringBuilder(String.valueOf(ip)).append("\t").append(error).toString());
        }
    }
    
    private void report(String error) {
        // Passes devMode as warn, so in dev mode the detailed text reaches the client; in
        // production it is only logged at debug and the response body stays empty.
        report(error, this.devMode);
    }
}
