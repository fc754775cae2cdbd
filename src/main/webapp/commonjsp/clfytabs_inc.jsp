<%@ page import="java.util.ArrayList,com.dalvatec.jsptags.TabObject" %>
<% ArrayList tabs = (ArrayList)request.getAttribute("childTabs"); %>
<table id="<%= request.getAttribute("tabctrlid") %>" name="<%= request.getAttribute("tabctrlname") %>" width="<%= request.getAttribute("width") %>"><tr>
<% for (int i = 0; i < tabs.size(); i++) { %><td class="tab"><%= ((TabObject)tabs.get(i)).label %></td><% } %>
</tr></table>
<% if (request.getAttribute("iframeid") != null) { %><iframe id="<%= request.getAttribute("iframeid") %>" height="<%= request.getAttribute("iframeheight") %>" width="100%"></iframe><% } %>
