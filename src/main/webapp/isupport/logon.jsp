<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector" %>
<%!
	/* The options of a list: values and their titles from the logon bean, else the one default. */
	String options(Object vals, Object strs, Object sel, String def)
	{
		Vector v = vals == null ? new Vector(java.util.Arrays.asList(def.split(","))) : (Vector)vals;
		Vector s = strs == null ? v : (Vector)strs;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			sb.append("<option value=\"" + v.get(i) + "\"" + (v.get(i).equals(sel) ? " selected" : "") + ">" + s.get(i) + "</option>");
		return sb.toString();
	}
%>
<html><head><title>Logon</title></head><body>
<form method="post" action="<%= request.getContextPath() %>/iSupport">
<input type="hidden" name="login_page" value="1">
<input type="hidden" name="__IsNotifier" value="false">
<input type="hidden" name="WorkerBean" value="com.dalvatec.webframework.StartPageWB">
<p id="err_msg"><%= request.getAttribute("err_msg") == null ? "" : request.getAttribute("err_msg") %></p>
<p>User name <input name="__username"> Password <input type="password" name="__password"></p>
<p>Locale <select name="__locale"><%= options(request.getAttribute("locale_val"), request.getAttribute("locale_str"), request.getAttribute("sel_locale"), "en_US") %></select>
Time zone <select name="__timezone"><%= options(request.getAttribute("tz_val"), request.getAttribute("tz_str"), request.getAttribute("sel_time_zone"), "UTC") %></select>
Application <select name="Login_To"><%= options(null, null, request.getAttribute("sel_app_name"), "iAdmin,iSupport,iCallCenter,iSales,imOrder,OMS,iBillingManager,CIM,Analytics,iQuality,iChangeManager") %></select></p>
<input type="submit" value="Log on">
</form></body></html>
