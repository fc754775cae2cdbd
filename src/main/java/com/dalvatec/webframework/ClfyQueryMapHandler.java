/*
 * Turns an XML query map into database queries. A clfyQuery element's CDOBO and CDOBOCOL children
 * each become a CdoQueryBo, and these are grouped by bulk name into a linked chain of CdoQueryBulk
 * objects. executeQuery then builds one Generic BO per query bo, with filter, sort, related filter
 * and parent settings, and runs one query per bulk. Filters are composed as SQL-like text from
 * Filter, FilterByCdo and RelatedFilter subtrees, with values taken from XML text, from Cdo
 * objects of the cdo manager, or from BOs queried in an earlier bulk. A query that depends on a
 * cdo in an existing bulk gets that bulk's name plus a trailing "1", so it lands in a later bulk
 * and runs after the data it reads. The bulk chain is shared state that every lookup helper walks,
 * and it must be complete before executeQuery runs.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Generic;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.math.BigDecimal;
import java.util.Iterator;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClfyQueryMapHandler extends QueryMapHandlerBase
{
	protected		String				m_cdoName				= "";
	protected		Generic					m_genBo					= null;
	protected		StringBuffer		m_strbuf				= null;
	protected		TBCachable			m_myTBCachable			= null;
	/**
	 * Head and tail of a chain of query bos linked through setNext. insertCdoQueryBo appends to it
	 * and getCdoByName searches it; it is separate from the per-bulk chains that executeQuery
	 * walks.
	 */
	protected		CdoQueryBo			m_firstCdoBo			= null;
	protected		CdoQueryBo			m_lastCdoBo				= null;
	/**
	 * Head and tail of the bulk chain, kept in creation order. executeQuery queries bulks in this
	 * order, which is what lets a later bulk read values fetched by an earlier one.
	 */
	protected		CdoQueryBulk		m_firstBulk				= null;
	protected		CdoQueryBulk		m_lastBulk				= null;
	protected		TraceComponent		m_TraceComp;
	/**
	 * When true, executeQuery copies every queried BO back into its Cdo through AllBo2Cdo.
	 * retrieveCdo sets it and nothing here clears it, so it stays on for later calls on this
	 * instance.
	 */
	protected		boolean					m_retrieveCdo		= false;

	public ClfyQueryMapHandler()
	{
		m_TraceComp = Trace.register(this.getClass());
	}
	
	@Override
	public StringBuffer getXMLoutput(Node node) {
		m_strbuf = new StringBuffer(1000);

		retrieve(node);

		return null;
	}
	
	@Override
	public void release() {}
	
	@Override
	public void retrieve()
	{
		// The query map node is held by the base class; without it there is nothing to parse, so
		// CboError is raised.
		if (m_queryMap == null) {
			Trace.error(m_TraceComp, "QueryMap node is null.");
			throw new CboError();
		}
	
		retrieve(m_queryMap);
	}
	
	@Override
	public void retrieveCdo()
	{
		// Set before retrieve so that executeQuery, reached through it, converts each BO into its
		// Cdo after querying.
		m_retrieveCdo = true;
		retrieve();
	}
	
	public void retrieve(Node node)
	{
		String nodename = "";
		String nodevalue = "";
		String elementname = "";
		String objectName = "";
		String dbFields = "";
		String paraType = "";
		String parent = "";
		String path = "";

		Trace.entry(m_TraceComp, "retrieve");
		
		// Dispatches on the element name. CDOBO and CDOBOCOL add one query bo each, and clfyQuery
		// walks all its children before running executeQuery. Non-element nodes and any other
		// element names are ignored.
		if (node.getNodeType() == Node.ELEMENT_NODE) {
		elementname = node.getNodeName();
		
		if (elementname.equals("CDOBO")) ProcessCDOQuery(node);
		else if (elementname.equals("CDOBOCOL")) ProcessCDOCOLQuery(node);
		else if (elementname.equals("clfyQuery")) {
			// recursively call this routine
			NodeList children = node.getChildNodes();
			if (children != null) {	
				int len = children.getLength();
				for (int i = 0; i < children.getLength(); i++) {
					retrieve(children.item(i));
				}
				// Runs once, after every child has been parsed, so the whole bulk chain exists
				// before any BO is created or queried.
				executeQuery();
			}
		} // end-if
	} // end-if
	Trace.exit(m_TraceComp, "retrieve");
	}
	
	protected void ProcessCDOQuery(Node node)
	{
		Node childNode = null;

		String nodeName = "";

		String sortStr = "";
		String bulkName = "";
		String cdoName = "";

		Trace.entry(m_TraceComp, "ProcessCDOQuery");
		
		// The bulk defaults to bulk1. Each Filter, RelatedFilter or FilterByCdo child recomputes
		// it, and the last such child decides which bulk the bo is filed under.
		CdoQueryBo qBo = AddNewCdoQueryBo(node);

		qBo.setBulkName("bulk1");
		
		NodeList children = node.getChildNodes();
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				childNode = children.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE) {
					nodeName = childNode.getNodeName();
						
					if (nodeName.equals("Filter")) {
						bulkName = getBulkName(childNode);
						qBo.setBulkName(bulkName);
						qBo.setFilterNode(childNode);
					} else if (nodeName.equals("Sort")) {
						sortStr = ProcessSortNode(childNode);
						qBo.setSort(sortStr);
					} else if (nodeName.equals("RelatedFilter")) {
						bulkName = getBulkName(childNode);
						qBo.setBulkName(bulkName);
						qBo.setRelatedFilterNode(childNode);
					} else if (nodeName.equals("FilterByCdo")) {
						cdoName = getFilterCdoName(childNode);
						qBo.setFilterCdo(cdoName);
						// If no bulk holds that cdo, bulk1 is used. If the filter cdo is the
						// query's own cdo, the bo stays in that bulk. Otherwise it takes the next
						// bulk: a cdo found in bulk1 gives bulk11, so this query runs after bulk1
						// has been fetched.
						bulkName = getBulknameByCdo(cdoName);
						if (bulkName.equals("")) {
							qBo.setBulkName("bulk1");
						} else {
							if (cdoName.equals(qBo.getCdo().getName()))
								qBo.setBulkName(bulkName);
							else qBo.setBulkName(bulkName + "1");
						}
					}
				} // end-if					
			} // end-for

			Trace.debug(m_TraceComp, "cdo=" + qBo.getKey() + ";bulkname=" + qBo.getBulkName());
			// Finds or creates the bulk by name, then appends the bo to that bulk's own chain.
			// This only happens when getChildNodes returned a list.
			CdoQueryBulk qbulk = addCdoQueryBulk(qBo.getBulkName());
			
			qbulk.insertCdoQueryBo(qBo);
			
		} // end-if				
		Trace.exit(m_TraceComp, "ProcessCDOQuery");
	}
	
	protected String getFilterCdoName(Node childNode)
	{
		String nodename = "";
		String nodevalue = "";

		Trace.debug(m_TraceComp, "getFilterCdoName");

		// Returns the value of the first attribute named cdoName, compared case-insensitively, or
		// an empty string when there is none.
		NamedNodeMap attributes = childNode.getAttributes();
		Node current = null;

		for (int i = 0; i < attributes.getLength(); i++) {
			current = attributes.item(i);
			nodename = current.getNodeName();
			nodevalue = current.getNodeValue();
			if (nodename.equalsIgnoreCase("cdoName")) return nodevalue;
		} // end-for
		
		return "";
	}
	
	protected CdoQueryBo AddNewCdoQueryBo(Node node)
	{
		String nodename = "";
		String nodevalue = "";
		String elementname = "";
		String dbField = "";
		String objectName = "";
		String dbFields = "";
		String parent = "";
		String path = "";
		String cdoName  = "";

		CdoQueryBo qBo = null;
		Cdo theCdo = null;
		CdoCol theCdoCol = null;

		Node current = null;

		int type = 1;

		Trace.entry(m_TraceComp, "AddNewCdoQueryBo");

		// CDOBO gives type 0, backed by a Cdo. Any other element gives type 1, backed by a CdoCol
		// from the cdo manager.
		if (node.getNodeName().equals("CDOBO")) type = 0;
	
		// get attributes
		NamedNodeMap attributes = node.getAttributes();
		// Attribute names match case-insensitively, and a repeated attribute keeps its last value.
		for (int i = 0; i < attributes.getLength(); i++) {
			current = attributes.item(i);
			nodename = current.getNodeName();
			nodevalue = current.getNodeValue();
	
			if (nodename.equalsIgnoreCase("parent")) parent = nodevalue;
			else if (nodename.equalsIgnoreCase("path")) path = nodevalue;
			else if (nodename.equalsIgnoreCase("name")) cdoName = nodevalue;
		} // end-for
			
		// The name becomes the query bo's key, used by every later lookup, so an empty name raises
		// CboError.
		if ((cdoName == null) || (cdoName.equals(""))) {
			Trace.error(m_TraceComp, "cdo name is empty.");
			throw new CboError();
		}
	
		qBo = new CdoQueryBo(cdoName);
	
		if (type == 0) {
			qBo.setType(0);
			theCdo = m_cdoMgr.getCdoByName(cdoName);
			qBo.setCdo(theCdo);
			
			// The database object that executeQuery builds the BO on comes from whichever
			// definition was found.
			objectName = theCdo.getDbObjectName();
		} else {
			qBo.setType(1);
			theCdoCol = m_cdoMgr.getCdoColByName(cdoName);
			qBo.setCdoCol(theCdoCol);
			
			objectName = theCdoCol.getDbObjectName();
		}
		
		// An empty dbField means all fields are selected, written as '*'.
		if ((dbField == null) || (dbField.equals("")))
			qBo.setDbFields("*");
		else qBo.setDbFields(dbField);
	
		qBo.setDbObject(objectName);
		
		// The parent query bo is looked up in the bulk chain as it stands at this moment, so a
		// parent declared later in the document yields null here. executeQuery resolves the parent
		// BO again by name.
		if ((parent != null) && (!parent.equals(""))) {
			qBo.setParentCdo(parent);
			qBo.setParentQueryBo(getQueryBoByCdo(parent));
			if (!path.equals("")) qBo.setParentRelation(path);
		}
		
		Trace.exit(m_TraceComp, "AddNewCdoQueryBo");

		return qBo;
	}
	
	protected void insertCdoQueryBo(CdoQueryBo qBo)
	{
		// m_lastCdoBo is non-null whenever m_firstCdoBo is, because both are set by the first
		// insert.
		if (m_firstCdoBo == null) m_firstCdoBo = qBo;
		else {
			m_lastCdoBo.setNext(qBo);
		}
		m_lastCdoBo = qBo;
	}
	
	protected CdoQueryBulk addCdoQueryBulk(String bulkname)
	{
		// Returns the existing bulk when the key matches, so a name never gets two bulks.
		// Otherwise a new bulk is appended at the tail, which keeps the creation order
		// executeQuery relies on.
		for (CdoQueryBulk c = m_firstBulk; c != null; c = (CdoQueryBulk)c.getNext()) {
			if (c.getKey().equals(bulkname)) return c;
		}
		
		CdoQueryBulk qbulk = new CdoQueryBulk(bulkname);
		if (m_firstBulk == null) m_firstBulk = qbulk;
		else {
			m_lastBulk.setNext(qbulk);
		}
		m_lastBulk = qbulk;
	
		return qbulk;
	}
	
	protected String ProcessRelatedFilterNode(Node node)
	{
		String expression = "";
		String op = ";;";
		NodeList children = null;
		int childNum = 0;

		Trace.entry(m_TraceComp, "ProcessRelatedFilterNode");

		// Flattens a RelatedFilter tree into Relation expressions joined by ';;'. Nested
		// RelatedFilter elements recurse, and text or other nodes give empty strings that are
		// skipped. Two relations a and b give 'a;;b', with no leading separator.
		if (node == null) return "";

		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String nodename = node.getNodeName();
			
			if (nodename.equals("RelatedFilter")) {
				children = node.getChildNodes();
				if (children == null) return "";
				
				for (int i = 0; i < children.getLength(); i++) {
					String expr = ProcessRelatedFilterNode(children.item(i));
					if (!expr.equals("")) {
						if (expression.equals("")) expression += expr;
						else expression += (op + expr);
					}
				} // end-for
				
				return expression;

			} else if (nodename.equals("Relation")) {
				return ExtractFilterRelatedString(node);
			} else return "";	
		}
	
		Trace.exit(m_TraceComp, "ProcessRelatedFilterNode");
		return "";
	}
	
	protected String ExtractFilterString(Generic gBo, Node node)
	{
		String field = "";
		String op = "";
		String val = "";
		String filter = "";

		String nodename = "";
		String nodevalue = "";

		String dataType = "String";

		String cdofield = "";
		String cdoname = "";
		
		StringBuffer myStrbuf = new StringBuffer(10);
	
		// Builds one condition from a Field element. The name attribute is the column, operator is
		// the comparison, and the value comes from cdoName/cdoField when given and is then
		// replaced by any text child, the last one winning. The column's type in gBo decides
		// between the numeric and the quoted form.
		NamedNodeMap attributes = node.getAttributes();
		Node current = null;
		
		Trace.entry(m_TraceComp, "ExtractFilterString");

		for (int i = 0; i < attributes.getLength(); i++) {
			current = attributes.item(i);
			nodename = current.getNodeName();
			nodevalue = current.getNodeValue();
		
			if (nodename.equalsIgnoreCase("name")) field = nodevalue;
			else if (nodename.equalsIgnoreCase("operator")) op = nodevalue;
			else if (nodename.equalsIgnoreCase("cdoName")) cdoname = nodevalue;
			else if (nodename.equalsIgnoreCase("cdoField")) cdofield = nodevalue;
		} // end-for

		// getFieldValueByCdo raises CboError on an empty referenced value, even when a text child
		// would replace it below.
		if (!cdoname.equals("")) val = getFieldValueByCdo(cdoname, cdofield); 
		
		NodeList children = node.getChildNodes();
		Node childNode = null;
		
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				childNode = children.item(i);
				if (childNode.getNodeType() == Node.TEXT_NODE) 
					val = childNode.getNodeValue();
			} // end-for
		} // end-if

		// get data type of the field
		dataType = getDataType(field, gBo);
		filter = composeFilterStr(field, op, val, dataType);
		
		Trace.debug(m_TraceComp, "filter =" + filter);
		Trace.exit(m_TraceComp, "ExtractFilterString");

		return filter;
	}

	protected String ExtractFilterRelatedString(Node node)
	{
		String field = "";
		String op = "";
		String val = "";
		String filter = "";

		String nodename = "";
		String nodevalue = "";

		String dataType = "Numeric";

		String cdoname = "";
		String cdofield = "";
	
		// Works like ExtractFilterString, but the column is the path attribute and gBo is not
		// consulted. The value is treated as numeric unless stringType is exactly "true".
		NamedNodeMap attributes = node.getAttributes();
		Node current = null;
		
		Trace.entry(m_TraceComp, "ExtractFilterString");

		for (int i = 0; i < attributes.getLength(); i++) {
			current = attributes.item(i);
			nodename = current.getNodeName();
			nodevalue = current.getNodeValue();
		
			if (nodename.equalsIgnoreCase("path")) field = nodevalue;
			else if (nodename.equalsIgnoreCase("operator")) op = nodevalue;
			else if (nodename.equalsIgnoreCase("cdoName")) cdoname = nodevalue;
			else if (nodename.equalsIgnoreCase("cdoField")) cdofield = nodevalue;

			else if (nodename.equalsIgnoreCase("stringType")) {
				if (nodevalue.equals("true")) dataType = "String";
			} // End-if
		} // end-for

		if (!cdoname.equals("")) val = getFieldValueByCdo(cdoname, cdofield); 
		
		NodeList children = node.getChildNodes();
		Node childNode = null;
		
		if (children != null) {
			for (int i = 0; i < children.getLength(); i++) {
				childNode = children.item(i);
				if (childNode.getNodeType() == Node.TEXT_NODE) 
					val = childNode.getNodeValue();
			} // end-for
		} // end-if

		filter = composeFilterStr(field, op, val, dataType);
		
		Trace.debug(m_TraceComp, "Relatedfilter =" + filter);
		Trace.exit(m_TraceComp, "ExtractrelatedFilterString");

		return filter;
	}
	
	protected String ProcessSortNode(Node node)
	{
		String field = "";
		String order = "";
		String sort = "";

		String nodename = "";
		String nodevalue = "";
		
		NamedNodeMap attributes = null;
		Node current = null;

		nodename = node.getNodeName();
		
		// For a Sort element, each child adds ';' plus its own result. A Field child with both
		// name and order gives 'name order'; any other child gives an empty string. Example:
		// whitespace, then Field name=x order=asc, then whitespace gives ';;x asc;'.
		if (nodename.equals("Sort")) {
			NodeList children = node.getChildNodes();
		
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < children.getLength(); i++) 
					sort += (";" + ProcessSortNode(children.item(i)));
			}  // end-if
		} else if (nodename.equals("Field")) {
			attributes = node.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++) {
				current = attributes.item(i);
				nodename = current.getNodeName();
				nodevalue = current.getNodeValue();
		
				if (nodename.equalsIgnoreCase("name")) field = nodevalue;
				else if (nodename.equalsIgnoreCase("order")) order = nodevalue;
			} // end-for
			
			// A Field that lacks either name or order contributes nothing.
			if (!(field.equals("")) && !(order.equals(""))) {
				sort = field + " " + order;
			}
		}
		
		return sort;
	}
		
	protected void ProcessCDOCOLQuery(Node node)
	{
		// Collections take the same path; AddNewCdoQueryBo tells them apart by element name.
		ProcessCDOQuery(node);
	}
	
	protected void executeQuery()
	{
		String dbObject = "";
		String filterStr = "";
		String filterRelatedStr = "";
		String parentCdo = "";
		String filterByCdo = "";
		String filter = "";

		Generic gBo = null;
		Generic pBo = null;

		Trace.entry(m_TraceComp, "executeQuery");
		// Builds and queries BOs bulk by bulk, in creation order. Filters of later bulks are
		// composed only after earlier bulks were queried, so values read from those BOs are
		// already fetched.
		if (m_clfyForm == null) {
			Trace.error(m_TraceComp, "m_clfyForm is null");
			throw new CboError();
		}
		
		for (CdoQueryBulk c = m_firstBulk; c != null; c = (CdoQueryBulk)c.getNext()) {
			Trace.debug(m_TraceComp, c.printQboInfo());

			for (CdoQueryBo b = c.m_firstQueryBo; b != null; b = (CdoQueryBo)b.getNext()) {

				dbObject = b.getDbObject();
				
				// One Generic BO per query bo, created on the db object chosen when the element
				// was parsed.
				gBo = m_clfyForm.createGenericBO(dbObject);
		
				gBo.setDataFields(b.getDbFields());
	
				filter = "";
				filterStr = ProcessFilterNode(gBo, b.getFilterNode());
				if (!filterStr.equals("")) 
					filter = filterStr;
			
				filterByCdo = ProcessFilterByCdoString(gBo, b.getFilterCdo());
				// The Filter and FilterByCdo conditions combine with AND. Example: 'a = 1' and 'b
				// = 2' give 'a = 1 AND b = 2', and either one alone is used as is.
				if (!filterByCdo.equals(""))  {
					if (!filterStr.equals(""))
						filter = filter + " AND " + filterByCdo;
					else filter = filterByCdo;
				}
				
				gBo.setFilter(filter);
				gBo.setSortOrder(b.getSort());
				
				filterRelatedStr = ProcessRelatedFilterNode(b.getRelatedFilterNode());
				gBo.setFilterRelated(filterRelatedStr);
				b.setBo(gBo);

				parentCdo = b.getParentCdo();
				
				// The parent is found by key among query bos already in the chain. It must
				// therefore come earlier in this bulk or in an earlier bulk, so that its BO is set
				// by now; otherwise CboError is raised.
				if (!parentCdo.equals("")) {
					pBo = getBObyName(parentCdo);
					if (pBo == null) {
						Trace.error(m_TraceComp, "parent Bo of " + b.getKey() + " is null.");
						throw new CboError();
					}
			
					gBo.setParentBO(pBo);
					
					gBo.setParentRelation(b.getParentRelation());
				} // end-if

				// Registers the BO in the base class map under the cdo key, where callers look
				// results up.
				m_bos.put(b.getKey(), gBo);
	
				Trace.debug(m_TraceComp, "BO " + b.getKey() + ": dbObject = " + b.getDbObject() + " dbFields= " + b.getDbFields() + " ; Filter= " + filter + " ; FilterRelated = " + filterRelatedStr + " ; parent= " + parentCdo);

			} // end-for b

			// One query per bulk, issued through the first BO's bulk after all BOs of this bulk
			// have been configured.
			c.m_firstQueryBo.getBo().getBulk().query();
		} // end-for c
		
		// Conversion happens only after every bulk has been queried.
		if (m_retrieveCdo) AllBo2Cdo();
		Trace.exit(m_TraceComp, "executeQuery");

	}
	
	protected String getCdoList(Node childNode)
	{
		String cdoName = "";
		Node subnode = null;

		// Collects cdoName attributes from this node and all its descendants, appending each
		// non-empty child result with a trailing ';'. Example: a Filter without cdoName whose
		// Field children carry cdoName A and B yields 'A;B;'.
		NamedNodeMap attributes = childNode.getAttributes();
		
		if (attributes != null) subnode = attributes.getNamedItem("cdoName");
		
		if (subnode != null) cdoName = subnode.getNodeValue();
		
		NodeList nodelist = childNode.getChildNodes();
	
		for (int i = 0; i < nodelist.getLength(); i++) {
			subnode = nodelist.item(i);
			String str = getCdoList(subnode);
			if ((str != null) && (!str.equals(""))) {
				if (cdoName.equals("")) 
					cdoName = str + ";";
				else cdoName += (str +";");
			}
		} // end-for
			
		return cdoName;
	}
	
	protected String getBulkName(Node childNode)
	{
		String cdoname = "";
		String bulkname = "bulk";
		String newbulk = "";

		int i;
		// Looks up the bulk of every cdo named in the filter subtree, keeps the longest bulk name
		// starting from 'bulk', and appends '1'. With no referenced cdo in any bulk this gives
		// bulk1. With one cdo in bulk1 and another in bulk11 it gives bulk111, one level after the
		// deepest dependency.
		String cdolist = getCdoList(childNode);

		while ((i = cdolist.indexOf(";")) != -1) {
			cdoname = cdolist.substring(0, i);
		
			newbulk = getBulknameByCdo(cdoname);
		
			if (newbulk.length() > bulkname.length()) bulkname = newbulk;
			cdolist = cdolist.substring(i+1);		
		}
		
		return bulkname + "1";		
	}
	
	
	// Logic operators:  AND/OR bitwise_op FilterTRIPLET 
	protected String ProcessFilterNode(Generic gBo, Node node)
	{
		// Recursively turns a Filter tree into a condition. Filter concatenates its children's
		// results with no separator, and Field becomes one condition. AND and OR join their
		// element children with the operator and wrap them in parentheses. Any other element name
		// raises CboError, and non-element nodes return empty.
		String expression = "";
		String op = "";
		NodeList children = null;
		int childNum = 0;


		Trace.entry(m_TraceComp, "ProcessFilterNode");

		if (node == null) return "";

		if (node.getNodeType() == Node.ELEMENT_NODE) {
			String nodename = node.getNodeName();
			
			if (nodename.equals("Filter")) {
				children = node.getChildNodes();
				if (children == null) return "";
				
				for (int i = 0; i < children.getLength(); i++) {
					String expr = ProcessFilterNode(gBo, children.item(i));
					if (!expr.equals("")) expression = expression + expr;
						
				} // end-for
				
				return expression;

			} else if (nodename.equals("Field")) {
				return ExtractFilterString(gBo, node);
			}

			if (nodename.equals("AND")) op = " AND ";
			else if (nodename.equals("OR")) op = " OR ";
			else {
				Trace.error(m_TraceComp, "Illegal tag name: " + nodename);
				throw new CboError();
			}
			
			children = node.getChildNodes();
			
			if (children != null) {
				childNum = children.getLength();
				
				for (int i = 0; i < childNum; i++) {
					Node cnode = children.item(i);
					String expr = "";

					// Whitespace text nodes are skipped, but a text node in last position closes
					// the parenthesis. Example: text, Field a, text, Field b, text gives '(a',
					// then '(a AND b', then '(a AND b)'.
					if (cnode.getNodeType() == Node.TEXT_NODE) {
						if (i+1 == childNum) expression += ")";
						continue;
					}
					
					if (cnode.getNodeType() == Node.ELEMENT_NODE) {
						expr = ProcessFilterNode(gBo, cnode);
					} else continue;
					
					if (expr == null) continue;
					
					if (expr.equals("")) continue;
					
					// The first non-empty child opens the parenthesis unless it is the only child
					// node, in which case no parentheses are added. A non-empty last child closes
					// it: Field a and Field b under OR, with no whitespace, give '(a OR b)'.
					if (expression.equals("")) {
						if (1 == childNum) expression += expr;
						else expression += ("(" + expr);
					} else {
						if (i+1 == childNum) expression += (op + expr + ")");
						else expression += (op + expr);
					}
				} // end-for i
				return expression;
			} else return "";
		} // end-if (node.getNodeType.. )

		Trace.exit(m_TraceComp, "ProcessFilterNode");
		return "";
		
	}

	protected String ProcessFilterByCdoString(Generic gBo, String cdoname)
	{
		Cdo filterCdo = null;
		String fldname = "";
		String filterStr = "";
		String str = "";
		
		Trace.entry(m_TraceComp, "ProcessFilterByCdoString");
		
		// Builds an Eq condition for every field of the named Cdo, in the iteration order of its
		// field table, and joins them with AND. Each field's type is looked up in gBo. An empty
		// cdo name gives an empty string, and a missing BO, cdo manager or Cdo raises CboError.
		if (cdoname.equals("")) return "";

		if (gBo == null) {
			Trace.error(m_TraceComp, "BO is null.");
			throw new CboError();
		}
		if (m_cdoMgr == null) {
			Trace.error(m_TraceComp, "m_cdoMgr is null.");
			throw new CboError();
		}
		
		filterCdo = m_cdoMgr.getCdoByName(cdoname);
		
		if (filterCdo == null) {
			Trace.error(m_TraceComp, "Cdo " + cdoname + " not found.");
			throw new CboError();
		}
		
		Iterator enumr = filterCdo.getFieldHashtable().entrySet().iterator(); 

		while (enumr.hasNext())  {
			fldname = ((java.util.Map.Entry)enumr.next()).getKey().toString();

			Trace.debug(m_TraceComp, "Found field:" + fldname);
			
			str = composeFilterStr(fldname, "Eq", filterCdo.getFieldValue(fldname), getDataType(fldname, gBo));
			if (!filterStr.equals("")) filterStr = filterStr + " AND " + str;
			else filterStr = str;
		}

		Trace.exit(m_TraceComp, "ProcessFilterByCdoString");
		return filterStr;
	}
	
	protected Generic getBObyName(String cdoName)
	{
		// Returns the BO of the first query bo with that key across all bulks, or null when no key
		// matches.
		for (CdoQueryBulk bulk = m_firstBulk; bulk != null; bulk = (CdoQueryBulk)bulk.getNext()) {
			for (CdoQueryBo qbo = bulk.m_firstQueryBo; qbo != null; qbo = (CdoQueryBo)qbo.getNext()) {
				if (qbo.getKey().equals(cdoName)) return qbo.getBo();
			}
		}
		
		return null;
	}

	protected String getBulknameByCdo(String cdoName)
	{
		// Returns the key of the bulk holding the cdo, or an empty string. Callers read the empty
		// string as "not in any bulk".
		for (CdoQueryBulk bulk = m_firstBulk; bulk != null; bulk = (CdoQueryBulk)bulk.getNext()) {
			for (CdoQueryBo qbo = bulk.m_firstQueryBo; qbo != null; qbo = (CdoQueryBo)qbo.getNext()) {
				if (qbo.getKey().equals(cdoName)) {
					return bulk.getKey();
				}
			}
		}
		
		return "";
	}

	protected CdoQueryBo getQueryBoByCdo(String cdoName)
	{
		// The first match wins, so a cdo key listed twice always resolves to its earliest query
		// bo.
		for (CdoQueryBulk bulk = m_firstBulk; bulk != null; bulk = (CdoQueryBulk)bulk.getNext()) {
			for (CdoQueryBo qbo = bulk.m_firstQueryBo; qbo != null; qbo = (CdoQueryBo)qbo.getNext()) {
				if (qbo.getKey().equals(cdoName)) {
					return qbo;
				}
			}
		}
		
		return null;
	}

	protected Cdo getCdoByName(String cdoName)
	{
		// Searches the handler-level chain rather than the bulks, and refreshes the Cdo from its
		// BO with boToCdo before returning it.
		for (CdoQueryBo c = m_firstCdoBo; c != null; c = (CdoQueryBo)c.getNext()) {
			if (c.getKey().equals(cdoName)) {
				c.boToCdo();
				return c.getCdo();
			}
		}
		
		return null;
	}

	protected void AllBo2Cdo()
	{
		Trace.entry(m_TraceComp, "AllBo2Cdo");
		// Copies each query bo's BO into its Cdo, bulk by bulk in chain order.
		for (CdoQueryBulk bulk = m_firstBulk; bulk != null; bulk = (CdoQueryBulk)bulk.getNext()) {
			for (CdoQueryBo qbo = bulk.m_firstQueryBo; qbo != null; qbo = (CdoQueryBo)qbo.getNext()) {
				qbo.boToCdo();
			}
		}
		Trace.exit(m_TraceComp, "AllBo2Cdo");
		
		return;
	}
	
	protected String getFieldValueByCdo(String cdoname, String fieldname)
	{
		String fieldVal = "";
		Cdo theCdo = null;
		Generic theBo = null;

		CdoQueryBo qBo = null;
		
		// Prefers the query bo's BO when the cdo is part of this query map and its BO already
		// exists. Otherwise it falls back to the cdo manager's Cdo. A missing Cdo, or a null or
		// empty value, raises CboError, so a referenced field must hold data.
		qBo = getQueryBoByCdo(cdoname);
		
		if (qBo == null) {
			theCdo = m_cdoMgr.getCdoByName(cdoname);
			if (theCdo == null) {
				Trace.error(m_TraceComp, cdoname + " is not found.");
				throw new CboError();
			}
			fieldVal = theCdo.getFieldValue(fieldname);
		} else {
			theBo = qBo.getBo();
			if (theBo != null)
				fieldVal = theBo.toString(fieldname);
			 else 
			 {
				Trace.debug(m_TraceComp, "Output BO of Cdo " + cdoname + " is null.");
				theCdo = m_cdoMgr.getCdoByName(cdoname);
				if (theCdo == null) {
					Trace.error(m_TraceComp, cdoname + " is not found.");
					throw new CboError();
				}
				fieldVal = theCdo.getFieldValue(fieldname);
			 } // end-if else	
		}				
		
		if (fieldVal == null || fieldVal.equals("")) {
			Trace.error(m_TraceComp, "Field value of " + fieldname + " in Cdo " + cdoname + " is empty.");
			throw new CboError();
		}

		return fieldVal;
	}
	
	protected String parseInputVar(String inputvar)
	{
		String cdoName = "";
		String fieldVal = "";
		String dataType = "";
		int i;

		Trace.entry(m_TraceComp, "parseInputVar");

		// Expects 'cdo;field': the text before the first ';' names a Cdo from the cdo manager and
		// the rest is the field name. Example: 'A;x' reads field x of Cdo A. A missing ';', an
		// unknown Cdo or an empty value raises CboError.
		if ((i = inputvar.indexOf(";")) != -1) {
			cdoName = inputvar.substring(0, i);
			
			Cdo inputCdo = m_cdoMgr.getCdoByName(cdoName);
			
			if (inputCdo == null) {
				Trace.error(m_TraceComp, "Input Cdo " + cdoName + " is null.");
				throw new CboError();
			}

			inputvar = inputvar.substring(i+1);

			fieldVal = inputCdo.getFieldValue(inputvar);

			if (fieldVal == null || fieldVal.equals("")) {
				Trace.error(m_TraceComp, "Field value of " + inputvar + " in Cdo " + cdoName + " is empty.");
				throw new CboError();
			}
			
			Trace.exit(m_TraceComp, "parseInputVar");
			return fieldVal;
		
		} else {
			Trace.error(m_TraceComp, "Invalid syntax of inputVar: " + inputvar);
			throw new CboError();
		}
	}

	protected String parseOutputVar(String outputvar)
	{
		String cdoName = "";
		String fieldVal = "";
		String dataType = "";
		int i;

		Trace.entry(m_TraceComp, "parseOutputVar");

		// Uses the same 'cdo;field' syntax as parseInputVar, but reads the field from the BO found
		// by that cdo key. That BO is only set once executeQuery has built it.
		if ((i = outputvar.indexOf(";")) != -1) {
			cdoName = outputvar.substring(0, i);
			
			Generic outputBO = getBObyName(cdoName);
			
			if (outputBO == null) {
				Trace.error(m_TraceComp, "Output BO of Cdo " + cdoName + " is null.");
				throw new CboError();
			}

			outputvar = outputvar.substring(i+1);

			fieldVal = outputBO.toString(outputvar);

			if (fieldVal == null || fieldVal.equals("")) {
				Trace.error(m_TraceComp, "Field value of " + outputvar + " in Cdo " + cdoName + " is empty.");
				throw new CboError();
			}

			Trace.exit(m_TraceComp, "parseOutputVar");
			return fieldVal;
		} else {
			Trace.error(m_TraceComp, "Invalid syntax of outputVar: " + outputvar);
			throw new CboError();
		}
		
	}
	
	protected String getDataType(String field, Generic gBo)
	{
		// Maps the field's type code in gBo to 'Numeric' or 'String'. Every code outside the
		// numeric set falls back to 'String'.
		int itype = gBo.getFields().getItem(field).getType();
		
		// field type codes 2, 3, 4 and 8 are numeric
		if (itype == 2 || itype == 3 ||
				itype == 4 || itype == 8) return "Numeric";
		else if (itype == 5) return "String";
		else return "String";
		
	}
	
	protected String composeFilterStr(String fldname, String op, String val, String dataType)
	{
		String filterStr = null;

		Trace.debug(m_TraceComp, "enter composeFilterStr");
		
		// A null or empty value yields an empty string, which ProcessFilterNode and executeQuery
		// skip. Any data type other than String or Numeric raises CboError.
		if (val == null || val.equals("")) return "";
		
		if (dataType.equals("String")) return composeCharFilterStr(fldname, op, val);
		
		if (dataType.equals("Numeric")) return composeNumFilterStr(fldname, op, val);
		
		Trace.error(m_TraceComp, "dataType " + dataType + " not supported!");
		throw new CboError();
		
	}
	
	protected String composeNumFilterStr(String fldname, String op, String val)
	{
		String filterStr = null;

		Trace.entry(m_TraceComp, "composeNumFilterStr");

		// a numeric value goes into the filter as a literal, so it must be a number
		try {
			// Only validates the value. The untrimmed text is what goes into the condition, e.g.
			// ('qty', 'Ge', '5') gives 'qty >= 5'.
			new BigDecimal(val.trim());
		} catch (NumberFormatException e) {
			Trace.error(m_TraceComp, "value of " + fldname + " is not numeric.");
			throw new CboError();
		}
			
		// Supports Ge, Gt, Le, Lt, Ne and Eq; any other operator raises CboError.
		if (op.equals("Ge")) filterStr = fldname + " >= " + val;
		else if (op.equals("Gt")) filterStr = fldname +   " > " + val;
		else if (op.equals("Le")) filterStr = fldname +  " <= " + val;
		else if (op.equals("Lt")) filterStr = fldname +   " < " + val;
		else if (op.equals("Ne")) filterStr = fldname +  " != " + val;
		else if (op.equals("Eq")) filterStr = fldname +   " = " + val;
		else {
			Trace.error(m_TraceComp, "operator " + op + " not supported!");
			throw new CboError();
		}
		
		Trace.exit(m_TraceComp, "composeNumFilterStr");
		return filterStr;
	}
		
	protected String composeCharFilterStr(String fldname, String op, String val)
	{
		String filterStr = null;

		Trace.entry(m_TraceComp, "composeCharFilterStr");

		// need to process the reserved character
		val = m_session.toSQLString(val, 1, 5);
		
		// Builds a quoted comparison or like pattern from the escaped value. For a value that
		// escaping leaves as ab, ('name', 'StartsWith', 'ab') gives "name like 'ab%'" and Contains
		// gives "name like '%ab%'". Ordering operators such as Ge are not accepted here and raise
		// CboError.
		if (op.equals("EndsWith"))  
			filterStr = fldname + " like '%" + val + "'";
		else if (op.equals("Ne")) filterStr = fldname + " != '" + val + "'";
		else if (op.equals("Eq")) filterStr = fldname + " = '" + val + "'";
		else if (op.equals("StartsWith")) 
			filterStr = fldname + " like '" + val + "%'";			
		else if (op.equals("Contains")) filterStr = fldname + " like '%" + val + "%'";
		else if (op.equals("DoesNotEndWith")) 
			filterStr	= fldname + " not like '%" + val + "'";
		else if (op.equals("DoesNotStartWith")) filterStr = fldname + " not like '" + val + "%'";
		else if (op.equals("DoesNotContain")) filterStr = fldname + " not like '%" + val + "%'";
		else {
			Trace.error(m_TraceComp, "operator " + op + " not supported!");
			throw new CboError();
		}
	
		Trace.exit(m_TraceComp, "composeCharFilterStr");
		return filterStr;
	}
		
}
