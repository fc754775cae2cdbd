<%@ page contentType="text/html; charset=UTF-8" import="com.dalvatec.webframework.MessageBean" %>
<% MessageBean msg = (MessageBean)request.getAttribute("MessageBean"); %>
<html><head><title>Message</title></head><body>
<p id="message"><%= msg == null ? "" : msg.getString(MessageBean.BODY) %></p>
</body></html>
