/*
 * Finds a process by objid, loads its type-0 proc_diag through the process2proc_diag relation in
 * one bulk query, and parses the diag text into a DOM document. External entities and external DTD
 * loading are turned off.
 */
package com.dalvatec.script;

import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.AbortException;

import java.io.StringReader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the script of a process manager show page: the diagram XML of the
 * process, kept in its proc_diag of type 0.
 */
public class ScrPMShowPageData
{
	/**
	 * Returns the script document of the process with the objid.
	 */
	public Document getScriptXML(Session session, String procObjid)
	{
		FormContext form = session.createFormContext();
		try
		{
			Generic process = form.createGenericBO("process");
			process.setDataFields("objid");
			// Parsing the objid as a long keeps the filter numeric; bad input throws
			// NumberFormatException, which passes through unwrapped.
			process.setFilter("objid = " + Long.parseLong(procObjid.trim()));
			Generic diag = form.createGenericBO("proc_diag");
			diag.setDataFields("diag");
			diag.setFilter("type = 0");
			diag.setParentBO(process);
			diag.setParentRelation("process2proc_diag");
			// Querying the parent's bulk also fills diag, because diag was attached to process as
			// a child.
			process.getBulk().query();
			if (diag.getCount() == 0)
				throw new AbortException("No script found for process " + procObjid);

			DOMParser parser = new DOMParser();
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser.parse(new InputSource(new StringReader(diag.getValue("diag").toString())));
			return parser.getDocument();
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AbortException("Script of process " + procObjid + " cannot be read: " + e.getMessage());
		}
		finally
		{
			// Runs on every path, including after the return, so the form context is always
			// released.
			form.release();
		}
	}
}
