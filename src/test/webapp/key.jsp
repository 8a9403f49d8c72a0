<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="body" inc="inc/" imageurl="/images" imagepath="/srv/images" encryptkey="secret" upload="false" activscan="true">x</ae:synomex>
<% for(java.util.Enumeration e = session.getAttributeNames(); e.hasMoreElements();){ String n = (String)e.nextElement(); %>
session <%= n %>=<%= session.getAttribute(n) %>
<% } %>
