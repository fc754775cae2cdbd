/*
 * Holds the query settings for one Cdo or CdoCol, keyed by the Cdo name given to the Cachable
 * superclass: the database object and fields, sort order, filter strings or nodes, and links to a
 * parent query and to business objects. Filters are built by appending operator clauses. boToCdo
 * copies a loaded Generic business object into the single target Cdo, or row by row into new Cdos
 * of the target CdoCol. Callers must set the type, the business object and the matching target
 * before calling boToCdo. Bulk names flow upward through the chain of parent queries.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.Generic;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import org.w3c.dom.Node;

public class CdoQueryBo extends Cachable
{
	/**
	 * Zero selects the single Cdo target in boToCdo, and any other value selects the CdoCol
	 * target.
	 */
	protected int m_type;
	// stores the name of db fields associated with this bo for db select clause
	protected String m_dbFields = "";
	protected String m_dbObject = "";
	protected String m_parentCdo = "";
	protected String m_filter = "";
	/**
	 * Related-object filter clauses, joined by ;; rather than by and.
	 */
	protected String m_filterRelated = "";
	protected Generic m_parentBo = null;
	protected CdoQueryBo m_parentQueryBo = null;
	protected Generic m_genBo=null;
	protected String m_parentRelation = "";
	protected String m_sort = "";
	protected Node m_filterNode = null;
	protected Node m_filterRelatedNode = null;
	protected String m_filterCdo = "";		// for quicksearch filter
	protected Cdo m_cdo = null;
	protected CdoCol m_cdoCol = null;
	protected String m_bulkname = "";
	protected TraceComponent		m_TraceComp = Trace.register(this.getClass());


	public CdoQueryBo( String cdoName)
	{
		super(cdoName);
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public int getType()
	{
		return m_type;
	}

	public String getDbFields()
	{
		return (m_dbFields);
	}

	public void setDbFields( String dbFields)
	{
		m_dbFields = dbFields;
	}
	
	public void setDbObject(String dbObject)
	{
		m_dbObject = dbObject;
	}
	
	public String getDbObject()
	{
		return (m_dbObject);
	}

	public void setParentCdo(String parentCdo)
	{
		m_parentCdo = parentCdo;
	}

	public String getParentCdo()
	{
		return (m_parentCdo);
	}

 	public void setParentQueryBo(CdoQueryBo parentQbo)
	{
		m_parentQueryBo = parentQbo;
	}

	public CdoQueryBo getParentQueryBo()
	{
		return (m_parentQueryBo);
	}


	public void setParentRelation(String parentRel)
	{
		m_parentRelation = parentRel;
	}

	public String getParentRelation()
	{
		return (m_parentRelation);
	}
	
	public void setParentBo(Generic parentBo)
	{
		m_parentBo =  parentBo;
	}

	public Generic getParentBo()
	{
		return( m_parentBo);
	}

	public void setBo(Generic genBo)
	{
		m_genBo =  genBo;
	}

	public Generic getBo()
	{
		return( m_genBo);
	}

   public void setCdo(Cdo cdo)
	{
		m_cdo =  cdo;
	}

	public Cdo getCdo()
	{
		return( m_cdo);
	}
   
   public void setCdoCol(CdoCol cdocol)
	{
		m_cdoCol =  cdocol;
	}

	public CdoCol getCdoCol()
	{
		return( m_cdoCol);
	}
		
	public Node getFilterNode()
	{
		return(m_filterNode);
	}

	public void setFilterNode(Node filterNode)
	{
		m_filterNode = filterNode;
	}

	public String getFilter()
	{
		return(m_filter);
	}

	public void setFilter( String filterStr )
	{
		m_filter = filterStr;
	}
	
	public Node getRelatedFilterNode()
	{
		return(m_filterRelatedNode);
	}

	public void setRelatedFilterNode(Node filterNode)
	{
		m_filterRelatedNode = filterNode;
	}

	public String getSort()
	{
		return(m_sort);
	}

	public void setSort( String sort )
	{
		m_sort = sort;
	}
	
	public void setFilterCdo( String cdoname )
	{
		m_filterCdo = cdoname;
	}

	public String getFilterCdo()
	{
		return m_filterCdo;
	}
	
	public void setBulkName(String bulkname)
	{
		// Only the longest name seen is kept, and a longer one is pushed up to every ancestor
		// query. For example, a query holding ab that receives abc replaces its name and forwards
		// abc, while a parent already holding abcd keeps its own. Because an equal length stops
		// the walk, a parent chain that loops back also ends.
		if (m_bulkname.length() < bulkname.length()) {
			m_bulkname = bulkname;
			CdoQueryBo qbo = getParentQueryBo();
			if (qbo != null) {
				qbo.setBulkName(bulkname);
			}
		}
	}
	
	public String getBulkName()
	{
		return m_bulkname;
	}
	
	protected boolean boToCdo() 
	{
		final String strLogHeader = "boToCdo";
		String cdoName = this.getKey();
		Cdo theCdo=null;
		Field fld=null;
		Fields flds = null;
		String fldname="";
		String fldval="";
		Trace.entry(m_TraceComp, strLogHeader);
		
		// A missing business object is an error, while a missing target below only makes the
		// method return false.
		if ( m_genBo == null )
		{
			Trace.error(m_TraceComp, "BO of Cdo " + cdoName + " is null.");
			throw new CboError();
		}
		
		if (m_type == 0) {
			if (m_cdo == null) {
				Trace.debug(m_TraceComp, "Cdo " + this.getKey() + " is null.");
				return false;
			}
			flds = m_genBo.getFields();
			final int fldCount = flds.getCount();
			// Field positions are 1-based, so the loop runs from 1 to the count inclusive.
			for (int i = 1; i <= fldCount; i++) {
				fld = flds.getItem(i);
				fldname = fld.getName(); // case sensitive
				fldval = m_genBo.toHtmlString(fldname);
				try {
					m_cdo.addField(fldname, fldval);
				} 
				catch (CdoError e) {
					// Error 9111 is the duplicate-name error raised by addField, so an existing
					// field has its value overwritten instead. A CdoError of any other type leaves
					// the value unset, but the data type and max length below are still applied.
					if (e.getErrorType() == 9111)
						m_cdo.setFieldValue(fldname, fldval);
				}
				m_cdo.setDataType(fldname,LoadBean2XMLBase.getDataTypeById(fld.getType()));	
				m_cdo.setMaxLength(fldname,fld.getDdField().getArraySize());
			}
		}
		else {
			if (m_cdoCol == null) {
				Trace.debug(m_TraceComp, "CdoCol " + this.getKey() + " is null.");
				return false;
			}
			// The row count is read before moveFirst. Each pass adds one new Cdo to the
			// collection, copies the current row's fields into it and then advances with moveNext,
			// so the collection gains one Cdo per row.
			final int fcount = m_genBo.getCount();
			m_genBo.moveFirst();
			for (int i = 0; i < fcount; i++) {
				CdoBase cdo = m_cdoCol.addNew();
				flds = m_genBo.getFields();
				final int fldCount = flds.getCount();
				for (int j = 1; j <= fldCount; j++) {
					fld = flds.getItem(j);
					fldname = fld.getName(); // case sensitive
					fldval = m_genBo.toHtmlString(fldname);
					try {
						cdo.addField(fldname, fldval);
					} 
					catch (CdoError e) {
						if (e.getErrorType() == 9111)
							cdo.setFieldValue(fldname, fldval);
					}
				cdo.setDataType(fldname,LoadBean2XMLBase.getDataTypeById(fld.getType()));	
				cdo.setMaxLength(fldname,fld.getDdField().getArraySize());
				}
				m_genBo.moveNext();
			}
		}
		Trace.exit(m_TraceComp, "Bo2Cdo");
		return true;
	}
	
	public void appendFilter(String fldname, String op, String valType, String val)
	{
		// An unknown operator yields a null clause and leaves the filter unchanged. Clauses are
		// joined with and, so GreaterThan on a with 5 followed by StartsWith on b with x gives a >
		// 5 and b like 'x%'.
		String filterStr = composeFilterStr(fldname, op, valType, val);
		if (filterStr != null) {
			if (m_filter.equals("")) {
				m_filter = filterStr;
				}
			else {
				m_filter = m_filter + " and " +filterStr;
				}
		}
	}
	
	public void appendFilterRelated(String fldname, String op, String valType, String val)
	{
		// Builds the clause the same way as appendFilter, but the result is kept in the related
		// filter.
		String filterStr = composeFilterStr(fldname, op, valType, val);
		if (filterStr != null) {
			if (m_filterRelated.equals("")) {
				m_filterRelated = filterStr;
				}
			else {
				m_filterRelated = m_filterRelated + ";;" +filterStr; // Use ;; as separator. The parser needed for parsing string
				}
		}
	}
	
	protected String composeFilterStr( String fldname, String op, String valType, String val)
	{
		// Maps an operator name to a clause and inserts val as given: comparison operators leave
		// it unquoted, while the like forms wrap it in single quotes with % wildcards at the
		// start, the end or both. An unmatched operator returns null.
		String filterStr=null;
		if( op.equals("GreaterThanOrEqualTo") )
  		{
    			filterStr = fldname + " >= " + val;
  		}
		else if(op.equals("GreaterThan"))
  		{
    			filterStr = fldname + " > " +  val;
  		}
  		else if( op.equals("LessThanOrEqualTo"))
  		{
    			filterStr = fldname + " <= " + val;
  		}
  		else if(op.equals("LessThan"))
  		{
    			filterStr = fldname + " < " + val;
  		}
  		else if( op.equals("IsNotEqualTo"))
  		{
    			filterStr = fldname + " != " + val;
  		}
  		else if(op.equals("IsEqualTo"))
  		{
    			filterStr = fldname + " = " + val;
  		}
  		else if(op.equals("StartsWith"))
  		{
    			filterStr = fldname + " like '" + val + "%'";
  		}
  		else if(op.equals("EndsWith"))
  		{
    			filterStr = fldname + " like '%" + val + "'";
  		}
  		else if(op.equals("Contains"))
  		{
    			filterStr = fldname + " like '%" + val + "%'";
  		}
		else if(op.equals("DoesNotStartWith"))
  		{
    			filterStr = fldname + " not like '" + val + "%'";
  		}
  		else if(op.equals("DoesNotEndWith"))
  		{
    			filterStr = fldname + " not like '%" + val + "'";
  		}
  		else if(op.equals("DoesNotContain"))
  		{
    			filterStr = fldname + " not like '%" + val + "%'";
  		}
		return filterStr;
	}
	
	/**
	 *	return the filter string associated with this queryBO; In some subclasses, build the dynamic filter
	 */
	public String getFilterString(CdoManager inMgr, CdoManager outMgr)
	{
		// Get the filterString which is associated with filterNode.
		// For some subclasses, subclasses should overwrite this method  - base Bo handling and use Node handling
		return "";
	}
}
