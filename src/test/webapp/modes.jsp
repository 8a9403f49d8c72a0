<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="plain" inc="inc/" applet="off">plain &lt;b&gt;</ae:synomex>
<ae:synomex name="forced" inc="inc/" applet="on">forced</ae:synomex>
