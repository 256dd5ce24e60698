<%@ page pageEncoding="UTF-8"%>
<p>Error: ${actionErrors}</p>
