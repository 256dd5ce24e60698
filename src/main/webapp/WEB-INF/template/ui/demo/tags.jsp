<%@ page pageEncoding="UTF-8"%>
<%@ taglib prefix="ix" uri="/WEB-INF/ixnolia.tld"%>
<p>if: <ix:if test="${param.a == 'yes'}">A<ix:elseif test="${param.b == 'yes'}"/>B<ix:else/>C</ix:if></p>
<p>file: <ix:file var="files" bundle="WEB-INF/template/ui/demo" extes="ftl,vm" size="1" order="name asc">${files.results[0].name} of ${files.pageCount}</ix:file></p>
<p>json: <ix:json var="json" bundle="${param.json}">${json.name} ${json.version}</ix:json></p>
<p>rss: <ix:rss var="items" type="${empty param.rssType ? 'string' : param.rssType}" bundle="${param.rss}">${items[0].title}|${items[1].title}</ix:rss></p>
<p>isEmpty: ${ix:isEmpty(param.none)} ${ix:isNotEmpty(param.a)} ${ix:getBoolean('true')}</p>
<p>substring: ${ix:substring('Hello World', 5, '...')}</p>
<p>urlEncode: ${ix:urlEncode('a b&c')} ${ix:urlDecode('a+b%26c')}</p>
<p>nrbr: ${ix:nrbr(param.lines)} ${ix:text('<b>', false)}</p>
<p>dateTime: ${ix:dateTime(86400000, 'yyyy-MM-dd HH:mm', 'UTC')}</p>
<p>friendTime: ${ix:friendTime(param.since, '[', ']', false)}</p>
