<%@ page contentType="text/html; charset=UTF-8" import="com.dalvatec.webframework.MessageBean" %>
<%-- Shows the message and the CDOs the worker bean returns as CDO XML islands. --%>
<html><head><title>Data</title></head><body>
<%= ((MessageBean)request.getAttribute("MessageBean")).getAttXmlData() %>
</body></html>
