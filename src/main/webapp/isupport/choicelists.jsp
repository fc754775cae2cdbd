<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Choice lists</title></head><body></body></html>
