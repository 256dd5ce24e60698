/*
 * Works like elseTag, but it clears and marks the parent only when its own test is true. With a
 * false test and no earlier success, the parent is left unchanged. Outside an ifTag it throws.
 */
package ixnolia.taglib.jstl;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>
 * elseifTag.java
 * </p>
 * <p>
 * if elseif tag
 * </p>
 * 
 */
public class elseifTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;
	/**
	 * The constructor and release both set this to false, so a reused handler starts with a false
	 * test.
	 */
	private boolean test;
	
	public elseifTag(){
		super();
		reset();
	}
	
    private void reset() {
        test=false;
    }
    
	public void setTest(boolean test){
		this.test=test;
	}

	public int doStartTag() throws JspException {
        Tag parent = getParent();
        if( parent != null && parent instanceof ifTag ) {
            ifTag testTag = (ifTag)parent;
            if( testTag.isSucceed() ) {
                testTag.setBody();
            } else {
                // Example: the parent test is false and this test is true, so the parent's buffer
                // is cleared and succeed is set; a following else then only calls setBody.
                if( test== true) { 
                	testTag.getBodyContent().clearBody();
                	testTag.setSucceed();
                }
            }
        } else { 
            throw new JspTagException("elseif tag must inside if tag.");
        }
        return EVAL_BODY_BUFFERED;
    }

	public void release() {
		super.release();
        reset();
	}
	
}
