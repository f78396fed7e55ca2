<%@ taglib uri="urn:wps-struts-form" prefix="WPS" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<html>
<body>
<WPS:form portletMode="view" windowState="maximized" action="/logon.do" focus="theName">
<html:text property="theName" /> <br/>
<html:text property="theEmail" /> <br/>
<html:submit />
</WPS:form>
<WPS:form action="/logon.do" method="get">
<html:text property="theName" /> <html:submit />
</WPS:form>
</body>
</html>
