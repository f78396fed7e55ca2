/*
 * A mutable holder of three optional strings, passed to createPortletURIWithStrutsURL; each starts
 * as null, and StandInPortletApiUtils leaves a null state or mode out of the URL.
 */
package com.ibm.portal.struts.common;

/**
 * <p>The attributes of a portlet URI: its type, and the window state and
 * portlet mode that it asks for.</p>
 */
public class PortletURIAttributes {

	/**
	 * No default is set here; StandInPortletApiUtils appends this value to the path as is, so a
	 * null type shows up as the literal text null.
	 */
	protected String uriType = null;

	protected String windowState = null;

	protected String portletMode = null;

	/**
	 * @return Returns the uriType.
	 */
	public String getUriType() {
		return uriType;
	}
	/**
	 * @param uriType The portlet URI type, "standard" for example.
	 */
	public void setUriType(String uriType) {
		this.uriType = uriType;
	}
	/**
	 * @return Returns the windowState, or null for no change.
	 */
	public String getWindowState() {
		return windowState;
	}
	/**
	 * @param windowState The windowState to set. Either maximized, normal or minimized.
	 */
	public void setWindowState(String windowState) {
		this.windowState = windowState;
	}
	/**
	 * @return Returns the portletMode, or null for no change.
	 */
	public String getPortletMode() {
		return portletMode;
	}
	/**
	 * @param portletMode The portletMode to set. Either edit, view or help.
	 */
	public void setPortletMode(String portletMode) {
		this.portletMode = portletMode;
	}
}
