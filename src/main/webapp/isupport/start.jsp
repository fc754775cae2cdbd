<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Start</title></head><body>
<p id="welcome">Welcome, <%= ((com.dalvatec.cbo.Session)session.getAttribute("SessionObject")).getItem("user.login_name") %>
(<%= session.getAttribute("application") %>).</p>
<form method="post" action="<%= request.getContextPath() %>/iSupport">
<input type="hidden" name="WorkerBean" value="com.dalvatec.webframework.LogoffWB">
<input type="submit" value="Log off">
</form></body></html>
