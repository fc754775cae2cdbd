/*
 * Exercises the object layer in-process: a query-map graph that loads a user and that user's
 * cases, save beans that must commit or undo all their objects together, and the copy of CDO text
 * into a typed value object. Every save test builds its bean through saveBean and calls release in
 * a finally block, on success and failure alike. The commit test ends by saving a fixed address
 * back, so later runs see the same employee row.
 */
package com.dalvatec.webframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.xvo.CaseVo;
import com.mellano.fesdk.webframework.Cache;

import org.junit.Test;

/**
 * Query maps and save beans read and write the Clarify objects (on the H2 stand-in).
 */
public class CboQuerySaveTest
{
	@Test
	public void queryMapFiltersSortsAndFollowsParentRelation() throws Exception
	{
		Session s = CboTestSupport.session();
		CdoManager mgr = new CdoManager();
		mgr.setXML("<owner O=\"user\" type=\"A\"></owner><cases O=\"case\" type=\"B\"></cases>");
		// The query filters the owner by login name, then loads that owner's cases through
		// user2case sorted by id_number descending, so C-2 comes before C-1.
		String graph = "<Go type=\"Sequence\"><GoInline type=\"QueryMap\"><clfyQuery><CDOBO name=\"owner\"><Filter>"
			+ "<Field name=\"login_name\" operator=\"Eq\">csr1</Field></Filter></CDOBO><CDOBOCOL name=\"cases\" parent=\"owner\" "
			+ "path=\"user2case\"><Sort><Field name=\"id_number\" order=\"D\"/></Sort></CDOBOCOL></clfyQuery></GoInline></Go>";
		CboTestSupport.run(new NextPageWBGoFactory(s, new BeanFactory(s), new JspUtil()), mgr, graph);
		// objid 11 is the user the login-name filter matches in the test data.
		assertEquals("11", mgr.getCdoByName("owner").getFieldValue("objid"));
		CdoCol cases = mgr.getCdoColByName("cases");
		assertEquals(2, cases.getCount());
		assertEquals("C-2 C-1", cases.get(0).getFieldValue("id_number") + " " + cases.get(1).getFieldValue("id_number"));
	}

	@Test
	public void saveBeanCommitsOrRollsBackAllItsObjects()
	{
		// Prefix of an employee CDO with a dirty e_mail field; each call appends an address and
		// the closing tags.
		String mail = "<emp O=\"employee\" type=\"A\"><objid>21</objid><e_mail D=\"true\">";
		save(mail + "carla@example.org</e_mail></emp>");
		assertEquals("carla@example.org", value("employee", 21, "e_mail"));
		try
		{
			// A single save holding both the employee and an overlong case title must fail as a
			// whole.
			save(mail + "lost@example.org</e_mail></emp><zcase O=\"case\" type=\"A\"><objid>170</objid><title D=\"true\">"
				+ tooLongTitle() + "</title></zcase>");
			fail("overlong title saved");
		}
		catch (CboError e)
		{
		}
		// The employee change made in the failed save was rolled back, so the earlier address
		// remains.
		assertEquals("carla@example.org", value("employee", 21, "e_mail"));
		// Writes a fixed address back so later runs start from the same data.
		save(mail + "csr1@example.com</e_mail></emp>");
	}

	@Test
	public void enlistedSaveBeanThatFailsEndsTheTransactionItStarted()
	{
		// Uses the case save bean class here instead of the base class.
		EditSaveBaseSB sb = saveBean(CaseSaveSB.class.getName(), "<caseCdo O=\"case\" type=\"A\"><objid>170</objid><title D=\"true\">"
			+ tooLongTitle() + "</title></caseCdo>");
		try
		{
			sb.init(sb.getBeanFactory());
			sb.execute();
			fail("overlong title saved");
		}
		catch (CboError e)
		{
			// After the failure the form is not left in a global transaction, so the transaction
			// the bean started has been ended.
			assertFalse(sb.m_ClfyForm.isInGlobalTransaction_());
		}
		finally
		{
			sb.release();
		}
	}

	@Test
	public void cdoCopiesItsTextIntoTheValueObjectOfItsTable()
	{
		CdoManager mgr = new CdoManager();
		mgr.setXML("<c O=\"case\" type=\"A\"><objid>170</objid><title D=\"true\">Paper jam</title></c>");
		CaseVo vo = (CaseVo)mgr.getXvoByName("c", CboTestSupport.session().createFormContext());
		assertEquals("Paper jam", vo.getTitle());
	}

	/**
	 * Returns 90 characters, more than the 80-character title column allows.
	 */
	private static String tooLongTitle()
	{
		StringBuffer tooLong = new StringBuffer();
		for (int i = 0; i < 90; i++)
		{
			tooLong.append('x');
		}
		return tooLong.toString();
	}

	/** Saves the CDOs the way XmlWorkerBeanImpl runs its save bean. */
	private static void save(String cdoXml)
	{
		EditSaveBaseSB sb = saveBean(EditSaveBaseSB.class.getName(), cdoXml);
		try
		{
			sb.init(sb.getBeanFactory());
			// This helper calls exec, whereas the enlisted-save test calls execute.
			sb.exec();
		}
		finally
		{
			sb.release();
		}
	}

	/** The save bean of the class, set up for the CDOs the way XmlWorkerBeanImpl sets it up. */
	private static EditSaveBaseSB saveBean(String className, String cdoXml)
	{
		Session s = CboTestSupport.session();
		CdoManager mgr = new CdoManager();
		mgr.setXML(cdoXml);
		// The factory creates the bean by class name; the session, the CDO manager and both caches
		// are set before init is called.
		EditSaveBaseSB sb = (EditSaveBaseSB)new BeanFactory(s).createObject(className);
		sb.setSession(s);
		sb.setCdoManager(mgr);
		sb.setXMLCache(new Cache(5));
		sb.setDbObjectCache(new Cache(5));
		return sb;
	}

	private static Object value(String table, int objid, String field)
	{
		// Reads one field straight from the table by objid, without going through any save bean.
		Generic bo = CboTestSupport.session().createFormContext().createGenericBO(table);
		bo.setFilter("objid = " + objid);
		bo.query();
		return bo.getValue(field);
	}
}
