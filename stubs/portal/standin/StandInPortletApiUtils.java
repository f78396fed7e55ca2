/*
 * A stand-in for the portal, which cannot be had here: it hands in its own
 * portlet utilities when the web app starts, and takes them out when it stops.
 */
package portal.standin;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

/**
 * <p>The portal's portlet utilities, played by the stand-in. The portlet's
 * page is <code>CONTEXT/portal/URITYPE</code>, and its namespace is made of
 * the web app's context path.</p>
 */
public class StandInPortletApiUtils extends PortletApiUtils implements ServletContextListener {

	/**
	 * Hands the stand-in in as the portal's utilities.
	 */
	public void contextInitialized(ServletContextEvent event) {
		setUtilsInstance(this);
	}

	/**
	 * Takes the stand-in out.
	 */
	public void contextDestroyed(ServletContextEvent event) {
		setUtilsInstance(null);
	}

	/**
	 * @return the action's Struts path inside the web app, such as /logon.do.
	 */
	public String getActionMappingURL(String action, PageContext pageContext) {
		String url = RequestUtils.getActionMappingURL(action, pageContext);
		return url.substring(((HttpServletRequest) pageContext.getRequest()).getContextPath().length());
	}

	/**
	 * @return the URL of the portlet's page, with the window state, portlet
	 * mode and Struts action as parameters where they are given.
	 */
	public Object createPortletURIWithStrutsURL(HttpServletRequest request,
			String strutsAction, PortletURIAttributes uriAtts) {
		StringBuffer url = new StringBuffer(request.getContextPath());
		url.append("/portal/").append(uriAtts.getUriType());
		String separator = "?";
		if (uriAtts.getWindowState() != null) {
			url.append(separator).append("windowState=").append(uriAtts.getWindowState());
			separator = "&";
		}
		if (uriAtts.getPortletMode() != null) {
			url.append(separator).append("portletMode=").append(uriAtts.getPortletMode());
			separator = "&";
		}
		if (strutsAction != null) {
			url.append(separator).append(getStrutsActionParameterName()).append("=")
				.append(encodeAction(strutsAction, request));
		}
		return url;
	}

	/**
	 * @return the action, URL-encoded in UTF-8.
	 */
	public String encodeAction(String strutsAction, HttpServletRequest request) {
		try {
			return URLEncoder.encode(strutsAction, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * @return the name of the parameter that carries the Struts action.
	 */
	public String getStrutsActionParameterName() {
		return "strutsAction";
	}

	/**
	 * @return the bean name behind the portlet's namespace, which is the web
	 * app's context path with each character that a script name cannot hold
	 * made an underscore.
	 */
	public String getEncodedBeanName(String beanName, HttpServletRequest request) {
		return request.getContextPath().replaceAll("\\W", "_") + "_" + beanName;
	}
}
