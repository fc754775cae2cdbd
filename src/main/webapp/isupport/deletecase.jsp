<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Delete case</title></head><body></body></html>
