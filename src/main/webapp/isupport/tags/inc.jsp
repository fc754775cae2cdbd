<%-- The page the tag pages include (its page class version: /pageclass/demo/isupport/tags/inc.jsp). --%>
<p id="inc">Base page: <%= request.getAttribute("greeting") %></p>
