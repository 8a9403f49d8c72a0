<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="first" inc="inc/" imageurl="/images/" imagepath="/srv/images/">one</ae:synomex>
appkey=<%= application.getAttribute("synomex.encryptkey") %>;
<ae:synomex name="second" inc="inc/" imageurl="/images/" imagepath="/srv/images/">two</ae:synomex>
editjsMap=<%= application.getAttribute("synomex.editjsMap") %>
