<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex inc="inc/">a</ae:synomex>
<ae:synomex name="b">b</ae:synomex>
<ae:synomex name="c" inc="inc/" imageurl="/images/">c</ae:synomex>
<ae:synomex name="d" inc="inc/" imagepath="/srv/images/">d</ae:synomex>
