package ixnolia.taglib.jstl;

import grapes.Dates;
import grapes.Grapes;
import grapes.page.FilePage;
import grapes.page.Pager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.jasper.tagplugins.jstl.Util;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * fileTag.java
 * </p>
 * <p>
 * Directory file tag
 * </p>
 * 
 */
public class fileTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private static Logger logger=LoggerFactory.getLogger(fileTag.class);
	/**
	 * Files are listed relative to two levels above this class's resource path.
	 */
	private String basePath=Grapes.getResourcePath(this)+"../../";
	private String var,fileName,bundle,extes,genre,order;
	private int scope=0,size=0,page=0,maxPageCount=0;
	private long time=0;
	private HttpServletRequest request = null;
	private HttpSession session = null;
	
	/**
	 * fileTag constructor
	 */
	public fileTag(){
		super();
		reset();
	}
	
	/**
	 * Reset
	 */
	private void reset(){
		var=null;
		scope=PageContext.PAGE_SCOPE;
		fileName=null;
		size=1;
		page=0;
		bundle="";
		extes="*";
		time=Dates.getTimeMillis();
		genre="all";
		order="time desc";
		maxPageCount=0;
		request = null;
		session = null;
	}
	
	/**
	 * @param var
	 *            the var to set
	 */
	public void setVar(String var) {
		this.var = var;
	}

	/**
	 * @param scopeName
	 *            the scope to set
	 */
	public void setScope(String scopeName) {
		this.scope = Util.getScope(scopeName);
	}

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
    /**
     * @param size
     *            the size to set
     */
    public void setSize(int size) {
        this.size = size;
    }
    
	/**
	 * @param page
	 *            the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}
	
    /**
     * @param bundle
     *            the bundle to set
     */
    public void setBundle(String bundle) {
        this.bundle = bundle;
    }
    
    /**
     * @param extes
     *            the extes to set
     */
    public void setExtes(String extes) {
        this.extes = extes;
    }
    
	/**
	 * @param time
	 *            the time to set
	 */
	public void setTime(String time) {
		this.time = Dates.parseLong(time);
	}
	
    /**
     * @param genre
     *            the genre to set
     */
    public void setGenre(String genre) {
        this.genre = genre;
    }
    
    /**
     * @param order
     *            the order to set
     */
    public void setOrder(String order) {
        this.order = order;
    }
    
	
	public int doStartTag() throws JspException{
		request=(HttpServletRequest)pageContext.getRequest();
		session=pageContext.getSession();
		
		// Session values set by other pages override tag attributes for page count, page number
		// and page name.
		Object maxPageCount=session.getAttribute("maxPageCount");
		Object pageNumber=session.getAttribute("pageNumber");
		Object pageName=session.getAttribute("pageName");
		if(Grapes.isNotEmpty(maxPageCount)){
			this.maxPageCount=Integer.parseInt(maxPageCount.toString());
		}
		if(Grapes.isNotEmpty(pageNumber)){
			this.page=Integer.parseInt(pageNumber.toString());
		}
		if(Grapes.isNotEmpty(pageName)){
			this.fileName=pageName.toString();
		}
		
		// The request "page" parameter is used only when no page was set; a non-numeric value
		// leaves it 0.
		if(page==0&&Grapes.isNotEmpty(request.getParameter("page"))){
			page=Grapes.isInteger(request.getParameter("page"), 0);
		}
		
		// Without a page name, the request URI serves as the pager's file name.
		if(Grapes.isEmpty(fileName)){
			fileName=request.getRequestURI();
		}
		
		if(Grapes.isEmpty(var)){
			logger.error("var is null");
			throw new JspException("var is null");
		}
		
		if(fetchPage()){
			return EVAL_BODY_INCLUDE;
		}
		return SKIP_BODY;
	}
	
	public int doEndTag() throws JspException{
		// The pager is visible only inside the tag body; it is removed at end and state is reset
		// for tag reuse.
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
	 * fetchPage
	 * </p>
	 * @return boolean
	 */
	private boolean fetchPage(){
		try {
			FilePage filePage=new FilePage();
			filePage.setPager(fileName,size,page);
			Pager pager=filePage.getResults(basePath+bundle,extes,time,genre,order);
			pageContext.setAttribute(var,pager,scope);
			// Keeps the largest page count seen in the session, so it only grows.
			if(pager.getPageCount()>maxPageCount){
				pageContext.setAttribute("maxPageCount",pager.getPageCount(),PageContext.SESSION_SCOPE);
			}
			return true;
		} catch (Throwable e){
			logger.error(e.getMessage(),e);
			return false;
		}
	}
	
}
