package com.dalvatec.expr;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.Cdo;
import com.dalvatec.webframework.CdoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mellano.core.jdom.JDOMException;

/**
 * Evaluates expressions over the objects of a context map.
 * <p>
 * Expression text: string literals in single quotes ('' for a quote), numbers,
 * true, false and null; names such as <code>Cdo.caseCdo.title</code>, whose first
 * part is a key of the context map (a name that is not a key is looked up in the
 * default context object) and whose further parts select a CDO of a CdoManager,
 * a field or child CDO of a CDO, or an entry of a Map; the operators
 * <code>or and not = != &lt;&gt; &lt; &lt;= &gt; &gt;= + - * / %</code> and parentheses;
 * the functions contains(s, t), startsWith(s, t), endsWith(s, t), isNull(v) and isEmpty(v).
 * Comparisons are numeric when both sides are numbers or numeric text, else on
 * the text; + joins text when one side is not a number.
 * <p>
 * XML form, see fromXml: <code>&lt;Expr&gt;</code> holding one operand or the expression text;
 * operands <code>&lt;Value&gt;</code> (a literal), <code>&lt;CdoInfo name|cdo=".." field=".."/&gt;</code>,
 * a nested <code>&lt;Expr&gt;</code>, the operators And, Or, Not, Eq, Ne, Lt, Le, Gt, Ge, Add, Sub,
 * Mul, Div, Mod over their child operands and the functions Contains, StartsWith, EndsWith,
 * IsNull, IsEmpty.
 */
public class Expr
{
	private static final String[][] XML_OPERATORS = { { "and", " and " }, { "or", " or " }, { "eq", " = " },
			{ "ne", " != " }, { "lt", " < " }, { "le", " <= " }, { "gt", " > " }, { "ge", " >= " },
			{ "add", " + " }, { "sub", " - " }, { "mul", " * " }, { "div", " / " }, { "mod", " % " } };
	private static final String FUNCTIONS = ",contains,startswith,endswith,isnull,isempty,";
	private static final String[] COMPARISONS = { "<=", ">=", "!=", "<>", "=", "<", ">" };

	/** the tokens of the expression being evaluated: 'text, #number, name or an operator */
	private List m_tokens;
	private int m_pos;
	private Map m_context;
	private String m_defaultContext;

	/**
	 * Returns the expression text of an Expr element: its operand, or its own text.
	 *
	 * @throws JDOMException if the element cannot be read
	 * @throws ExprError if the element is not an expression
	 */
	public static String fromXml(org.jdom.Element expr) throws JDOMException
	{
		List children = expr.getChildren();
		if (children.isEmpty())
		{
			if (expr.getTextTrim().length() == 0)
				throw new ExprError("Empty expression element " + expr.getName());
			return expr.getTextTrim();
		}
		return toText((org.jdom.Element) children.get(0));
	}

	private static String toText(org.jdom.Element e)
	{
		String name = e.getName().toLowerCase();
		List children = e.getChildren();
		if (name.equals("value"))
		{
			String text = e.getTextTrim();
			if (text.startsWith("'") || isNumber(text) || ",true,false,null,".indexOf("," + text + ",") >= 0)
				return text;
			return "'" + text.replaceAll("'", "''") + "'";
		}
		if (name.equals("expr"))
			return "(" + fromXml(e) + ")";
		if (name.equals("cdoinfo"))
		{
			String cdo = e.getAttributeValue("name");
			return "Cdo." + (cdo != null ? cdo : e.getAttributeValue("cdo")) + "." + e.getAttributeValue("field");
		}
		StringBuffer sb = new StringBuffer();
		String separator = null;
		for (int i = 0; i < XML_OPERATORS.length; i++)
		{
			if (XML_OPERATORS[i][0].equals(name))
				separator = XML_OPERATORS[i][1];
		}
		if (name.equals("not"))
			sb.append("not (");
		else if (FUNCTIONS.indexOf("," + name + ",") >= 0)
			sb.append(name).append('(');
		else if (separator != null)
			sb.append('(');
		else
			throw new ExprError("Unknown expression element " + e.getName());
		if (children.isEmpty())
			throw new ExprError("Expression element " + e.getName() + " has no operand");
		for (int i = 0; i < children.size(); i++)
		{
			if (i > 0)
				sb.append(separator != null ? separator : ", ");
			sb.append(toText((org.jdom.Element) children.get(i)));
		}
		return sb.append(')').toString();
	}

	/**
	 * Evaluates the expressions: values[i] gets the value of exprs[i] (a Boolean,
	 * a Long or Double, a String or null) and status[i] null, or status[i] the error.
	 */
	public void evaluate(Session session, HashMap context, String defaultContext, String[] exprs,
			ExprError[] status, Object[] values)
	{
		for (int i = 0; i < exprs.length; i++)
		{
			try
			{
				values[i] = eval(context, defaultContext, exprs[i]);
				status[i] = null;
			}
			catch (ExprError e)
			{
				values[i] = null;
				status[i] = e;
			}
		}
	}

	/**
	 * Checks that the expression can be evaluated in the context.
	 *
	 * @throws ExprError if it cannot
	 */
	public void validate(Session session, HashMap context, String defaultContext, String expr)
	{
		eval(context, defaultContext, expr);
	}

	private Object eval(Map context, String defaultContext, String expr)
	{
		if (expr == null)
			throw new ExprError("No expression");
		m_tokens = tokenize(expr);
		m_pos = 0;
		m_context = context;
		m_defaultContext = defaultContext;
		Object value = parseOr();
		if (m_pos < m_tokens.size())
			throw new ExprError("Unexpected '" + m_tokens.get(m_pos) + "' in " + expr);
		if (value instanceof Double && ((Double) value).doubleValue() == Math.rint(((Double) value).doubleValue())
				&& Math.abs(((Double) value).doubleValue()) < 1e15)
			return new Long(((Double) value).longValue());
		return value;
	}

	private static List tokenize(String s)
	{
		List tokens = new ArrayList();
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if (c == '\'')
			{
				StringBuffer sb = new StringBuffer("'");
				for (i++; i < s.length() && (s.charAt(i) != '\'' || s.startsWith("''", i)); i++)
				{
					sb.append(s.charAt(i));
					if (s.charAt(i) == '\'')
						i++;
				}
				if (i++ >= s.length())
					throw new ExprError("Unterminated string in " + s);
				tokens.add(sb.toString());
				continue;
			}
			if (Character.isDigit(c) || c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))
			{
				while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
					i++;
				tokens.add("#" + s.substring(start, i));
				continue;
			}
			if (Character.isLetter(c) || c == '_')
			{
				while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.".indexOf(s.charAt(i)) >= 0))
					i++;
				tokens.add(s.substring(start, i));
				continue;
			}
			i += (i + 1 < s.length() && " <= >= != <> ".indexOf(" " + s.substring(i, i + 2) + " ") >= 0) ? 2 : 1;
			tokens.add(s.substring(start, i));
		}
		return tokens;
	}

	private boolean accept(String token)
	{
		if (m_pos < m_tokens.size() && ((String) m_tokens.get(m_pos)).equalsIgnoreCase(token))
		{
			m_pos++;
			return true;
		}
		return false;
	}

	private void expect(String token)
	{
		if (!accept(token))
			throw new ExprError("'" + token + "' expected");
	}

	private Object parseOr()
	{
		Object value = parseAnd();
		while (accept("or"))
		{
			boolean right = bool(parseAnd());
			value = Boolean.valueOf(bool(value) || right);
		}
		return value;
	}

	private Object parseAnd()
	{
		Object value = parseNot();
		while (accept("and"))
		{
			boolean right = bool(parseNot());
			value = Boolean.valueOf(bool(value) && right);
		}
		return value;
	}

	private Object parseNot()
	{
		if (accept("not"))
			return Boolean.valueOf(!bool(parseNot()));
		Object left = parseSum();
		for (int i = 0; i < COMPARISONS.length; i++)
		{
			if (accept(COMPARISONS[i]))
				return Boolean.valueOf(compare(left, parseSum(), COMPARISONS[i]));
		}
		return left;
	}

	private Object parseSum()
	{
		Object value = parseProduct();
		while (true)
		{
			if (accept("+"))
			{
				Object right = parseProduct();
				if (isNumber(value) && isNumber(right))
					value = new Double(num(value) + num(right));
				else
					value = str(value) + str(right);
			}
			else if (accept("-"))
				value = new Double(num(value) - num(parseProduct()));
			else
				return value;
		}
	}

	private Object parseProduct()
	{
		Object value = parseUnary();
		while (true)
		{
			String op = m_pos < m_tokens.size() ? (String) m_tokens.get(m_pos) : "";
			if (!op.equals("*") && !op.equals("/") && !op.equals("%"))
				return value;
			m_pos++;
			double left = num(value);
			double right = num(parseUnary());
			if (right == 0 && !op.equals("*"))
				throw new ExprError("Division by zero");
			value = new Double(op.equals("*") ? left * right : op.equals("/") ? left / right : left % right);
		}
	}

	private Object parseUnary()
	{
		if (accept("-"))
			return new Double(-num(parseUnary()));
		if (m_pos >= m_tokens.size())
			throw new ExprError("Unexpected end of expression");
		String token = (String) m_tokens.get(m_pos++);
		if (token.equals("("))
		{
			Object value = parseOr();
			expect(")");
			return value;
		}
		if (token.startsWith("'"))
			return token.substring(1);
		if (token.startsWith("#"))
			return new Double(num(token.substring(1)));
		if (token.equalsIgnoreCase("true") || token.equalsIgnoreCase("false"))
			return Boolean.valueOf(token);
		if (token.equalsIgnoreCase("null"))
			return null;
		if (!Character.isLetter(token.charAt(0)) && token.charAt(0) != '_')
			throw new ExprError("Unexpected '" + token + "'");
		if (accept("("))
			return function(token.toLowerCase());
		return resolve(token);
	}

	private Object function(String name)
	{
		List args = new ArrayList();
		if (!accept(")"))
		{
			do
				args.add(parseOr());
			while (accept(","));
			expect(")");
		}
		int count = name.startsWith("is") ? 1 : 2;
		if (FUNCTIONS.indexOf("," + name + ",") < 0 || args.size() != count)
			throw new ExprError("Unknown function " + name + " with " + args.size() + " arguments");
		Object a = args.get(0);
		if (name.equals("isnull"))
			return Boolean.valueOf(a == null);
		if (name.equals("isempty"))
			return Boolean.valueOf(a == null || str(a).trim().length() == 0);
		String s = str(a);
		String t = str(args.get(1));
		return Boolean.valueOf(name.equals("contains") ? s.indexOf(t) >= 0
				: name.equals("startswith") ? s.startsWith(t) : s.endsWith(t));
	}

	/**
	 * Returns the object a dotted name selects in the context.
	 */
	private Object resolve(String name)
	{
		String[] parts = name.split("\\.");
		Object value = m_context;
		if (!m_context.containsKey(parts[0]) && m_defaultContext != null && m_context.containsKey(m_defaultContext))
			value = m_context.get(m_defaultContext);
		for (int i = 0; i < parts.length; i++)
		{
			Object next = null;
			boolean found;
			if (value instanceof Cdo && ((Cdo) value).containsField(parts[i]))
			{
				next = ((Cdo) value).getFieldValue(parts[i]);
				found = true;
			}
			else if (value instanceof Map)
			{
				found = ((Map) value).containsKey(parts[i]);
				next = ((Map) value).get(parts[i]);
			}
			else
			{
				if (value instanceof CdoManager)
					next = ((CdoManager) value).getCdoByName(parts[i]);
				else if (value instanceof Cdo)
					next = ((Cdo) value).getCdoByName(parts[i]);
				found = next != null;
			}
			if (!found)
				throw new ExprError("Cannot resolve " + parts[i] + " of " + name);
			value = next;
		}
		return value;
	}

	private static boolean compare(Object left, Object right, String op)
	{
		int c;
		if (left == null || right == null)
		{
			if (!op.equals("=") && !op.equals("!=") && !op.equals("<>"))
				throw new ExprError("One of the operands is null.");
			c = (left == right) ? 0 : 1;
		}
		else if (isNumber(left) && isNumber(right))
			c = Double.compare(num(left), num(right));
		else
			c = str(left).compareTo(str(right));
		if (op.equals("="))
			return c == 0;
		if (op.equals("!=") || op.equals("<>"))
			return c != 0;
		if (op.equals("<"))
			return c < 0;
		if (op.equals("<="))
			return c <= 0;
		return op.equals(">") ? c > 0 : c >= 0;
	}

	private static boolean isNumber(Object o)
	{
		if (o instanceof Number)
			return true;
		if (!(o instanceof String) || ((String) o).trim().length() == 0)
			return false;
		try
		{
			Double.parseDouble(((String) o).trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private static double num(Object o)
	{
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		if (!isNumber(o))
			throw new ExprError("Not a number: " + o);
		return Double.parseDouble(((String) o).trim());
	}

	private static boolean bool(Object o)
	{
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		if (o instanceof String && (((String) o).equalsIgnoreCase("true") || ((String) o).equalsIgnoreCase("false")))
			return ((String) o).equalsIgnoreCase("true");
		throw new ExprError("Not a boolean: " + o);
	}

	private static String str(Object o)
	{
		if (o instanceof Double && ((Double) o).doubleValue() == Math.rint(((Double) o).doubleValue()))
			return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}
}
