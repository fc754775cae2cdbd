package com.dalvatec.webframework;

/**
 * This class is for the <Stop> tag. The <Stop> tag aborts execution and
 * reports a message built from its <Msg> child.
 *
 * Examples: <Stop/> stops with no message. <Stop> <Msg>Your explicit
 * message</Msg> </Stop> stops with the explicit message.
 */
public class StopGo extends GoImpl {
	/**
	 * Handles the <Stop> tag by calling parseMsgTag() of StopGoData and
	 * finally throwing a GoDeriveError carrying the resulting message.
	 */
	@Override
	protected void exec(GoFactory goFactory) throws Exception {
		int len;
		((StopGoData) m_GoData).init(m_CDOManager, m_ClfySession);
		len = ((StopGoData) m_GoData).getChildLength();

		if (len == 0) {
			throw new GoDeriveError(); // Stop with no child tag
		} else if (len > 1) {
			throw new GoDeriveError(
					"Stop node should only have one child which is a Msg node");
		} else if (len == 1) {
			((StopGoData) m_GoData).parseMsgTag();
			throw new GoDeriveError(((StopGoData) m_GoData).getMessages()
					.toString());
		}
	}
}
