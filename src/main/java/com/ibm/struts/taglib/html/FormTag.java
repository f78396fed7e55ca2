package com.ibm.struts.taglib.html;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;
import com.ibm.struts.util.WpsRequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.util.RequestUtils;

/**
 *  <p>Portal - enabled version of <code>org.apache.struts.taglib.html.FormTag</code>.
 * In the portal environment, requests need to be processed through a
 * URL that refers to a portlet, not to the WebSphere Application server.
 * </p>
 * <p>This tag overrides renderFormStartElement and re-implements it
 * to generate an appropriate URL.
 * </p>
 * <blockquote><code>	&lt;WPS:form portletMode="view" windowState="maximized" action="/action.do" focus="theName"&gt; <br/>
&lt;WPS:text property="theName" /&gt; &lt;br/&gt;<br/>
&lt;WPS:text property="theEmail" /&gt; &lt;br/&gt;<br/>
&lt;WPS:submit /&gt; <br/>
&lt;/WPS:form&gt;<br/>
</code></blockquote>
 *
 * <ul>
 * <li>focus: the "set focus" JavaScript code is included, optionally
 * delayed by focusTimeout.</li>
 * <li>validate: when true, the onsubmit attribute is replaced by a call
 * to the Struts-generated validate function for the form.</li>
 * <li>styleId: generates a valid form element.</li>
 * <li>generateMarkup: generates no form end/start markup. However, the
 * Struts currentForm is still created and you can use form tags specifying
 * a form name that is not null. </li>
 * <li>urlType: the portlet URL type to pass on; defaults to "standard".</li>
 * </ul>
 */

public class FormTag extends
		org.apache.struts.taglib.html.FormTag {

	private Log log = LogFactory.getLog(FormTag.class);	
	
	/** Name of bean encoded for namespacing, if necessary */
	protected String encodedBeanName = null;

	/**
	 * @return Returns the urlType. Defaults to "standard".
	 */
	public String getUrlType() {
		return urlType;
	}
	/**
	 * @param urlType The Portlet URI type. "standard" is the default.
	 */
	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
	/**
	 * Passed on to the portlet URL attributes. "standard" is the default type.
	 */
	protected String urlType = "standard";
	
	/**
	 * @return Returns the windowState
	 */
	public String getWindowState() {
		return windowState;
	}
	/**
	 * @param windowState The windowState to set. Either maximized, normal or minimized. Default is
	 * no change in window state.
	 */
	public void setWindowState(String windowState) {
		this.windowState = windowState;
	}
	protected String windowState = null;
	
	/**
	 * @return the focusTimeout
	 */
	public String getFocusTimeout() {
		return focusTimeout;
	}
	/**
	 * @param focusTimeout Time, in milliseconds, to wait before setting the focus. 
	 */
	public void setFocusTimeout(String focusTimeout) {
		this.focusTimeout = focusTimeout;
	}
	protected String focusTimeout = null;
	
	/**
	 * @return Returns the portletMode.
	 */
	public String getPortletMode() {
		return portletMode;
	}
	/**
	 * @param portletMode The portletMode to set. Either edit, view or help. Default is
	 * no change in portlet mode.
	 */
	public void setPortletMode(String portletMode) {
		this.portletMode = portletMode;
	}
	protected String portletMode= null;
	
	/**
	 * @return Returns the validate attribute.
	 */
	public boolean getValidate() {
		return validate;
	}
	/**
	 * Call Struts' validate() Javascript function. Default is false. When true,
	 * any onsubmit attribute is replaced.
	 * 
	 * @param validate The validate to set.
	 */
	public void setValidate(boolean validate) {
		this.validate = validate;
	}
	protected boolean validate = false;
	
	/**
	 * The Struts URI (ex: /search.do or altMappingName:search.do).
	 */
	protected String strutsAction = null;
	
	/**
	 * @return Returns the generateMarkup attribute.
	 */
	public boolean getGenerateMarkup() {
		return generateMarkup;
	}
	/**
	 * @param generateMarkup Specify whether to generate the HTML markup for the form.
	 * The Struts ActionForm data bean is created either way.
	 */
	public void setGenerateMarkup(boolean generateMarkup) {
		this.generateMarkup = generateMarkup;
	}
	/**
	 * When false, neither this tag's start markup nor its end markup is written.
	 */
	protected boolean generateMarkup = true;

	/**
	 * <p>Generate the start element (the FORM itself), using a portlet URL
	 * as the action when portlet utilities are available.</p>
	 */
		
	protected String renderFormStartElement() {

		if (log.isDebugEnabled()) {
			log.debug("-> renderFormStartElement");
		}

		HttpServletResponse response =
			(HttpServletResponse) this.pageContext.getResponse();

		StringBuffer results = new StringBuffer();


		if (this.getGenerateMarkup()) {
			// Kept in a field because doEndTag builds the focus script's document.forms lookup
			// from the same name. The form's name attribute and that lookup must match.
			this.encodedBeanName = getEncodedBeanName();
			
			results.append("<form");
			results.append(" name=\"");
			results.append(encodedBeanName);
			results.append("\"");
	
			results.append(" method=\"");
			// The form method defaults to post when none is given.
			results.append((method == null) ? "post" : method);
	
			results.append("\" action=\"");
			String url = "";
			PortletApiUtils utilsInstance
									  = PortletApiUtils.getUtilsInstance();
			if (utilsInstance != null) {
				HttpServletRequest request = 
					(HttpServletRequest) this.pageContext.getRequest();
	
				PortletURIAttributes uriAtts = new PortletURIAttributes();
				uriAtts.setUriType(this.urlType);
				uriAtts.setWindowState(this.windowState);
				uriAtts.setPortletMode(this.portletMode);
				// store for end tag
				strutsAction = utilsInstance.getActionMappingURL(action,
																 pageContext);
				if (log.isDebugEnabled()) {
					log.debug("strutsAction: " + strutsAction);
				}
				Object uri;
				// equalsIgnoreCase means "GET" and "get" both count. doEndTag uses the same test
				// to decide whether to write the hidden action field.
				if (method != null && method.equalsIgnoreCase("get")) {
					// For GET the Struts action goes into a hidden field
					// written by the end tag instead of the URI
					uri = utilsInstance.createPortletURIWithStrutsURL(request,
																	  null,
																	  uriAtts);
				} else {
					uri = utilsInstance.createPortletURIWithStrutsURL(request,
																	  strutsAction,
																	  uriAtts);				
				}
					
				url = uri.toString();
				results.append(url);
			} else {
				// Without portlet utilities this falls back to the plain Struts action URL.
				// encodeURL lets the container add session tracking to it.
				results.append(
					response.encodeURL(
						RequestUtils.getActionMappingURL(action,pageContext)));
			}
			results.append("\""); 
	
			if (styleClass != null) {
				results.append(" class=\"");
				results.append(styleClass);
				results.append("\"");
			}
	
			if (enctype != null) {
				results.append(" enctype=\"");
				results.append(enctype);
				results.append("\"");
			}
	
			if (onreset != null) {
				results.append(" onreset=\"");
				results.append(onreset);
				results.append("\"");
			}
			if (validate) {
				// Validation replaces any onsubmit the page set. The function name is built from
				// the encoded bean name, so bean "logonForm" gives "return
				// validatelogonForm(this);". The assignment writes the inherited onsubmit field,
				// so the change stays on this tag instance.
				onsubmit = "return validate" + encodedBeanName+"(this);";
			} 
	
			if (onsubmit != null) {
				results.append(" onsubmit=\"");
				results.append(onsubmit);
				results.append("\"");
			}
	
			if (style != null) {
				results.append(" style=\"");
				results.append(style);
				results.append("\"");
			}
	
			if (styleId != null) {
				results.append(" id=\"");
				results.append(styleId);
				results.append("\"");
			}
			if (target != null) {
				results.append(" target=\"");
				results.append(target);
				results.append("\"");
			}
	
			results.append(">");
			
		}


		if (log.isDebugEnabled()) {
			log.debug(
				"<- renderFormStartElement returning " + results.toString());
		}
		return results.toString();
	}

	/**
	 * Process the end of this form.  The following process is implemented:
	 *
	 * <ul>
	 * <li>Remove the bean and form attributes saved by the start tag</li>
	 * <li>For GET forms in a portal, render the Struts action as a hidden field</li>
     * <li>Renders set focus JavaScript if a 'focus' attribute is
     *     specified.
     *         Again from the Struts javadocs:
     * <p> The name and optional index attributes of the input element to 
     *     receive the focus. If you specify a field name of
     *     "myform.mybean.myprop", the JavaScript added will be as follows:
     *     <blockquote><code>
     *     &lt;script&gt; &lt;!--
     *     var focusControl = document.forms[].elements["myform.mybean.myprop"];
     *     if (focusControl.type != "hidden") { 
     *         focusControl.focus(); 
     *     } 
     *     // --&gt; &lt;/script&gt;
     *     </code></blockquote>
     * </p></li>
	 * </ul>
	 *
	 * @exception JspException if a JSP exception has occurred
	 */
	public int doEndTag() throws JspException {

		// Remove any bean created to represent this tag's body
		pageContext.removeAttribute("org.apache.struts.taglib.html.BEAN",PageContext.REQUEST_SCOPE);
		// Both attributes are removed even when generateMarkup is false, because the form bean is
		// created either way.
		pageContext.removeAttribute("org.apache.struts.taglib.html.FORM",PageContext.REQUEST_SCOPE);

		if (this.getGenerateMarkup()) {
	
			StringBuffer results = new StringBuffer();

			// if get method, append a hidden markup field with action
			PortletApiUtils utilsInstance
			  = PortletApiUtils.getUtilsInstance();
			// All four conditions must hold for the hidden field to be written. strutsAction is
			// only set by the start tag when markup is generated and portlet utilities exist.
			if (utilsInstance != null
			    && method != null && method.equalsIgnoreCase("get")
			    && strutsAction != null) {
					HttpServletRequest request = (HttpServletRequest) 
								   this.pageContext.getRequest();
					// The hidden field carries the encoded action, not the raw Struts path. The
					// result is stored back into strutsAction.
					strutsAction = utilsInstance.encodeAction(strutsAction, request);
					results.append("<input type=\"hidden\" name=\""
						   + utilsInstance.getStrutsActionParameterName() +"\""
						   +" value=\"" + strutsAction + "\">\n");		
			}
		
			try {
				results.append("</form>");
			
				if (focus != null) {
					results.append("\r\n");
					results.append(getJsStartElement());
					// Some browsers may NOT understand JavaScript
					// comments if you're running in XHTML 1.1
					if (!isXhtml()) {
						// The HTML comment wrapper is skipped for XHTML, and the closing "// -->"
						// below follows the same test.
						results.append("  <!--\r\n");
					}
					// With a timeout, the focus code is wrapped in a setFocus function, which the
					// setTimeout call further down runs later.
					if (focusTimeout != null) {
						results.append("  function setFocus () { \r\n");
					}

					// make the JavaScript to set focus
					String fieldString = 
						"document.forms[\"" + encodedBeanName + 
							"\"].elements[\"" + focus + "\"]";
												
					results.append(
						"  var focusControl = " + fieldString + ";\r\n\r\n");
					results.append(
						"  if (focusControl.type != \"hidden\") {\r\n");

	
					// The index is applied only to the focus() call; the hidden-type check above
					// runs on the unindexed control. For example, focusIndex "2" gives
					// "focusControl[2].focus();".
					String index = "";
					if (focusIndex != null) {
						index = "[" + focusIndex + "]";
					}

					results.append(
						"     focusControl" + index + ".focus();\r\n  } \r\n");

							
					if (focusTimeout != null) {
						results.append("  } \r\n");
						// focusTimeout goes into the script verbatim, so it must be numeric text.
						// For example, "500" gives "setTimeout (setFocus, 500);".
						results.append("  setTimeout (setFocus, " + focusTimeout +"); \r\n");
					}
					
					if (!isXhtml()) {
						results.append("  // -->\r\n");
					}

					results.append("</script>\r\n");

				}
				// Print this value to our output writer
				JspWriter writer = pageContext.getOut();
				writer.print(results.toString());
			} catch (IOException e) {
				// IOException is wrapped so that the tag method only throws JspException.
				throw new JspException(messages.getMessage("common.io", e.toString()));
			}
		}
		// The rest of the page is always processed.
		return EVAL_PAGE;
	}
	
		/**
		 * Look up and cache required resources of which this tag is nested
		 * within.  The default implementation retrieves the "beanName", 
		 * "beanScope", and "beanType" tag handlers from our pageContext,
		 * and gets the module configuration of the requested module.
		 * Any result can be changed in subtypes, but making sure that necessary 
		 * protected attributes are set.
		 *
		 * @throws JspException if an error occurs retrieving the required
		 *  resources 
		 */
		protected void lookup() throws JspException {

		// Locate the module configuration
		moduleConfig = WpsRequestUtils.getModuleConfig(pageContext);

		// The exception is stored under the Struts EXCEPTION request attribute before it is
		// thrown, so an error page can read it. The checks below do the same.
		if (moduleConfig == null) {
			JspException e = new JspException(messages.getMessage("formTag.collections"));
			pageContext.setAttribute("org.apache.struts.action.EXCEPTION", e,
									 PageContext.REQUEST_SCOPE);
			throw e;
		}


		// Locate the action servlet instance
		this.servlet = WpsRequestUtils.getActionServlet(pageContext);

		// Locate our ActionMapping and corresponding FormBean
		String mappingName = RequestUtils.getActionMappingName(action);
		this.mapping = (ActionMapping)
			moduleConfig.findActionConfig(mappingName);
		if (mapping == null) {
			JspException e = new JspException
				(messages.getMessage("formTag.mapping",
									 mappingName));
			pageContext.setAttribute("org.apache.struts.action.EXCEPTION", e,
									 PageContext.REQUEST_SCOPE);
			throw e;
		}

		// Determine the form bean characteristics to use
		if (name != null) {
			// A name given without a type is rejected, because the bean's class cannot be known.
			if (this.type == null) {
				JspException e = new JspException
					(messages.getMessage("formTag.nameType"));
				pageContext.setAttribute("org.apache.struts.action.EXCEPTION", e,
										 PageContext.REQUEST_SCOPE);
				throw e;
			}
			this.beanName = name;
			// An explicit name with no scope defaults to session scope.
			this.beanScope = (scope == null) ? "session" : scope;
			this.beanType = type;
		} else {
			FormBeanConfig config =
				moduleConfig.findFormBeanConfig(mapping.getName());
			if (config == null) {
				JspException e = new JspException
					(messages.getMessage("formTag.formBean",
										 mapping.getName()));
				pageContext.setAttribute("org.apache.struts.action.EXCEPTION", e,
										 PageContext.REQUEST_SCOPE);
				throw e;
			}
			// Without a name, bean name, scope and type all come from the action mapping and its
			// form-bean config.
			this.beanName = mapping.getAttribute();
			this.beanScope = mapping.getScope();
			this.beanType = config.getType();
		}


	}


	/**
	 * @return the opening tag for a JavaScript block
	 */
	private String getJsStartElement() {
		// opening tag for JavaScript element
		String jsStartElement = "<script type=\"text/javascript\"";
		// The language attribute is written only for HTML output.
		if (!isXhtml()) {
			jsStartElement += " language=\"JavaScript\"";
		}
		jsStartElement += ">\r\n";
		
		return jsStartElement;
	}

	private boolean isXhtml() {
		// The flag is a string in page scope. Null and any value other than "true" (in any case)
		// mean HTML, not XHTML.
		return "true".equalsIgnoreCase((String) 
						   this.pageContext.getAttribute("org.apache.struts.globals.XHTML", PageContext.PAGE_SCOPE));
	}
	
	/**
	 * @return the bean name encoded for this portlet by the portlet
	 * utilities, or the plain bean name when none are available.
	 */
	public String getEncodedBeanName() {
		
		// This local shadows the encodedBeanName field. This method does not change the field.
		String encodedBeanName = this.beanName;
		
		PortletApiUtils utilsInstance
			  = PortletApiUtils.getUtilsInstance();
		if (utilsInstance != null)
 		{
			  encodedBeanName = utilsInstance.getEncodedBeanName(beanName,
					  (HttpServletRequest) pageContext.getRequest());

		}
		return encodedBeanName;		
	}
	/**
	 * Renders the synchronizer token as an HTML hidden field. Override HTMLTags AND TagUtils versions
	 * for XHTML compatibility.
	 *
	 * @return the token string to be inserted into the form, or a
	 * zero-length String if the synchronizer token does not exist
	 * in the user's session.
	 */

	protected String renderToken() {
		StringBuffer results = new StringBuffer();

		HttpSession session = pageContext.getSession();
		// With no session there can be no token, and an empty string is returned.
		if (session != null) { 
			String token =
				(String) session.getAttribute("org.apache.struts.action.TOKEN");
			if (token != null) {
				results.append("<input type=\"hidden\" name=\"");
				results.append("org.apache.struts.taglib.html.TOKEN");
				results.append("\" value=\"");
				results.append(token);
				// XHTML requires the self-closing form of the input element.
				if (isXhtml()) {
					results.append("\" />");
				} else {
					results.append("\">");
				}
			}
		}
	return results.toString();
	}
}
