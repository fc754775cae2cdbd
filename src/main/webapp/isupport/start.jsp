<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><head><title>Start</title></head><body>
<p id="welcome">Welcome, <%= ((com.dalvatec.cbo.Session)session.getAttribute("SessionObject")).getItem("user.login_name") %>
(<%= session.getAttribute("application") %>).</p>
<clfy:checklicense licenses="UNIV_CSUPT" evalIfNoLicense="true"><p id="nolicence">No iSupport licence.</p></clfy:checklicense>
<form method="post" action="<%= request.getContextPath() %>/iSupport">
<input type="hidden" name="WorkerBean" value="com.dalvatec.webframework.LogoffWB">
<input type="submit" value="Log off">
</form></body></html>
