/*
 * Reads parser settings and parser objects from the ixnolia-parse.xml resource through XMLConvert,
 * checking the shared Cache before reading. getProps collects the prop elements under the props
 * node named parse, adds a result path and a loader path taken from ActionConfig, and stores the
 * map in the cache. getProperties copies that map into a Properties object. getMaps reads the
 * elements of one category under /ixnolia/parse and, for "type" and "tool", turns each element's
 * text into a bean; type providers are configured with getProperties, so the props map is built
 * before any provider.
 */
package ixnolia.config;

import grapes.Grapes;
import grapes.cache.Cache;
import grapes.pack.xml.XMLConvert;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ixnolia.parse.ParseProvider;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 类ParseConfig.java的实现描述：解析器配置
 */
public class ParseConfig {
    private static Logger logger = LoggerFactory.getLogger(ParseConfig.class);
    private static String configFile = "ixnolia-parse.xml";
    
    public static final String TEMPLATE_IMPORT = "jstl.template.import";
    public static final String RESULT_PATH = "resource.result.path";
    public static final String LOADER_PATH = "resource.loader.path";
    
    private Cache cache = Cache.getInstance();
    /**
     * Base directory for LOADER_PATH, which is this path plus "../../" plus the result uri.
     */
    private String resourcePath = Grapes.getResourcePath(this);
    private ActionConfig actionConfig = new ActionConfig();
    
    /**
     * 获得解析器配置属性信息
     * 
     * @return
     */
    @SuppressWarnings({ "unchecked" })
    public Map<String, String> getProps() {
    	String key = Cache.getKey("ixnolia", "parse", "props");
    	// A cache hit returns the stored map without rereading the XML file.
    	Map<String, String> maps = (Map<String, String>) cache.getData(key);
    	if(maps != null) return maps;
    	
        maps = new HashMap<String, String>();
        try {
            XMLConvert xmlConvert = new XMLConvert(Grapes.getResourceStream(this, configFile));
            List<Element> list = xmlConvert.getXmlOperate().selectNodes("/ixnolia/props[@name='parse']/prop");
            for (Element e : list) {
                String pname = e.attributeValue("name");
                // Props with a missing or empty name attribute are skipped; a repeated name
                // overwrites the earlier value.
                if(Grapes.isNotEmpty(pname)) maps.put(pname, e.getText());
            }
        } catch (Exception e) {
            // On a read or XPath failure only the message is logged, and the two path entries
            // below are still added and cached.
            logger.error(e.getMessage());
        }
        maps.put(RESULT_PATH, actionConfig.getProps("ixnolia.result.uri"));
        // Example: with resourcePath "/app/WEB-INF/classes/" and ixnolia.result.uri "views/", the
        // loader path is "/app/WEB-INF/classes/../../views/".
        maps.put(LOADER_PATH, resourcePath+"../../"+actionConfig.getProps("ixnolia.result.uri"));
        
        cache.addData(key, maps);
        return maps;
    }
    
    public Properties getProperties(){
    	Properties props = new Properties();
    	props.putAll(getProps());
    	return props;
    }
    
    /**
     * 按类型获得解析器的处理对象
     * 
     * @param category 配置类型
     * @return Map<String, Object>
     */
    @SuppressWarnings("unchecked")
	public Map<String, Object> getMaps(String category) {
    	// An empty category returns null before the cache is consulted.
    	if(Grapes.isEmpty(category)) return null;
    	
    	String key = Cache.getKey("ixnolia", "parse", category);
    	Map<String, Object> maps = (Map<String, Object>) cache.getData(key);
    	if(maps != null) return maps;
    	
        maps = new HashMap<String, Object>();
        try {
            XMLConvert xmlConvert = new XMLConvert(Grapes.getResourceStream(this, configFile));
            // The category is appended as given, so "type" selects /ixnolia/parse/type.
            List<Element> list = xmlConvert.getXmlOperate().selectNodes(new StringBuilder("/ixnolia/parse/").append(category).toString());
            for (Element e : list) {
                String name = e.attributeValue("name");
                String value = e.getText();
                // Elements lacking a name attribute or text are ignored.
                if(name == null || value == null) continue;
                
                // Categories other than type and tool still match nodes but put nothing in the
                // map, so the result is empty.
                if("type".equalsIgnoreCase(category)) {
                	ParseProvider parseProvider = null;
                	try {
                		parseProvider = (ParseProvider) Grapes.getBean(value);
                		// Each provider receives the full parser properties before it is stored
                		// under its name.
                		parseProvider.configure(getProperties());
                		maps.put(name, parseProvider);
                		logger.info("Init template parse provider: "+ name);
                	} catch(Exception e1) {
                		// A failing provider is logged and left out, and the loop continues with
                		// the rest.
                		logger.error("Unable to init template parse provider: "+ name);
                	}
                } else if("tool".equalsIgnoreCase(category)) {
                	Object toolProvider = null;
                	try {
                		toolProvider = Grapes.getBean(value);
                		maps.put(name, toolProvider);
                		logger.info("Init template tool: "+ name);
                	} catch(Exception e1) {
                		logger.warn("Unable to init template tool: "+ name);
                	}
                }
            }
		} catch (Exception e) {
			logger.error(e.getMessage());
			// A failure reading the file yields null rather than a partial map, so callers must
			// handle null.
			maps = null;
		}
        return maps;
    }
}
