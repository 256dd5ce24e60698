/*
 * Buffers its body and writes it out at the end only when a branch has succeeded. The succeed flag
 * and captured body are shared with nested elseifTag and elseTag, which read and change them
 * through the public methods. The state is reset after each end tag.
 */
package ixnolia.taglib.jstl;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * <p>
 * ifTag.java
 * </p>
 * <p>
 * if expression tag
 * </p>
 * 
 */
public class ifTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	private boolean test,succeed;
	private String body =null;
	
	public ifTag(){
		super();
		reset();
	}
	
	private void reset() {
        test=false;
        succeed=false;
        body =null;
    }
	
	public void setTest(boolean test){
		this.test=test;
	}

    public void setSucceed() {
        succeed=true;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /**
     * Only the first call captures anything, trimmed, so later calls leave it unchanged.
     */
    public void setBody() {
        if(body ==null) {
        	body =bodyContent.getString().trim();
        }
    }

	public String getBody() {
    	// When no child captured text, the whole buffered content at end time is used.
    	if(body ==null) {
    		return bodyContent.getString().trim();
    	}else{
    		return body;
    	}

    }

	public int doStartTag() throws JspException {
        if( test) { 
            setSucceed();
        }
		return EVAL_BODY_BUFFERED;
	}
	
    public int doEndTag() throws JspException {
        try {
        	if(succeed)
        		pageContext.getOut().write(getBody());
        } catch(IOException e) {
            throw new JspException("IOError while writing the body: "+e.getMessage(), e);
        }
        // Resetting after the write makes a reused handler start its next use with succeed false
        // and no captured body.
        reset();
        return super.doEndTag();
    }

    @Override
	public void release() {
		super.release();
        reset();
	}
	
}
