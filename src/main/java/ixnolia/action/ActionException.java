/*
 * Runtime exception whose message, in dev mode, is prefixed with the class, method and line of the
 * top stack frame (where it was created), e.g. "a.B.run[line:12]:" followed by the plain message.
 */
package ixnolia.action;

import grapes.Grapes;

import java.util.Map;

import ixnolia.config.ActionConfig;

/**
 * 系统异常处理
 * 
 */
public class ActionException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * Read when the exception is constructed; null when there is no current action context, and
	 * then the flag is read with true as its default.
	 */
	private Map<String, String> config = ActionContext.getContext() != null ? ActionContext.getContext()
			.getActionConfig() : null;
	private boolean devMode = Grapes
			.isBoolean(config != null ? config.get(ActionConfig.ACTION_DEVMODE) : null, true);

	public ActionException(Throwable cause) {
		super(cause);
	}

	public ActionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ActionException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return (devMode ? getPosition() : "") + super.getMessage();
	}

	private String getPosition() {
		StackTraceElement[] traceElement = getStackTrace();
		String className = traceElement[0].getClassName();
		return className + "." + traceElement[0].getMethodName() + "[line:"
				+ traceElement[0].getLineNumber() + "]:";
	}
}
