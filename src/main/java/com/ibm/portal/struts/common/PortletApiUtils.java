/*
 * Declares what the Struts tags need from the portal: turning an action into a portlet URL,
 * carrying that URL as a request parameter, and namespacing a form bean name. It also keeps one
 * static slot for the implementation in use. That slot is the only switch between portal and plain
 * mode, so callers read it with getUtilsInstance and must treat null as no portal. Whoever fills
 * the slot must also empty it, because it outlives requests, pages and tests alike.
 */
package com.ibm.portal.struts.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * <p>The portal's portlet utilities. The portal hands its own in with
 * <code>setUtilsInstance</code>; outside a portal there are none, and the
 * Struts tags fall back to plain Struts.</p>
 */
public abstract class PortletApiUtils {

	/**
	 * Shared by every caller loaded by the same class loader, and it keeps the last value set
	 * until setUtilsInstance is called again.
	 */
	private static PortletApiUtils utilsInstance = null;

	/**
	 * @return the utilities that the portal handed in, or null outside a portal.
	 */
	public static PortletApiUtils getUtilsInstance() {
		return utilsInstance;
	}

	/**
	 * @param instance The portal's utilities, or null to take them out.
	 */
	public static void setUtilsInstance(PortletApiUtils instance) {
		utilsInstance = instance;
	}

	/**
	 * @param action The Struts action, as the form tag's action attribute gives it
	 * @param pageContext The page context of the current request
	 * @return the Struts URL of the action.
	 */
	public abstract String getActionMappingURL(String action, PageContext pageContext);

	/**
	 * @param request The current request
	 * @param strutsAction The Struts URL to carry, or null for none
	 * @param uriAtts The type, window state and portlet mode of the URI
	 * @return the portlet URI; its <code>toString()</code> is the URL.
	 */
	public abstract Object createPortletURIWithStrutsURL(HttpServletRequest request,
			String strutsAction, PortletURIAttributes uriAtts);

	/**
	 * @param strutsAction The Struts URL
	 * @param request The current request
	 * @return the Struts URL encoded for a request parameter.
	 */
	public abstract String encodeAction(String strutsAction, HttpServletRequest request);

	/**
	 * @return the name of the request parameter that carries the Struts action.
	 */
	public abstract String getStrutsActionParameterName();

	/**
	 * @param beanName The form bean name
	 * @param request The current request
	 * @return the bean name in the namespace of this portlet.
	 */
	public abstract String getEncodedBeanName(String beanName, HttpServletRequest request);
}
