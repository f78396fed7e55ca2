/*
 * Static helpers through which the portal-enabled tags reach Struts state from a page context: the
 * module configuration through RequestUtils, and the ActionServlet straight from the application
 * scope.
 */
package com.ibm.struts.util;

import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

/**
 * <p>Request utilities for the portal-enabled Struts tags.</p>
 */
public class WpsRequestUtils {

	/**
	 * @param pageContext The page context of the current request
	 * @return the module configuration of the request, else of the
	 * application, or null when Struts has none.
	 */
	public static ModuleConfig getModuleConfig(PageContext pageContext) {
		return RequestUtils.getModuleConfig(pageContext);
	}

	/**
	 * @param pageContext The page context of the current request
	 * @return the ActionServlet that Struts keeps in the application scope,
	 * or null when none was started.
	 */
	public static ActionServlet getActionServlet(PageContext pageContext) {
		// Looks in the application scope only; if something other than an ActionServlet is stored
		// under that key, the cast throws ClassCastException.
		return (ActionServlet) pageContext.getAttribute(
			Globals.ACTION_SERVLET_KEY, PageContext.APPLICATION_SCOPE);
	}
}
