<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Session timed out</title></head><body>
<p id="timeout"><%= request.getAttribute("err_msg") == null ? "Your session has timed out." : request.getAttribute("err_msg") %></p>
<a href="<%= request.getContextPath() %>/iSupport">Log on again</a>
</body></html>
