<%@ taglib prefix="ae" uri="/WEB-INF/synomex.tld" %>
<ae:synomex name="body" inc="inc/" quickfonts="Arial,Verdana" quickstyles="red,blue" quickstylenames="Red"
	toolbar="quickfont,quickformat,quickfontsize,quickstyles,|,||,table,image,bold,mybtn">x</ae:synomex>
