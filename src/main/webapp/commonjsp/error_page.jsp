<%@ page contentType="text/html; charset=UTF-8" import="com.dalvatec.webframework.MessageBean" %>
<% MessageBean msg = (MessageBean)request.getAttribute("MessageBean"); %>
<html><head><title>Error</title></head><body>
<p id="error"><%= msg == null || msg.getString(MessageBean.BODY).length() == 0 ? "An error occurred." : msg.getString(MessageBean.BODY) %></p>
</body></html>
