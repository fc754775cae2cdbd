<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body><form name="tags">
<clfy:datetime name="due" type="datetime" value="3/5/2024"/>
<clfy:datetime name="opened" type="date" value="3/5/2024" readonly="readonly"/>
<clfy:datetime name="ends" type="datetime" value="12/31/2023 11:45:00 PM"/>
<clfy:elapsedtime name="spent" value="3725"/>
<select name="prio"><clfy:optionlist type="user" choicelistname="Priority"/></select>
<select name="tz"><clfy:optionlist type="timezone" setselection="Europe/Berlin"
 choicelistobj="<%= ((com.dalvatec.cbo.Session)session.getAttribute(\"SessionObject\")).getTimeZoneChoiceList() %>"/></select>
<select name="pay"><clfy:dropdownlist><BindElement name="payBE" type="UserChoiceList"><CdoColInfo name="PayCol"/>
<ChoiceListInfo><CDOUserChoiceList name="PayCol" choiceListName="Payment Method"/></ChoiceListInfo></BindElement></clfy:dropdownlist></select>
<clfy:lookup id="caseLookup" bename="caseBE" tabindex="3"/>
<clfy:rowedit id="rowEdit" accesskey="e"/>
<clfy:tabledropdown id="columns" alt="Columns"/>
<clfy:tabledropdown id="licensed" licenses="UNIV_CSUPT"/>
<clfy:tabs id="tabs" name="tabs" initPage="/isupport/tags/inc.jsp"><clfy:tab label="General"/><clfy:tab label="Notes"/></clfy:tabs>
<a id="helpLink">Help</a><clfy:help appName="iAdmin" helpId="tags" controlId="helpLink"/>
</form></body></html>
