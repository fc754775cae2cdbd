<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Desktop</title></head><body>
<p id="desktop">Desktop</p>
</body></html>
