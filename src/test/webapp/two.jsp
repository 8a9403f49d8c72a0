<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="first" inc="inc/" imageurl="/images/" imagepath="/srv/images/">one<% if(request.getParameter("wait") != null) Thread.sleep(1500); %></ae:synomex>
appkey=<%= application.getAttribute("synomex.encryptkey") %>;
<ae:synomex name="second" inc="inc/" imageurl="/images/" imagepath="/srv/images/">two</ae:synomex>
editjsMap=<%= application.getAttribute("synomex.editjsMap") %>
