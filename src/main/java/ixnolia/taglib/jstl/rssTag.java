/*
 * Reads an RSS document through XMLConvert and exposes the resulting list to the tag body under
 * var in the chosen scope. Type "string", the default, hands the bundle straight to XMLConvert;
 * type "file" formats the bundle as a path and requires that the file exist. The variable is
 * removed and all state reset at the end tag.
 */
package ixnolia.taglib.jstl;

import grapes.Files;
import grapes.Grapes;
import grapes.pack.xml.XMLConvert;

import java.io.File;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.jasper.tagplugins.jstl.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * rssTag.java
 * </p>
 * <p>
 * rss tag
 * </p>
 * 
 */
public class rssTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static Logger logger=LoggerFactory.getLogger(rssTag.class);
	/**
	 * The type must be one of these values; it is checked before the bundle is used.
	 */
	private String[] types={"string","file"};
	private String var,type,bundle;
	private int scope=0;
	private XMLConvert converter;
	
	public rssTag(){
		super();
		reset();
	}
	
	private void reset(){
		var=null;
		scope=PageContext.PAGE_SCOPE;
		type="string";
		bundle=null;
		converter=null;
	}
	
	/**
	 * @param var
	 *            the var to set
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * @param scope
	 *            the scope to set
	 */
	public void setScope(String scope) {
		this.scope = Util.getScope(scope);
	}
	
	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @param bundle
	 *            the bundle to set
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	public int doStartTag() throws JspException {
		
		// The check runs on every start, so a type left at its reset default of "string" always
		// passes.
		if(!Grapes.contains(types,type)){
			logger.error("type is error[string(url)\u3001file]");
			throw new JspException("type is error[string(url)\u3001file]");
		}
		
		// With an empty bundle, converter stays null; getRSS then throws inside setRssAttribute,
		// which is caught, so the method returns false and the body is skipped.
		if(Grapes.isNotEmpty(bundle)){
			if("file".equalsIgnoreCase(type)){
				bundle=Files.format(bundle);
				File file=Files.getFile(bundle);
				// A missing file throws, where a failed read only skips the body.
				if(!file.exists()){
					logger.error("This file not exist:"+bundle);
					throw new JspException("This file not exist:"+bundle);
				}
				converter=new XMLConvert(file);
			}else{
				converter=new XMLConvert(bundle);
			}
		}
		
		if(Grapes.isEmpty(var)){
			logger.error("var is null");
			throw new JspException("var is null");
		}
		
		if(setRssAttribute()){
			return EVAL_BODY_INCLUDE;
		}
		
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException{
		// Removing the variable limits it to the tag body, and reset clears type, bundle and
		// converter for the next use.
		pageContext.removeAttribute(var,scope);
		reset();
		return EVAL_PAGE;
	}
	
	public void release(){
		super.release();
		reset();
	}
	
	/**
	 * <p>
	 * setRssAttribute
	 * </p>
	 * @return boolean
	 */
	private boolean setRssAttribute(){
		try {
			List list=converter.getRSS();
			pageContext.setAttribute(var,list,scope);
			return true;
		} catch (Throwable e){
			logger.error(e.getMessage(),e);
			return false;
		}
	}
	
}
