<%@ page contentType="text/html; charset=UTF-8" import="com.dalvatec.webframework.MessageBean" %>
<%-- Shows the CDOs of its spec case_bos.xml, bound to the load bean's BOs. --%>
<html><head><title>Case BOs</title></head><body>
<%= ((MessageBean)request.getAttribute("MessageBean")).getAttXmlData() %>
</body></html>
