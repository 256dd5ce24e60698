package ixnolia.taglib.jstl;

import grapes.Files;
import grapes.Grapes;
import grapes.pack.JSON;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.jasper.tagplugins.jstl.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * jsonTag.java
 * </p>
 * <p>
 * json tag
 * </p>
 * 
 */
public class jsonTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static Logger logger=LoggerFactory.getLogger(jsonTag.class);
	private String var,bundle,charset;
	/**
	 * reset replaces this 0 with PAGE_SCOPE before any use.
	 */
	private int scope=0;
	
	public jsonTag(){
		super();
		reset();
	}
	
	private void reset(){
		var=null;
		scope=PageContext.PAGE_SCOPE;
		bundle=null;
		charset=null;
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
		// Util.getScope turns the scope name into a PageContext scope constant.
		this.scope = Util.getScope(scope);
	}
	
	/**
	 * @param bundle
	 *            the bundle to set
	 */
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}

	/**
	 * @param charset
	 *            the charset to set
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public int doStartTag() throws JspException {
		
		 if(Grapes.isNotEmpty(bundle)&&(Grapes.startsWithIgnoreCase(bundle,"http://")||Grapes.startsWithIgnoreCase(bundle,"https://"))){
			 // The bundle is overwritten with the fetched text, so setJsonAttribute parses the
			 // response; reset restores null at the end tag.
			 bundle=Files.getURLText(bundle,charset);
		 }
		
		if(Grapes.isEmpty(var)){
			logger.error("var is null");
			throw new JspException("var is null");
		}
		
		if(setJsonAttribute()){
			return EVAL_BODY_INCLUDE;
		}
		
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException{
		// Removing the variable here limits it to the tag body, and reset clears the attributes so
		// a reused handler starts fresh.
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
	 * setJsonAttribute
	 * </p>
	 * @return boolean
	 */
	private boolean setJsonAttribute(){
		try {
			Map map=new HashMap();
			if(Grapes.isNotEmpty(bundle)){
				map=(Map)JSON.toObject(bundle,Map.class);
			}
			pageContext.setAttribute(var,map,scope);
			return true;
		} catch (Throwable e){
			logger.error(e.getMessage(),e);
			return false;
		}
	}
	
}
