/* Stand-in for the vendor's order management web login (mellano.oms.web.OmsLogin): there is no order
 * management server here, so the login is only recorded in the HTTP session. */
package mellano.oms.web;

import javax.servlet.http.HttpServletRequest;

import mellano.core.CoreSession;

public class OmsLogin
{
	/** The HTTP session attribute that holds the session logged in to order management. */
	public static final String SESSION_ATTRIBUTE = "mellano.oms.web.OmsLogin";

	public static void loginToOms(HttpServletRequest request, CoreSession session)
	{
		request.getSession().setAttribute(SESSION_ATTRIBUTE, session);
	}
}
