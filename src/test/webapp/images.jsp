<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="off" inc="inc/" imageurl="" imagepath="" toolbar="image">off</ae:synomex>
<ae:synomex name="on" inc="inc/" imageurl="/images/" imagepath="/srv/images/" toolbar="image">on</ae:synomex>
