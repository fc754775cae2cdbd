package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * SBXMLInfoCachableFactory is a factory class that builds the cachable
 * metadata for a SmartBinding.
 */
public class SBXMLInfoCachableFactory extends CachableFactory
{
	private Session m_session = null;
	private Node m_nodeClfyEdit = null;

	protected TraceComponent m_TraceComp;

  /**
   * Constructor stores the session and the edit node from which
   * the SmartBinding metadata is read in build().
   */
  public SBXMLInfoCachableFactory(Session session, Node nodeClfyEdit)
	{
		m_session = session;
		m_nodeClfyEdit = nodeClfyEdit;

		m_TraceComp = Trace.register(this.getClass());
	}

  /**
   * Builds a new SBXMLInfoCachable holding the SmartBinding metadata
   * read from the edit node.
   * 
   * @param strSBName The Smart Binding name for which the meta-data is 
   * stored in the cache. An exception is thrown if the session is null
   * or if the metadata cannot be read.
   * 
   * @return Smart Binding cached object.
   */
  public Cachable build(String strSBName) throws Exception
	{
		try
		{
			Trace.entry(m_TraceComp, "build");

			if (m_session == null)
				throw new Exception("session is null.");

			SBXMLInfoCachable objSBXMLInfo = null;

			if (m_nodeClfyEdit == null)
			{
				objSBXMLInfo = new SBXMLInfoCachable(strSBName, 0, 0, 0, 0);
			}
			else
			{
				// get relation info count
				NodeList nlRelation = ((Element)m_nodeClfyEdit).getElementsByTagName("Relation");
				int numRelationLen = nlRelation.getLength();

				// get derivedbo count
				NodeList nlDerivedBo = ((Element)m_nodeClfyEdit).getElementsByTagName("DerivedBo");
				int numDerivedBoLen = nlDerivedBo.getLength();

				// get cdobo count
				NodeList nlCdoBo = ((Element)m_nodeClfyEdit).getElementsByTagName("CdoBo");
				int numCdoBoLen = nlCdoBo.getLength();

				// get returncdo count
				NodeList nlReturnCdo = null;
				int numReturnCdoLen = 0;
				NodeList nlReturnCdoInfo = ((Element)m_nodeClfyEdit).getElementsByTagName("ReturnCdoInfo");

				if (nlReturnCdoInfo.getLength() > 0)
				{
					nlReturnCdo = ((Element)nlReturnCdoInfo.item(0)).getElementsByTagName("ReturnCdo");
					numReturnCdoLen = nlReturnCdo.getLength();
				}

				// create SBXMLInfoCachable object
				objSBXMLInfo = new SBXMLInfoCachable(strSBName, numRelationLen, numDerivedBoLen, numCdoBoLen, numReturnCdoLen);

				// get relations
				for (int i=0; i < numRelationLen; i++)
				{
					Element eRelation = (Element)nlRelation.item(i);
					String strName = eRelation.getAttribute("name");
					String strFrom = eRelation.getAttribute("fromCdo");
					String strTo = eRelation.getAttribute("toCdo");
					String strType = eRelation.getAttribute("type");

					SBRelationInfo objRelationInfo = new SBRelationInfo(strName);
					objRelationInfo.setCdoNameFrom(strFrom);
					objRelationInfo.setCdoNameTo(strTo);
					objRelationInfo.setRelType(strType);
					objSBXMLInfo.addRelationInfo(objRelationInfo);
				}

				// get derivedbo
				for (int i=0; i < numDerivedBoLen; i++)
				{
					Element eDerivedBo = (Element)nlDerivedBo.item(i);
					String strDbObjectName = eDerivedBo.getAttribute("dbObjectName");
					String strClassName = eDerivedBo.getAttribute("className");
					String strIsQueryNeeded = eDerivedBo.getAttribute("isQueryNeeded");

					NodeList nlContainedBo = eDerivedBo.getElementsByTagName("ContainedBo");
					int numContainedBoLen = nlContainedBo.getLength();
					SBDerivedBoInfo objDerivedBoInfo = new SBDerivedBoInfo(strClassName, strDbObjectName, numContainedBoLen);
					objDerivedBoInfo.setIsQueryNeeded(strIsQueryNeeded);

					// get containedbo
					for (int j=0; j < numContainedBoLen; j++)
					{
						Element eContainedBo = (Element)nlContainedBo.item(j);
						String strContainedBoName = eContainedBo.getAttribute("name");
						String strQueryMode = eContainedBo.getAttribute("queryMode");
						objDerivedBoInfo.addContainedBo(strContainedBoName, strQueryMode);
					}

					objSBXMLInfo.addDerivedBoInfo(objDerivedBoInfo);
				}

				// get cdobo
				for (int i=0; i < numCdoBoLen; i++)
				{
					Element eCdoBo = (Element)nlCdoBo.item(i);
					String strDbObjectName = eCdoBo.getAttribute("dbObjectName");
					String strCdoName = eCdoBo.getAttribute("inputCdo");
					String strUpdatable = eCdoBo.getAttribute("updatable");
					String strRelateType = eCdoBo.getAttribute("relateType");
					String strPath = eCdoBo.getAttribute("path");

					SBCdoBoInfo objCdoBoInfo = new SBCdoBoInfo(strDbObjectName);
					objCdoBoInfo.setInputCdoName(strCdoName);
					objCdoBoInfo.setIsUpdatable(strUpdatable);
					objCdoBoInfo.setPath(strPath);
					objCdoBoInfo.setRelateType(strRelateType);
					objSBXMLInfo.addCdoBoInfo(objCdoBoInfo);
				}

				// get return cdo names
				for (int i=0; i < numReturnCdoLen; i++)
				{
					Element eReturnCdo = (Element)nlReturnCdo.item(i);
					String strReturnCdoName = eReturnCdo.getAttribute("name");
					objSBXMLInfo.addReturnCdoName(strReturnCdoName);
				}

				// get edit action
				NodeList nlEditAction = ((Element)m_nodeClfyEdit).getElementsByTagName("EditAction");
				if (nlEditAction.getLength() > 0)
				{
					if (nlEditAction.item(0).hasChildNodes())
						objSBXMLInfo.setEditAction(nlEditAction.item(0).getFirstChild().getNodeValue());
				}
			}

			return objSBXMLInfo;
		}
		catch (Exception e)
		{
			throw new Exception("build():" + e.getMessage());
		}
	} //build
}
