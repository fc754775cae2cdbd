/*
 * Subclass of BindFrameGo whose constructor gives both inherited script buffers new, empty
 * StringBuffers.
 */
package com.dalvatec.webframework;

public class CBindFrameGo extends BindFrameGo
{
	public CBindFrameGo()
	{
		m_jScriptString = new StringBuffer();
		m_sJSString = new StringBuffer();
	}
}
