/*
 * Holds the parts of a request path produced by ActionConfig.getAnalyze. ActionFilter reads
 * appUri, spaceName, actionName and methodName to locate the action and template, and writes
 * actionRoute itself. toString prints all seven fields in declaration order, printing null for any
 * field that was never set.
 */
package ixnolia.config.bean;

/**
 * 类ActionUri.java的实现描述：请求路径解析结果
 */
public class ActionUri {
	private String uri;
	private String appUri;
	private String appAlias;
	private String spaceName;
	/**
	 * Set by ActionFilter to the built action class name, not by the path analysis.
	 */
	private String actionRoute;
	private String actionName;
	private String methodName;
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getAppUri() {
		return appUri;
	}
	public void setAppUri(String appUri) {
		this.appUri = appUri;
	}
	public String getAppAlias() {
		return appAlias;
	}
	public void setAppAlias(String appAlias) {
		this.appAlias = appAlias;
	}
	public String getSpaceName() {
		return spaceName;
	}
	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
	}
	public String getActionRoute() {
		return actionRoute;
	}
	public void setActionRoute(String actionRoute) {
		this.actionRoute = actionRoute;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	/* 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Produces text such as "ActionUri[uri=/a/b.do, appUri=null, ...]" with every field listed
		// even when null.
		StringBuilder messages = new StringBuilder();
		messages.append(getClass().getSimpleName());
		messages.append("[");
		messages.append("uri=").append(uri);
		messages.append(", appUri=").append(appUri);
		messages.append(", appAlias=").append(appAlias);
		messages.append(", spaceName=").append(spaceName);
		messages.append(", actionRoute=").append(actionRoute);
		messages.append(", actionName=").append(actionName);
		messages.append(", methodName=").append(methodName);
		messages.append("]");
		return messages.toString();
	}
}
