/*
 * Builds an in-memory Struts module with one working mapping and one broken one, renders FormTag
 * through Spring's mock page context, and checks the exact markup and the scoped attributes left
 * behind. Portal tests fill the static utilities slot through the StandInPortletApiUtils listener,
 * and the @After method empties it again. Tests that render twice call setUp again, since output
 * accumulates in one page context.
 */
package com.ibm.struts.taglib.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.portal.struts.common.PortletApiUtils;

import javax.servlet.ServletContextEvent;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import portal.standin.StandInPortletApiUtils;

/**
 * Drives the tag as a JSP container does, outside a portal and inside the portal's stand-in.
 */
public class FormTagTest {

	protected MockServletContext context;
	protected MockPageContext pageContext;
	protected FormTag tag;

	@Before
	public void setUp() {
		context = new MockServletContext();
		ModuleConfigImpl config = new ModuleConfigImpl("");
		FormBeanConfig bean = new FormBeanConfig();
		bean.setName("logonForm");
		bean.setType(DynaActionForm.class.getName());
		bean.addFormPropertyConfig(new FormPropertyConfig("theName", "java.lang.String", null));
		config.addFormBeanConfig(bean);
		ActionMapping logon = new ActionMapping();
		logon.setPath("/logon");
		logon.setName("logonForm");
		config.addActionConfig(logon);
		ActionMapping nobean = new ActionMapping();
		nobean.setPath("/nobean");
		nobean.setName("missingForm");
		config.addActionConfig(nobean);
		// The default-module lookup finds the config here in application scope; lookupErrors
		// removes it to test the case with no config.
		context.setAttribute(Globals.MODULE_KEY, config);
		// This is an extension mapping, so the action /logon.do renders as /app/logon.do in plain
		// mode.
		context.setAttribute(Globals.SERVLET_KEY, "*.do");
		MockHttpServletRequest request = new MockHttpServletRequest(context, "GET", "/app/index.jsp");
		request.setContextPath("/app");
		pageContext = new MockPageContext(context, request, new MockHttpServletResponse());
		tag = new FormTag();
		tag.setPageContext(pageContext);
		tag.setAction("/logon.do");
	}

	@After
	public void leavePortal() {
		// Runs even when a portal test fails, so later tests do not inherit StandInPortletApiUtils
		// and render portal URLs.
		PortletApiUtils.setUtilsInstance(null);
	}

	private void enterPortal() {
		new StandInPortletApiUtils().contextInitialized(new ServletContextEvent(context));
	}

	protected String render() throws Exception {
		// While the tag is open it must be the current form in request scope; afterwards that
		// attribute and the bean attribute must both be gone.
		tag.doStartTag();
		assertSame(tag, pageContext.getAttribute("org.apache.struts.taglib.html.FORM", PageContext.REQUEST_SCOPE));
		tag.doEndTag();
		assertNull(pageContext.getAttribute("org.apache.struts.taglib.html.FORM", PageContext.REQUEST_SCOPE));
		assertNull(pageContext.getAttribute("org.apache.struts.taglib.html.BEAN", PageContext.REQUEST_SCOPE));
		return pageContext.getContentAsString();
	}

	@Test
	public void plainForm() throws Exception {
		tag.setMethod("get");
		tag.setStyleClass("c");
		tag.setEnctype("e");
		tag.setOnreset("r()");
		tag.setOnsubmit("s()");
		tag.setStyle("st");
		tag.setStyleId("i");
		tag.setTarget("t");
		// The tag writes its attributes in a fixed order, so the match is exact; with no scope
		// set, the bean lands in session scope.
		assertEquals("<form name=\"logonForm\" method=\"get\" action=\"/app/logon.do\" class=\"c\" enctype=\"e\""
			+ " onreset=\"r()\" onsubmit=\"s()\" style=\"st\" id=\"i\" target=\"t\"></form>", render());
		assertTrue(pageContext.getAttribute("logonForm", PageContext.SESSION_SCOPE) instanceof DynaActionForm);
	}

	@Test
	public void validateReplacesOnsubmit() throws Exception {
		tag.setOnsubmit("s()");
		tag.setValidate(true);
		// With validate on, the tag's validate call replaces s(), and the method defaults to post.
		assertEquals("<form name=\"logonForm\" method=\"post\" action=\"/app/logon.do\""
			+ " onsubmit=\"return validatelogonForm(this);\"></form>", render());
	}

	@Test
	public void focusScript() throws Exception {
		tag.setFocus("theName");
		assertEquals("<form name=\"logonForm\" method=\"post\" action=\"/app/logon.do\"></form>\r\n"
			+ "<script type=\"text/javascript\" language=\"JavaScript\">\r\n  <!--\r\n"
			+ "  var focusControl = document.forms[\"logonForm\"].elements[\"theName\"];\r\n\r\n"
			+ "  if (focusControl.type != \"hidden\") {\r\n     focusControl.focus();\r\n  } \r\n"
			+ "  // -->\r\n</script>\r\n", render());

		// In XHTML mode the language attribute is dropped, the focus code is wrapped in setFocus
		// and run by setTimeout after 500, and focusIndex 2 becomes focusControl[2].
		setUp();
		pageContext.setAttribute(Globals.XHTML_KEY, "true");
		tag.setFocus("theName");
		tag.setFocusIndex("2");
		tag.setFocusTimeout("500");
		assertTrue(render().endsWith("</form>\r\n<script type=\"text/javascript\">\r\n  function setFocus () { \r\n"
			+ "  var focusControl = document.forms[\"logonForm\"].elements[\"theName\"];\r\n\r\n"
			+ "  if (focusControl.type != \"hidden\") {\r\n     focusControl[2].focus();\r\n  } \r\n"
			+ "  } \r\n  setTimeout (setFocus, 500); \r\n</script>\r\n"));
	}

	@Test
	public void noMarkupStillCreatesBean() throws Exception {
		tag.setGenerateMarkup(false);
		tag.setFocus("theName");
		// With markup off, even the focus script is dropped, yet the bean is still created.
		assertEquals("", render());
		assertTrue(pageContext.getAttribute("logonForm", PageContext.SESSION_SCOPE) instanceof DynaActionForm);
	}

	@Test
	public void beanFromNameAndType() throws Exception {
		tag.setName("other");
		tag.setType(DynaActionForm.class.getName());
		assertTrue(render().startsWith("<form name=\"other\""));
		assertTrue(pageContext.getAttribute("other", PageContext.SESSION_SCOPE) instanceof DynaActionForm);
	}

	@Test
	public void lookupErrors() throws Exception {
		// One tag fails four ways in turn: an unknown path, a mapping whose bean is not
		// configured, a name with no type, and no module config. Each throw must also leave the
		// exception under EXCEPTION_KEY.
		tag.setAction("/missing.do");
		assertLookupFails();
		tag.setAction("/nobean.do");
		assertLookupFails();
		tag.setAction("/logon.do");
		tag.setName("other");
		assertLookupFails();
		context.removeAttribute(Globals.MODULE_KEY);
		assertLookupFails();
	}

	private void assertLookupFails() {
		try {
			tag.doStartTag();
			fail();
		} catch (JspException e) {
			assertSame(e, pageContext.getAttribute(Globals.EXCEPTION_KEY, PageContext.REQUEST_SCOPE));
		}
	}

	@Test
	public void token() throws Exception {
		// A session token becomes a hidden field inside the form; the XHTML run closes that field
		// with a slash.
		pageContext.getSession().setAttribute(Globals.TRANSACTION_TOKEN_KEY, "abc");
		assertTrue(render().endsWith("><input type=\"hidden\" name=\"org.apache.struts.taglib.html.TOKEN\" value=\"abc\"></form>"));

		setUp();
		pageContext.getSession().setAttribute(Globals.TRANSACTION_TOKEN_KEY, "abc");
		pageContext.setAttribute(Globals.XHTML_KEY, "true");
		assertTrue(render().endsWith(" value=\"abc\" /></form>"));
	}

	@Test
	public void portalForm() throws Exception {
		// From here on the bean name is _app_logonForm, and the validate and focus scripts use
		// that name.
		enterPortal();
		tag.setUrlType("action");
		tag.setWindowState("maximized");
		tag.setPortletMode("view");
		tag.setValidate(true);
		tag.setFocus("theName");
		String out = render();
		// The URL is the page for urlType action, then the state and mode, then the Struts path
		// without the context, /logon.do, encoded to %2Flogon.do.
		assertTrue(out.startsWith("<form name=\"_app_logonForm\" method=\"post\""
			+ " action=\"/app/portal/action?windowState=maximized&portletMode=view&strutsAction=%2Flogon.do\""
			+ " onsubmit=\"return validate_app_logonForm(this);\"></form>"));
		assertTrue(out.contains("document.forms[\"_app_logonForm\"]"));
	}

	@Test
	public void portalGetForm() throws Exception {
		enterPortal();
		tag.setMethod("GET");
		// With no urlType the page is /portal/standard, and a GET form carries the encoded action
		// as a hidden field instead of in the URL; the method keeps the case it was given.
		assertEquals("<form name=\"_app_logonForm\" method=\"GET\" action=\"/app/portal/standard\">"
			+ "<input type=\"hidden\" name=\"strutsAction\" value=\"%2Flogon.do\">\n</form>", render());
	}
}
