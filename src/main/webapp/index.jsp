<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<html>
<head><title>SynoMex</title></head>
<body>
<form method="post" action="index.jsp">
<ae:synomex name="content" inc="synomex/" imageurl="/images/" imagepath="/var/www/images/">
<p>Hello <b>SynoMex</b> &amp; friends</p>
</ae:synomex>
<input type="submit" value="Save">
</form>
</body>
</html>
