/*
 * Acts on the enclosing ifTag. If an earlier branch succeeded, it has the parent record its
 * buffered text; otherwise it clears the parent's buffer and marks the parent succeeded. Outside
 * an ifTag it throws.
 */
package ixnolia.taglib.jstl;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

/**
 * <p>
 * elseTag.java
 * </p>
 * <p>
 * if else tag
 * </p>
 * 
 */
public class elseTag extends BodyTagSupport {

	private static final long serialVersionUID = 1L;

	public int doStartTag() throws JspException {
		
		Tag parent = getParent();
        if( parent != null && parent instanceof ifTag ) {
            ifTag testTag = (ifTag)parent;
            // setBody keeps only the first text it captures, so a later branch cannot replace it.
            if( testTag.isSucceed() ) {
                testTag.setBody();
            } else {
            	testTag.getBodyContent().clearBody();
            	testTag.setSucceed();
            }
            return EVAL_BODY_BUFFERED;                        
        }
		
		throw new JspTagException("else tag must inside if tag");
	}

	public void release() {
		super.release();
	}
	
}
