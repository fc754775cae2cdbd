/*
 * Evaluates a tree of XML DOM elements to a Boolean, number or string by recursing through
 * `Expression` instances, one per element. `evaluate` picks a path by element name. An `Expr`
 * wrapper either evaluates its first element child or reads shorthand attributes. An end node such
 * as `CdoInfo` or `Value` yields a value, optionally compared against its own text through an `op`
 * attribute. Any other element is treated as an operator: its element children are evaluated in
 * order into `m_expOperandList` and passed to `calculateValue`, which chooses date, integer,
 * float, double or string handling from a type string. Any exception inside `evaluate` is replaced
 * by a new `Exception` carrying only the `cErrorUnknown` message.
 */
package com.dalvatec.webframework;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Expression
{
	///////Global///////////////

	public static final String[] g_shortHandTypeList = {"cdo"};
	///////End Global//////////

	/////XML Element: Expression //////////
	protected static final String cExprTag 				= "Expr";
	/**
	 * Operator names are matched by `calculateValue` against either an element name (composite
	 * branch of `evaluate`) or the value of an `op` attribute (end node and shorthand paths), so
	 * "Gt" works in both places.
	 */
	protected static final String cAndTag				= "And";
	protected static final String cOrTag				= "Or";
	protected static final String cGreaterThanTag		= "Gt";
	protected static final String cGreaterOrEqualTag	= "Ge";
	protected static final String cLessThanTag			= "Lt";
	protected static final String cLessOrEqualTag		= "Le";
	protected static final String cEqualTag				= "Eq";
	protected static final String cNotEqualTag			= "Ne";
	protected static final String cAddTag				= "Add";
	protected static final String cSubTag				= "Sub";
	protected static final String cMulTag				= "Mul";
	protected static final String cDivTag				= "Div";
	protected static final String cModTag				= "Mod";
	protected static final String cContainsTag			= "Contains";
	protected static final String cStartsWithTag		= "StartsWith";
	protected static final String cEndsWith				= "EndsWith";
	protected static final String cIsNull				= "IsNull";
	protected static final String cIsEmpty				= "IsEmpty";
	/////End XML Element/////////////////

	/////XML Element: Function //////////
	protected static final String cNotTag       		= "Not";
	protected static final String cFunctionTag			= "Function";
	protected static final String cIfTag				= "If";
	/////End XML Element/////////////////

	/////XML Element: End nodes //////////
	protected static final String cCdoTag				= "CdoInfo";
	protected static final String cCdoColTag			= "CdoColInfo";
	protected static final String cGlbDataTag			= "GlbInfo";
	protected static final String cValueTag				= "Value";
	/////End XML Element/////////////////

	/////XML Attribute //////////
	protected static final String cCdoAttr			= "cdo";
	protected static final String cFieldAttr		= "field";
	protected static final String cCdoColAttr		= "cdocol";
	protected static final String cFunctionAttr		= "function";
	protected static final String cOpAttr			= "op";
	protected static final String cType				= "type";
	protected static final String cPath				= "path";
	/////End XML Attribute/////////////////

	/////Data Type //////////
	protected static final String cDateTime				= "Datetime";
	protected static final String cInt 				= "Integer";
	protected static final String cFloat 				= "Float";
	protected static final String cDouble 				= "Double";
	
	
	protected static final String cDay 					= "Day";
	protected static final String cMonth 				= "Month";
	protected static final String cYear 					= "Year";
	protected static final String cSecond 				= "Second";
	protected static final String cMinute 				= "Minute";
	protected static final String cHour 					= "Hour";
	/////End Data Type//////////////////

	/////Error //////////////////
	protected static final String cErrorUnknown			= "Unknown Error.";
	protected static final String cErrorNullOperand		= "One of the operand is null.";
	/////End Error//////////////////


	private Node m_expr					= null;
	/**
	 * Source of named objects; `getCdoByName` returns an object queried for a field's value and
	 * data type.
	 */
	private CdoManager m_cdoMgr			= null;
	private String m_expName			= null;
	/**
	 * Data type of the value produced here, set only by `getCdoValue` and `evalShortHandExpr`; a
	 * composite parent reads it from its children to choose how to compare or compute.
	 */
	private String m_cdoType			= null;
	/**
	 * Result of the last evaluation, also assigned directly on operand holders so `calculateValue`
	 * can read `operand.m_value` uniformly.
	 */
	private Object m_value				= null;

	/**
	 * Date parts filled as a side effect of `getDateTimeValue`; `m_month` is zero-based as in
	 * `Calendar`, and `m_hours` uses the 12-hour `Calendar.HOUR` field.
	 */
	private int m_year					;
	private int m_month					;
	private int m_date					;
	private int m_hours					;
	private int m_minutes				;
	private int m_seconds				;
	private long m_milliseconds			;

	private ArrayList m_expValueList 	= null;
	/**
	 * Evaluated child expressions in document order; `m_expOperandInd` always equals the list
	 * size, so each indexed add appends.
	 */
	private ArrayList m_expOperandList 	= null ;
	private int m_expOperandInd 		= 0;

	/**
	 * Builds a bare holder that only carries `m_value`; in the code shown such instances are
	 * passed to `calculateValue` and never evaluated.
	 */
	public Expression()
	{

	}

	/**
	 * Every evaluation starts from fresh lists and a null type, so one instance per node is
	 * expected and `evaluate` is called once on it.
	 */
	public Expression( Node expr, CdoManager cdomgr )
	{
		m_expr				= expr;
		m_cdoMgr			= cdomgr;
		m_expName			= null;
		m_expValueList		= new ArrayList();
		m_expOperandList 	= new ArrayList();
		m_expOperandInd 	= 0 ;
		m_cdoType			= null ;
		m_value				= null;
	}

	/**
	 * Recursively computes this node's value, stores it in `m_value` and returns it; returns null
	 * when a required child is absent.
	 */
	public Object evaluate() throws Exception
	{
		Expression exprNode 	= null;
		NodeList children		= null;
		Node childNode			= null;
		try
		{
			// Checks the node name for null before comparing it, so a node without a name falls
			// through to the end-node test.
			if ( ( m_expr.getNodeName() != null ) && ( m_expr.getNodeName().equals( cExprTag ) ) )
			{	

				m_expName	= cExprTag;

				// A wrapper `Expr` holds exactly one meaningful child; only the value is taken
				// from it, and its `m_cdoType` stays on `exprNode`.
				if ( !isShortHandExpr( m_expr ) )
				{
					children = m_expr.getChildNodes();
					if ( children == null ) return null;
					// Skips leading text and comment nodes such as indentation whitespace to reach
					// the first element child.
					int k = 0;
					childNode = children.item( k );
					while ( ( childNode != null ) && ( childNode.getNodeType() != Node.ELEMENT_NODE ) ) childNode = children.item( ++k );
					// An `Expr` with no element children evaluates to null rather than failing.
					if ( childNode == null ) return null;
					exprNode = new Expression( childNode, m_cdoMgr );
					m_value = exprNode.evaluate();
				}
				else
				{
					m_value =  evalShortHandExpr( m_expr );
				}

			}
			else if (  isEndNode( m_expr.getNodeName() ) )
			{
				//	<CdoInfo> | <CdoColInfo> | <GlbInfo> | <Value> nodes
				m_expName = m_expr.getNodeName() ;
				// For `CdoInfo` this also sets `m_cdoType`, which the `op` comparison below and
				// any parent operator rely on; `CdoColInfo` and `GlbInfo` yield null from
				// `getEndNodeValue`.
				m_value = getEndNodeValue( m_expr );

				//Get the operator, can be equal, not equal, gt ...
				Node attr		= (Node)m_expr.getAttributes().getNamedItem( cOpAttr );
				// Without an `op` attribute the end node is a plain operand for its parent.
				if ( attr == null ) return m_value;

				String operator = attr.getNodeValue();
				if ( operator != null )
				{
					//IsEmpty and IsNull does not have the candidate value.
					//so need to pass null as the operand.
					if ( operator.equals(cIsEmpty) || operator.equals(cIsNull))
					{
						// Unary tests still go through the two-operand interface, so a null second
						// holder is supplied; `calculateValue` reads only the first for these
						// operators.
						ArrayList operands = new ArrayList();
						Expression newExpr = new Expression();
						newExpr.m_value  = m_value;
						operands.add( 0 , newExpr );

						newExpr = new Expression();
						newExpr.m_value = null;
						operands.add( 1 , newExpr );

						m_value = calculateValue( operator, operands, m_cdoType );

					}
					else
					{
						// Other operators compare the node's value against its own first child's
						// text, e.g. `<CdoInfo name="n" field="f" type="Integer"
						// op="Gt">5</CdoInfo>` tests the field value > 5 as integers.
						children = m_expr.getChildNodes();

						if ( children == null ) return null;
						//Value Node should have only one child.
						childNode = children.item( 0 );
						// An empty element has no first child, so the comparison is skipped and
						// null is returned.
						if ( childNode == null ) return null;


						ArrayList operands = new ArrayList();
						Expression newExpr = new Expression();
						newExpr.m_value  = m_value;
						operands.add( 0 , newExpr );

						newExpr = new Expression();
						// `getNodeValue` gives the text of a text node, but null when the first
						// child is an element, which routes comparisons into their one-null cases.
						newExpr.m_value = childNode.getNodeValue();
						operands.add( 1 , newExpr );


						// `m_cdoType` is null here unless set by `getCdoValue`, and relational and
						// arithmetic operators call `type.equals`, so they need a typed `CdoInfo`
						// end node.
						m_value = calculateValue( operator, operands, m_cdoType );

					}

				}

			}
			else
			{
				//In this branch, process all the Conditions: And, Or etc.

				m_expName = m_expr.getNodeName();
				// Any element name that is neither `Expr` nor an end node lands here and is used
				// directly as the operator, e.g. `And`, `Gt`, `Not`.
				children	= m_expr.getChildNodes();

				if ( children == null ) return null;

				// Children are evaluated eagerly in document order, so `And`/`Or` do not
				// short-circuit and every child's lookups run.
				int len = children.getLength();
				if ( len > 0 )
				{
					Expression childExprNode = null;
					String opType = "";

					for ( int i = 0; i < len ; i++ )
					{
						childNode = children.item( i );

						childNode.getNodeType();

						// Only element children become operands; whitespace text between them is
						// ignored.
						if ( childNode.getNodeType() == m_expr.ELEMENT_NODE )
						{
							childExprNode = new Expression( childNode, m_cdoMgr ) ;
							// The child's result is stored on the child itself because
							// `calculateValue` reads `m_value` from each operand.
							childExprNode.m_value = childExprNode.evaluate();
							m_expOperandList.add( m_expOperandInd++, childExprNode );
							// The last child that reports a type wins; in `<Gt><CdoInfo
							// type="Integer" .../><Value>10</Value></Gt>` opType is "Integer", so
							// a field value "9" gives 9 > 10 = false, whereas string comparison of
							// "9" and "10" would give true.
							if ( childExprNode.m_cdoType != null ) opType = childExprNode.m_cdoType;
						}
					}
					// `len > 0` with only text children leaves `childExprNode` null, giving a null
					// result.
					if ( childExprNode == null ) return null;
					//Need to know the data type
					m_value = calculateValue( m_expr.getNodeName(), m_expOperandList, opType );
				}
			}
		}
		catch (Exception ex)
		{
			// All failures, including `NumberFormatException`, `ClassCastException` and
			// `NullPointerException` from missing attributes, surface only as this message.
			throw new Exception( cErrorUnknown );
		}

		return (Object)m_value;
	}

	/**
	 * Recognises the four leaf element names; everything else is either `Expr` or an operator.
	 */
	public boolean isEndNode( String name )
	{	boolean retval = false;
		if ( name.equals( cCdoTag ) ||
				name.equals( cCdoColTag ) ||
				name.equals( cGlbDataTag ) ||
				name.equals( cValueTag ) )
		{
			retval = true;
		}
		return retval;
	}

	/**
	 * True only for an `Expr` element carrying at least one attribute listed in
	 * `g_shortHandTypeList`.
	 */
	public boolean isShortHandExpr( Node expr )
	{
		boolean retval = false;
		if ( ( expr.getNodeName() != null ) && ( expr.getNodeName().equals( cExprTag ) ) )
		{
			int len = g_shortHandTypeList.length;
			for ( int i = 0; i < len; i++ )
			{
				if ( expr.getAttributes().getNamedItem( g_shortHandTypeList[i]) != null )
				{
					retval = true;
					break;
				}
			}
		}
		return ( retval );
	}

	/**
	 * Only `CdoInfo` and `Value` produce a value; the other end-node names return null here.
	 */
	public Object getEndNodeValue( Node expr ) throws Exception
	{
		Object endval = null;
		String name	  = expr.getNodeName();
		if ( name.equals( cCdoTag ) )
		{
			endval = getCdoValue( expr );
		}
		else if ( name.equals( cValueTag ) )
		{
			try{
				endval = getValue( expr );
			}
			catch (Exception ex )
			{
				throw new Exception( cErrorUnknown );
			}
		}

		return endval;
	}

	/**
	 * Returns the first child's node value untrimmed, so `<Value> 5 </Value>` gives " 5 ", which
	 * `Integer.parseInt` would reject.
	 */
	public Object getValue( Node expr )
	{
		//	<Value> node's value

		NodeList children = expr.getChildNodes();
		if ( children == null ) return null;
		//Value Node should have only one child.
		Node childNode = children.item( 0 );
		if ( childNode == null ) return null;

		String val = childNode.getNodeValue();
		return val;
	}

	/**
	 * Reads the field of the object named by the `name` attribute; a `type` attribute, when
	 * present, overrides the data type reported by the object, and the object is looked up once
	 * for the type and again for the value.
	 */
	public Object getCdoValue( Node expr )
	{
		// <CdoInfo> expression unit,

		String name				= ((Node)expr.getAttributes().getNamedItem( "name" )).getNodeValue();
		String field			= ((Node)expr.getAttributes().getNamedItem( cFieldAttr )).getNodeValue();

		Node type  = (Node)expr.getAttributes().getNamedItem( cType );
		if ( type == null )
			m_cdoType = m_cdoMgr.getCdoByName( name ).getDataType( field );
		else
			m_cdoType = type.getNodeValue();

		Object retval = (Object)((m_cdoMgr.getCdoByName( name )).getFieldValue( field ));

		return  retval;
	}


	/**
	 * Parses a date-only string into epoch milliseconds in the default time zone, so time-of-day
	 * parts come out as zero; the same string always yields the same number, which lets the
	 * comparison operators compare calendar days.
	 */
	public long getDateTimeValue( String datetime ) throws Exception
	{
		//Parsing the DateTime: 9/20/04 , into milliseconds, and other
		//components.

		int end = -1;
		try{
			// A null argument throws here and is converted to the generic error.
			end = datetime.indexOf(".");
		} catch (Exception ex )
		{
			throw new Exception( cErrorUnknown );
		}

		DateFormat formatter = null;
		Calendar cal	= null;
		// A dot selects the German short pattern, e.g. "20.09.04"; otherwise the JVM default
		// locale's short pattern applies, so "9/20/04" parses only where that locale uses
		// month/day/year.
		if ( end != -1 )
		{
			formatter = DateFormat.getDateInstance( DateFormat.SHORT, java.util.Locale.GERMAN );
		}
		else
		{
			formatter = DateFormat.getDateInstance ( DateFormat.SHORT ) ;
		}
		try{
			// `DateFormat.parse` reads from the start and ignores trailing text, and the formatter
			// is lenient by default, so out-of-range parts roll over instead of failing.
			Date newDate =  formatter.parse( datetime ) ;
			m_milliseconds = newDate.getTime() ;

			cal = new GregorianCalendar( );
			cal.setTime( newDate );
			m_year		= cal.get( Calendar.YEAR) ;
			m_month		= cal.get( Calendar.MONTH );
			m_date		= cal.get( Calendar.DATE );
			m_hours		= cal.get( Calendar.HOUR );
			m_minutes	= cal.get( Calendar.MINUTE );
			m_seconds	= cal.get( Calendar.SECOND );


		}
		catch (ParseException e)
		{
			// The parse message goes to standard output before being replaced by the generic
			// error.
			System.out.println( e.getMessage() );
			throw new Exception( cErrorUnknown );
		}
		return m_milliseconds ;
	}

	/**
	 * Applies `operator` to the first two operands; extra operands are ignored, and an operator it
	 * does not recognise returns null. A two-operand operator given a single child throws
	 * `NullPointerException` on `operand2`, and relational and arithmetic operators require a
	 * non-null `type`.
	 */
	public Object calculateValue( String operator, ArrayList operands, String type ) throws Exception
	{
		Object retval = null;
		Expression operand1 = (Expression)( operands.get( 0 ) );
		Expression operand2 = ( operands.size() > 1 ) ? (Expression)( operands.get( 1 ) ) : null;

			//Boolean operators
		if ( operator.equals( cIsNull ) )
		{
			// Tests only the value itself; an empty string is not null.
			if ( operand1.m_value == null )
				retval =  Boolean.TRUE;
			else
				retval =  Boolean.FALSE;
		}
		else if ( operator.equals( cIsEmpty ) )
		{
			// Only a value whose string form is exactly "" counts as empty; null is reported as
			// not empty.
			if ( operand1.m_value == null )
				retval =  Boolean.FALSE;
			else if ( operand1.m_value.toString().equals("") )
				retval =  Boolean.TRUE;
			else
				retval =  Boolean.FALSE;
		}
		else if ( operator.equals( cNotTag ) )
		{
			// Null, and any value that is not a `Boolean`, yield null; only Boolean operands are
			// negated.
			if ( operand1.m_value == null ) retval = null;
			if ( Boolean.TRUE.equals( operand1.m_value ) ) retval = Boolean.FALSE;
			else if ( Boolean.FALSE.equals( operand1.m_value ) ) retval = Boolean.TRUE;

		}
		else if ( operator.equals( cAndTag ) )
		{
			// Null in either operand makes the result null rather than false; a non-Boolean
			// operand fails the cast.
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else retval = new Boolean(  ((Boolean)operand1.m_value).booleanValue() && ((Boolean)operand2.m_value).booleanValue() );
		}
		else if ( operator.equals( cOrTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else retval = new Boolean( ((Boolean)operand1.m_value).booleanValue() || ((Boolean)operand2.m_value).booleanValue() );
		}
		//Greater Than
		else if ( operator.equals( cGreaterThanTag ) )
		{
			// Greater-than is false whenever either side is null.
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) )
			{
				retval = Boolean.FALSE;
			}
			else
			{
				// Each branch reparses both values from their string forms, so an operand like
				// "5.0" under "Integer" throws `NumberFormatException`.
				if ( type.equals( cDateTime ) )
				{
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  >
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  >
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  >
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  >
					Double.parseDouble( operand2.m_value.toString() ) );
				}
				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					retval = new Boolean( ( str1.compareTo( str2 ) > 0 ) );
				}
			}
		}
		//Greater Or Equal
		else if ( operator.equals( cGreaterOrEqualTag ) )
		{
			// Two nulls count as equal, so `Ge` is true for them; exactly one null gives false.
			if ( ( operand1.m_value == null ) &&  ( operand2.m_value == null ) )
			{
				retval = Boolean.TRUE;
			}
			else if ( ( operand1.m_value != null ) &&  ( operand2.m_value != null ) )
			{
				if ( type.equals( cDateTime ) )
				{
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  >=
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  >=
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  >=
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  >=
					Double.parseDouble( operand2.m_value.toString() ) );
				}
				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					retval = new Boolean( ( str1.compareTo( str2 ) >= 0 ) );
				}
			}
			else
			{
				retval = Boolean.FALSE;
			}
		}
		//Less Than?
		else if ( operator.equals( cLessThanTag ) )
		{
			// Less-than is false whenever either side is null.
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) )
			{
				retval = Boolean.FALSE;
			}
			else
			{
				if ( type.equals( cDateTime ) )
				{
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  <
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  <
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  <
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  <
					Double.parseDouble( operand2.m_value.toString() ) );
				}

				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					retval = new Boolean( str1.compareTo( str2 ) < 0 );
				}
			}
		}
		//Less Than Or Equal
		else if ( operator.equals( cLessOrEqualTag ) )
		{
			// Mirrors `Ge`: two nulls give true, one null gives false.
			if ( ( operand1.m_value == null ) &&  ( operand2.m_value == null ) )
			{
				retval = Boolean.TRUE;
			}
			else if ( ( operand1.m_value != null ) &&  ( operand2.m_value != null ) )
			{
				if ( type.equals( cDateTime ) )
				{
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  <=
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  <=
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  <=
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  <=
					Double.parseDouble( operand2.m_value.toString() ) );
				}

				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					retval = new Boolean( ( str1.compareTo( str2 ) <= 0 ) );
				}
			}
			else
			{
				retval = Boolean.FALSE;
			}
		}
		//Equal
		else if ( operator.equals( cEqualTag ) )
		{
			// Null equals null; null never equals a non-null value.
			if ( ( operand1.m_value == null ) &&  ( operand2.m_value == null ) )
			{
				retval = Boolean.TRUE;
			}
			else if ( ( operand1.m_value != null ) &&  ( operand2.m_value != null ) )
			{
				if ( type.equals( cDateTime ) )
				{
					// Both dates are reduced to midnight milliseconds, so equality is per calendar
					// day.
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  ==
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  ==
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					// Float `==` is never true for NaN, so "NaN" compared with "NaN" gives false.
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  ==
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  ==
					Double.parseDouble( operand2.m_value.toString() ) );
				}

				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					//A literal '' stands for the empty string.
					if ( str2.equals("''") ) str2 = "";
					retval = new Boolean( ( str1.compareTo( str2 ) == 0 ) );
				}
			}
			else
			{
				retval = Boolean.FALSE;
			}
		}
		//NOT EQual
		else if ( operator.equals( cNotEqualTag ) )
		{
			// The exact complement of `Eq` on nulls: two nulls give false, one null gives true.
			if ( ( operand1.m_value == null ) &&  ( operand2.m_value == null ) )
			{
				retval = Boolean.FALSE;
			}
			else if ( ( operand1.m_value != null ) &&  ( operand2.m_value != null ) )
			{
				if ( type.equals( cDateTime ) )
				{
					retval = new Boolean( getDateTimeValue( operand1.m_value.toString() )  !=
					getDateTimeValue( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cInt ) )
				{
					retval = new Boolean( Integer.parseInt( operand1.m_value.toString() )  !=
					Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Boolean( Float.parseFloat( operand1.m_value.toString() )  !=
					Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Boolean( Double.parseDouble( operand1.m_value.toString() )  !=
					Double.parseDouble( operand2.m_value.toString() ) );
				}

				else
				{
					String str1 = operand1.m_value.toString();
					String str2 = operand2.m_value.toString();
					//A literal '' stands for the empty string.
					if ( str2.equals("''") ) str2 = "";
					retval = new Boolean( ( str1.compareTo( str2 ) != 0 )  );
				}
			}
			else
			{
				retval = Boolean.TRUE;
			}
		}
		//** + operation
		else if ( operator.equals( cAddTag ) )
		{
			// Arithmetic returns null for a null operand or a type outside
			// `Integer`/`Float`/`Double`; there is no string concatenation or date arithmetic.
			// Integer sums wrap silently, e.g. 2147483647 + 1 gives -2147483648.
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				if ( type.equals( cInt ) )
				{
					retval =  new Integer( Integer.parseInt( operand1.m_value.toString() ) + Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Float( Float.parseFloat( operand1.m_value.toString() ) + Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Double( Double.parseDouble( operand1.m_value.toString() ) + Double.parseDouble( operand2.m_value.toString() ) );
				}
				else retval = null;
			}

		}
		//** - operation
		else if ( operator.equals( cSubTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				if ( type.equals( cInt ) )
				{
					retval =  new Integer( Integer.parseInt( operand1.m_value.toString() ) - Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Float( Float.parseFloat( operand1.m_value.toString() ) - Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Double( Double.parseDouble( operand1.m_value.toString() ) - Double.parseDouble( operand2.m_value.toString() ) );
				}
				else retval = null;
			}
		}

		//** * operation
		else if ( operator.equals( cMulTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				if ( type.equals( cInt ) )
				{
					retval =  new Integer( Integer.parseInt( operand1.m_value.toString() ) * Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Float( Float.parseFloat( operand1.m_value.toString() ) * Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Double( Double.parseDouble( operand1.m_value.toString() ) * Double.parseDouble( operand2.m_value.toString() ) );
				}
				else retval = null;
			}
		}

		//** / operation
		else if ( operator.equals( cDivTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				if ( type.equals( cInt ) )
				{
					// Integer division truncates toward zero, e.g. 7 / 2 = 3, and a zero divisor
					// throws `ArithmeticException`; `Float` and `Double` division by zero yield
					// infinity or NaN instead.
					retval =  new Integer( Integer.parseInt( operand1.m_value.toString() ) / Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Float( Float.parseFloat( operand1.m_value.toString() ) / Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Double( Double.parseDouble( operand1.m_value.toString() ) / Double.parseDouble( operand2.m_value.toString() ) );
				}
				else retval = null;
			}
		}

		//** % operation
		else if ( operator.equals( cModTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				if ( type.equals( cInt ) )
				{
					// The remainder takes the dividend's sign, e.g. -7 % 3 = -1.
					retval =  new Integer( Integer.parseInt( operand1.m_value.toString() ) % Integer.parseInt( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cFloat ) )
				{
					retval = new Float( Float.parseFloat( operand1.m_value.toString() ) % Float.parseFloat( operand2.m_value.toString() ) );
				}
				else if ( type.equals( cDouble ) )
				{
					retval = new Double( Double.parseDouble( operand1.m_value.toString() ) % Double.parseDouble( operand2.m_value.toString() ) );
				}
				else retval = null;
			}
		}
		else if ( operator.equals( cContainsTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else{
				// An empty second operand is contained in any string, so the result is true.
				if ( operand1.m_value.toString().indexOf( operand2.m_value.toString() ) >= 0 )
					retval = Boolean.TRUE;
				else
					retval =  Boolean.FALSE;
			}
		}
		else if ( operator.equals( cStartsWithTag ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else{
				// `indexOf` returns the first occurrence, so a result of 0 means exactly that the
				// first string begins with the second.
				if ( operand1.m_value.toString().indexOf( operand2.m_value.toString() ) == 0 )
					retval = Boolean.TRUE;
				else
					retval =  Boolean.FALSE;
			}
		}
		else if ( operator.equals( cEndsWith ) )
		{
			if ( ( operand1.m_value == null ) ||  ( operand2.m_value == null ) ) retval = null;
			else {
				String str1 = operand1.m_value.toString();
				String str2 = operand2.m_value.toString();
				if ( str1.endsWith( str2 ) ) retval = Boolean.TRUE;
				else retval = Boolean.FALSE;
			}
		}

		// Returns null for unknown operators as well as the null-propagating cases above.
		return retval;
	} //end calculateValue

	/**
	 * Handles `<Expr cdo="..." field="..." op="...">text</Expr>`; `op`, `cdo` and `field` are all
	 * required, and the field value is compared against the element's first child text.
	 */
	public Object evalShortHandExpr( Node expr ) throws Exception
	{
		// <Expr cdo="..." field="..." op="..."> shorthand expression unit,
		Object retval = null;

		Node type  = (Node)expr.getAttributes().getNamedItem( cType );
		String op 		= ((Node)expr.getAttributes().getNamedItem( cOpAttr )).getNodeValue();
		String name		= ((Node)expr.getAttributes().getNamedItem( cCdoAttr )).getNodeValue();
		String field	= ((Node)expr.getAttributes().getNamedItem( cFieldAttr )).getNodeValue();

		if ( name != null )
		{
			String exprType = cCdoAttr;
			// Unlike `getCdoValue`, the default type here comes from `getFieldDataType`; a `type`
			// attribute overrides it.
			if ( type == null ) m_cdoType = m_cdoMgr.getCdoByName( name ).getFieldDataType( field );
			else
				m_cdoType = type.getNodeValue();

			ArrayList operands = new ArrayList();

			//Get the first Operand: The value get from the CDO
			Expression newExpr = new Expression();
			newExpr.m_value = (m_cdoMgr.getCdoByName( name )).getFieldValue( field );
			operands.add( 0 , newExpr );

			newExpr = new Expression();
			// An `Expr` with no children makes `item(0)` null and the dereference throws, which
			// surfaces as the generic error.
			newExpr.m_value = ((Node)expr.getChildNodes().item( 0 )).getNodeValue();
			operands.add( 1 , newExpr );

			try{
				retval = calculateValue( op, operands, m_cdoType );
			} catch (Exception ex )
			{
				// Same wrapping as `evaluate`, so the caller sees only `cErrorUnknown`.
				throw new Exception( cErrorUnknown );
			}
		}

		return retval;
	}
}
