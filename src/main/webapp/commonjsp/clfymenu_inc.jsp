<%@ page import="com.dalvatec.jsptags.Menu,com.dalvatec.jsptags.Menubar" %>
<% Menubar mb = (Menubar)request.getAttribute("menubar"); %>
<div id="<%= request.getAttribute("menubarid") %>" style="width:<%= request.getAttribute("width") %>"></div>
<script>
var menuUiWin = new MenuBar("<%= request.getAttribute("menubarid") %>", "<%= request.getAttribute("extholderid") %>");
<% for (int i = 0; i < mb.menuList.size(); i++) { Menu m = (Menu)mb.menuList.get(i); %>menuUiWin.addMenu("<%= m.id %>", "<%= m.getCaption() %>");
<%= m.generateMenuScript(pageContext) %>
<% } %></script>
