<%@ page pageEncoding="UTF-8"%>
<p>JSP: Hello, ${param.name}! ${config.name} ${config.version}</p>
