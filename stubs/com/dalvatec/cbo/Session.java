/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a Clarify session. Login
 * checks the user table; items, strings, privileges and authorization come from the database;
 * values are formatted with java.text in the session's locale and time zone. Licences are never
 * valid here: every licence answer is "no". */
package com.dalvatec.cbo;

import com.dalvatec.xvobase.ClfyObjid;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Session extends mellano.core.CoreSession
{
	public static final int ERR_LOGIN = 145752460;
	public static final int ERR_RELEASED = 145752461;
	private static final String[] OP_TYPES = {"FUNCTION", "", "BEAN", "", "PROCESS"};
	private static final ThreadLocal s_current = new ThreadLocal();
	private static final Logger s_log = Logger.getLogger("com.dalvatec.cbo");
	private static int s_count;

	private Application m_app;
	private String m_id;
	private boolean m_released;
	private Integer m_userId;
	private String m_login;
	private String m_ticket;
	private java.util.Locale m_locale = java.util.Locale.getDefault();
	private java.util.Locale m_resLocale = java.util.Locale.getDefault();
	private TimeZone m_tz = TimeZone.getDefault();
	/** items set by callers (keys in lower case) */
	private Hashtable m_items = new Hashtable();
	/** items read from the database, dropped by refreshContext */
	private Hashtable m_cache = new Hashtable();
	private Hashtable m_asm = new Hashtable();
	private Hashtable m_queues = new Hashtable();
	/** the context whose transaction is open */
	FormContext m_txCtx;

	Session(Application app)
	{
		m_app = app;
		synchronized (Session.class)
		{
			m_id = String.valueOf(++s_count);
		}
		setItem("Misc.DisableAuthorization", Boolean.FALSE);
		// no POMS timers in this stand-in
		setItem("misc.lpomstime", new Integer(0));
		setItem("misc.ppomstime", new Integer(0));
		setItem("misc.AllPomsTimers", "");
	}

	// ---- login

	public void login(String user, String password)
	{
		login(user, password, 0, "", 0, 0, false, null, "");
	}

	public void login(String user, String password, int type, String host, int flags, int lifeTime, String license)
	{
		login(user, password, type, host, flags, lifeTime, false, null, license);
	}

	/** @param external the user was authenticated outside (no password check) */
	public void login(String user, String password, int type, String host, int flags, int lifeTime,
		boolean external, Object extra, String license)
	{
		check();
		Object[] row = Db.row(null, "SELECT OBJID, PASSWORD FROM USER WHERE LOGIN_NAME = ?", new Object[] {user});
		if (row == null || (!external && !String.valueOf(password).equals(row[1])))
		{
			throw new CboError("Session.login", ERR_LOGIN, "Login failed for user " + user);
		}
		m_userId = new Integer(((Number)row[0]).intValue());
		m_login = user;
		m_cache.clear();
		m_app.dropTicket(m_ticket);
		m_ticket = m_app.issueTicket(user);
	}

	/** The session is logged in. */
	public boolean _isSessionAvailable()
	{
		return m_userId != null;
	}

	/** 1 when logged in */
	public int getStatus()
	{
		return m_userId == null ? 0 : 1;
	}

	public void logout()
	{
		m_app.dropTicket(m_ticket);
		m_userId = null;
		m_ticket = null;
		m_cache.clear();
	}

	public void release()
	{
		if (!m_released)
		{
			logout();
			m_released = true;
		}
	}

	private void check()
	{
		if (m_released)
		{
			throw new CboError("Session", ERR_RELEASED, "The session has been released");
		}
	}

	/** Logs in again with a new password. */
	public void refreshContext(String password)
	{
		login(m_login, password);
	}

	/** Rereads the user's data on next use. */
	public void refreshContext()
	{
		m_cache.clear();
	}

	public String getAsmTicket()
	{
		return m_ticket;
	}

	public void setAsmAttribute(String name, String value)
	{
		m_asm.put(name, value);
	}

	public String getSessionId()
	{
		return m_id;
	}

	public void setSessionId(String id)
	{
		m_id = id;
	}

	public String getSessionTag()
	{
		return "clfy_session_" + m_id;
	}

	/** Values are to be formatted for JScript pages: this stand-in formats them alike for every page. */
	public void setJScript(boolean jscript)
	{
	}

	// ---- requests, contexts, objects

	public void establishOnCurrentThread()
	{
		check();
		s_current.set(this);
	}

	/** Runs the handler's callBack on this session; requests of one queue run one at a time. */
	public void doRequest(Object context, RequestHandler handler) throws Throwable
	{
		doRequest(context, handler, "default");
	}

	public void doRequest(Object context, RequestHandler handler, String queue) throws Throwable
	{
		Object lock;
		synchronized (m_queues)
		{
			lock = m_queues.get(queue);
			if (lock == null)
			{
				lock = new Object();
				m_queues.put(queue, lock);
			}
		}
		synchronized (lock)
		{
			establishOnCurrentThread();
			handler.callBack(context, this);
		}
	}

	public BoContext createBoContext()
	{
		check();
		return new BoContext(this, null);
	}

	public BoContext createFormContext()
	{
		return createBoContext();
	}

	/** A context in the open global transaction, or a new one if there is none. */
	public BoContext getBoContextInGT()
	{
		return m_txCtx != null ? (BoContext)((BoContext)m_txCtx).getChildBoContext_(true) : createBoContext();
	}

	/** An object by class name; "Clarify.X" names the class X of this package. */
	public Object createObj(String name)
	{
		String cls = name.startsWith("Clarify.") ? "com.dalvatec.cbo." + name.substring(8) : name;
		try
		{
			return Class.forName(getMappedClassName(cls)).newInstance();
		}
		catch (Exception e)
		{
			throw new CboError("Session.createObj " + name, e);
		}
	}

	/** The class configured in class_map to replace the one named, or that one. */
	public String getMappedClassName(String name)
	{
		Object mapped = Db.value(null, "SELECT MAPPED_NAME FROM CLASS_MAP WHERE NAME = ?", new Object[] {name});
		return mapped == null ? name : mapped.toString();
	}

	// ---- items and strings

	public void setItem(String name, Object value)
	{
		m_items.put(name.toLowerCase(), value);
	}

	/**
	 * Items set by setItem; "user.id"; "Locale.JavaLocale"; "locale.browser_charset";
	 * "Currency.ISOCode" (base currency); "Config_itm.name.field"; "table.field" of the user
	 * or of the first row related to the user (employee, privclass, page_class, ...).
	 */
	public Object getItem(String name)
	{
		String key = name.toLowerCase();
		Object v = m_items.containsKey(key) ? m_items.get(key) : m_cache.get(key);
		if (v != null)
		{
			return v;
		}
		int dot = key.indexOf('.');
		String table = key.substring(0, Math.max(dot, 0));
		String field = key.substring(key.lastIndexOf('.') + 1);
		if (key.equals("user.id"))
		{
			v = m_userId == null ? null : m_userId.toString();
		}
		else if (key.equals("locale.javalocale"))
		{
			v = m_locale;
		}
		else if (key.equals("locale.browser_charset"))
		{
			v = "UTF-8";
		}
		else if (key.equals("currency.isocode"))
		{
			v = Db.value(null, "SELECT ISO_CODE FROM CURRENCY WHERE BASE_IND = 1", null);
		}
		else if (table.equals("config_itm"))
		{
			v = Db.value(null, "SELECT " + Db.q(field) + " FROM CONFIG_ITM WHERE NAME = ?",
				new Object[] {name.substring(dot + 1, name.lastIndexOf('.'))});
		}
		else if (m_userId != null && table.equals("user"))
		{
			v = Db.value(null, "SELECT " + Db.q(field) + " FROM USER WHERE OBJID = ?", new Object[] {m_userId});
		}
		else if (m_userId != null && Db.table(table) != null)
		{
			DdRelation r = Db.table("user").relationTo(table);
			v = r == null ? null : Db.value(null, "SELECT x." + Db.q(field) + " FROM USER u, " + Db.q(table) + " x WHERE u.OBJID = ? AND "
				+ r.link("u", "x"), new Object[] {m_userId});
		}
		if (v != null && !(v instanceof java.util.Locale))
		{
			m_cache.put(key, v);
		}
		return v;
	}

	/** The string of this id in the resource locale (falling back to its language, then any). */
	public String findString(String id)
	{
		check();
		Object s = Db.value(null, "SELECT STRING FROM FC_STRING WHERE ID = ? ORDER BY CASE LOCALE WHEN ? THEN 0 WHEN ? THEN 1 ELSE 2 END",
			new Object[] {id, m_resLocale.toString(), m_resLocale.getLanguage()});
		return s == null ? id : s.toString();
	}

	public String findString(String id, String param)
	{
		return formatMessage(id, new String[] {param});
	}

	/** The string of this id with {0}, {1}, ... replaced by the parameters. */
	public String formatMessage(String id, String[] params)
	{
		String s = findString(id);
		for (int i = 0; params != null && i < params.length; i++)
		{
			s = s.replace("{" + i + "}", String.valueOf(params[i]));
		}
		return s;
	}

	public GregorianCalendar getTimeStamp(String name)
	{
		Object ts = Db.value(null, "SELECT TIME_STAMP FROM CONFIG_ITM WHERE NAME = ?", new Object[] {name});
		GregorianCalendar cal = new GregorianCalendar(1900, 0, 1);
		if (ts != null)
		{
			cal.setTime((Date)ts);
		}
		return cal;
	}

	private static boolean config(String name)
	{
		Object v = Db.value(null, "SELECT I_VALUE FROM CONFIG_ITM WHERE NAME = ?", new Object[] {name});
		return v != null && ((Number)v).intValue() == 1;
	}

	public boolean isMLEnabled()
	{
		return config("Multi-language enabled");
	}

	public Vector getTableNames()
	{
		return Db.tableNames();
	}

	public boolean isValidTable(String name)
	{
		return Db.table(name) != null;
	}

	public void refreshDataDictionary()
	{
		Db.refresh();
	}

	public ChoiceList getUserChoiceListByName(String name)
	{
		return ChoiceList.load(true, "title", name, false);
	}

	public void trace(String category, String message)
	{
		s_log.log("SystemError".equals(category) ? Level.SEVERE : Level.FINE, category + ": " + message);
	}

	// ---- licences: this stand-in holds none

	public boolean isLicenseValid(String license)
	{
		return false;
	}

	public String getLicensedAppList()
	{
		return "";
	}

	// ---- privileges and role based authorization

	/** The user's privilege class grants this privilege object (priv_obj). */
	public boolean getPrivObject(String name)
	{
		return m_userId != null && Db.value(null, "SELECT 1 FROM PRIV_OBJ p, USER u WHERE u.OBJID = ? AND p.PRIV_OBJ2PRIVCLASS = u.USER_ACCESS2PRIVCLASS AND p.NAME = ?",
			new Object[] {m_userId, name}) != null;
	}

	/** Config item "Authorization enabled" is 1 and Misc.DisableAuthorization is not set. */
	public boolean isAuthorizationEnabled()
	{
		return !Boolean.TRUE.equals(getItem("Misc.DisableAuthorization")) && config("Authorization enabled");
	}

	/** @param focus a ClfyObjid, or null to count operations denied on any object; the context is not used */
	public boolean isOperationAuthorized(int opType, String opId, Object focus, Object context)
	{
		return !isAuthorizationEnabled() || denied(focus, opType, opId).isEmpty();
	}

	public boolean isOpObjidAuthorized(int opType, String opId, Object focus, Object context)
	{
		return isOperationAuthorized(opType, opId, focus, context);
	}

	/** The operations (cntrld_op) the user's privilege class denies on the focus object. */
	public CntrldOp[] getAuthorizationMatrix(ClfyObjid focus)
	{
		return getAuthorizationMatrix(focus, null);
	}

	/** @param ops only these operations (null entries match none), null for all */
	public CntrldOp[] getAuthorizationMatrix(ClfyObjid focus, CntrldOp[] ops)
	{
		Vector rows = denied(focus, -1, null);
		Vector v = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] r = (Object[])rows.elementAt(i);
			CntrldOp op = new CntrldOp(((Number)r[0]).intValue(), (String)r[1]);
			boolean wanted = ops == null;
			for (int k = 0; !wanted && k < ops.length; k++)
			{
				wanted = ops[k] != null && ops[k].getOpType() == op.getOpType() && ops[k].getOpId().equals(op.getOpId());
			}
			if (wanted)
			{
				v.addElement(op);
			}
		}
		return (CntrldOp[])v.toArray(new CntrldOp[v.size()]);
	}

	/** Ids of all operations denied to the user, separated by ';'. */
	public String getDisallowedFunctionsList()
	{
		CntrldOp[] ops = getAuthorizationMatrix(null);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ops.length; i++)
		{
			sb.append(i > 0 ? ";" : "").append(ops[i].getOpId());
		}
		return sb.toString();
	}

	private Vector denied(Object focus, int opType, String opId)
	{
		String table = focus instanceof ClfyObjid ? ((ClfyObjid)focus).getDBObjectName() : "";
		return Db.rows(null, "SELECT c.OP_TYPE, c.OP_ID FROM CNTRLD_OP c, USER u WHERE u.OBJID = ? AND c.CNTRLD_OP2PRIVCLASS = u.USER_ACCESS2PRIVCLASS"
			+ " AND (? = '' OR c.FOCUS_TYPE IS NULL OR c.FOCUS_TYPE = ?) AND (? < 0 OR c.OP_TYPE = ? AND c.OP_ID = ?)",
			new Object[] {m_userId, table, table, new Integer(opType), new Integer(opType), opId == null ? "" : opId});
	}

	/** FUNCTION 0, BEAN 2, PROCESS 4 */
	public static int getOpTypeAsInt(String type)
	{
		for (int i = 0; i < OP_TYPES.length; i++)
		{
			if (OP_TYPES[i].length() > 0 && OP_TYPES[i].equalsIgnoreCase(type))
			{
				return i;
			}
		}
		return -1;
	}

	public static String getOpTypeAsString(int type)
	{
		return type >= 0 && type < OP_TYPES.length ? OP_TYPES[type] : "";
	}

	// ---- locale and time zone

	/** @param locale a locale name (en_US) or an Accept-Language header; @param zone a time zone id ("" keeps it) */
	public void setLocale(String locale, String zone)
	{
		m_locale = toLocale(locale);
		if (zone != null && zone.length() > 0)
		{
			if (Db.value(null, "SELECT 1 FROM TIME_ZONE WHERE NAME = ?", new Object[] {zone}) == null)
			{
				throw new CboError("Session.setLocale", -1, "Unknown time zone " + zone);
			}
			m_tz = TimeZone.getTimeZone(zone);
		}
	}

	public void setLocale(String language, String zone, String country)
	{
		setLocale(language + "_" + country, zone);
	}

	public java.util.Locale getLocale()
	{
		return m_locale;
	}

	public void setResourceLocale(String locale)
	{
		m_resLocale = toLocale(locale);
	}

	public void setResourceLocale(String language, String country)
	{
		m_resLocale = new java.util.Locale(language, country);
	}

	public java.util.Locale getResourceLocale()
	{
		return m_resLocale;
	}

	private static java.util.Locale toLocale(String name)
	{
		String s = name == null ? "" : name.split("[,;]")[0].trim().replace('-', '_');
		int i = s.indexOf('_');
		return s.length() == 0 ? java.util.Locale.getDefault() : i < 0 ? new java.util.Locale(s) : new java.util.Locale(s.substring(0, i), s.substring(i + 1));
	}

	/** The locales of the locale table, comma separated: 17 languages, 18 names, 20 countries, else display names. */
	public String getLocaleNameList(int type)
	{
		Vector rows = Db.rows(null, "SELECT NAME FROM LOCALE ORDER BY OBJID", null);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < rows.size(); i++)
		{
			String name = (String)((Object[])rows.elementAt(i))[0];
			java.util.Locale l = toLocale(name);
			sb.append(i > 0 ? "," : "").append(type == 17 ? l.getDisplayLanguage(l) : type == 18 ? name
				: type == 20 ? l.getDisplayCountry(l) : l.getDisplayName(l));
		}
		return sb.toString();
	}

	/** The time zones of the time_zone table: title = id, description = full name. */
	public ChoiceList getTimeZoneChoiceList()
	{
		Vector rows = Db.rows(null, "SELECT OBJID, NAME, FULL_NAME FROM TIME_ZONE ORDER BY OBJID", null);
		Vector items = new Vector();
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] r = (Object[])rows.elementAt(i);
			items.addElement(new Choice(r[0].toString(), (String)r[1], i, new Integer(Choice.ACTIVE), (String)r[2], (String)r[1], null));
		}
		return new ChoiceList("Time Zones", "", items);
	}

	/** Now, in the user's time zone. */
	public Calendar getCurrentDate()
	{
		return Calendar.getInstance(m_tz, m_locale);
	}

	/** The same instant as a calendar of another zone: "local" (server), "user" or a zone id. */
	public Object convertTimeZone(String from, Calendar cal, String to)
	{
		Calendar c = Calendar.getInstance(to.equals("local") ? TimeZone.getDefault() : to.equals("user") ? m_tz : TimeZone.getTimeZone(to), m_locale);
		c.setTimeInMillis(cal.getTimeInMillis());
		return c;
	}

	// ---- formatting

	private DateFormat dateFormat(boolean withTime)
	{
		DateFormat f = withTime ? DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, m_locale)
			: DateFormat.getDateInstance(DateFormat.SHORT, m_locale);
		f = new SimpleDateFormat(((SimpleDateFormat)f).toPattern().replaceAll("y+", "yyyy"), m_locale);
		f.setTimeZone(m_tz);
		return f;
	}

	/** A Date or Calendar in the session's format. */
	public String toDateString(Object date)
	{
		return dateFormat(true).format(date instanceof Calendar ? ((Calendar)date).getTime() : (Date)date);
	}

	public String toNumberString(Object value)
	{
		return toNumberString(value, -1, false, true);
	}

	/**
	 * @param digits digits after the decimal point, -1 as many as needed
	 * @param parens negative numbers in parentheses
	 * @param group group the digits
	 */
	public String toNumberString(Object value, int digits, boolean parens, boolean group)
	{
		return format(NumberFormat.getNumberInstance(m_locale), value, digits, parens, group);
	}

	private static String format(NumberFormat f, Object value, int digits, boolean parens, boolean group)
	{
		f.setGroupingUsed(group);
		if (digits >= 0)
		{
			f.setMinimumFractionDigits(digits);
			f.setMaximumFractionDigits(digits);
		}
		else if (!(f.getCurrency() != null && f.getMinimumFractionDigits() > 0))
		{
			f.setMaximumFractionDigits(340);
		}
		if (parens && f instanceof DecimalFormat)
		{
			DecimalFormat d = (DecimalFormat)f;
			d.setNegativePrefix("(" + d.getPositivePrefix());
			d.setNegativeSuffix(d.getPositiveSuffix() + ")");
		}
		return f.format(value instanceof Number ? value : new BigDecimal(value.toString()));
	}

	/** A number, or a number string in the session's format, as an amount of the base currency. */
	public String toCurrencyString(Object value)
	{
		Object amount = value instanceof String ? fromString((String)value, 8) : value;
		return currency(new BigDecimal(amount.toString()), (String)getItem("Currency.ISOCode"), -1, false);
	}

	/** @param symbol replaces the currency symbol if not empty; format is not used */
	public String toCurrencyString(mellano.core.Money money, Object format, String symbol, int digits, boolean parens)
	{
		String s = currency(money.getDecValue(), money.getCurrencyCode(), digits, parens);
		return symbol == null || symbol.length() == 0 ? s : s.replace(java.util.Currency.getInstance(money.getCurrencyCode()).getSymbol(m_locale), symbol);
	}

	private String currency(BigDecimal amount, String iso, int digits, boolean parens)
	{
		NumberFormat f = NumberFormat.getCurrencyInstance(m_locale);
		if (iso != null && iso.length() > 0)
		{
			f.setCurrency(java.util.Currency.getInstance(iso));
		}
		return format(f, amount, digits, parens, true);
	}

	/** A value in the session's format by its type: Date/Calendar, Money, Number or other. */
	public String toString(Object value)
	{
		return value == null ? "" : value instanceof Date || value instanceof Calendar ? toDateString(value)
			: value instanceof Money ? currency(new BigDecimal(value.toString()), ((Money)value).getCurrencyCode(), -1, false)
			: value instanceof Number ? toNumberString(value) : value.toString();
	}

	/** @param type CBO type: 2 integer, 3 float, 4 double, 5 string, 6 date, 7 currency, 8 decimal */
	public String toString(Object value, int type)
	{
		return value == null ? "" : type == 6 ? toDateString(value) : type == 7 ? toCurrencyString(value)
			: type == 2 ? toNumberString(value, 0, false, false) : type == 3 || type == 4 || type == 8 ? toNumberString(value) : toString(value);
	}

	/**
	 * Parses text in the session's format: 2 Integer, 3 Float, 4 Double, 6 Calendar,
	 * 7 and 8 a plain decimal String, others the text itself.
	 */
	public Object fromString(String text, int type)
	{
		try
		{
			switch (type)
			{
				case 2: return new Integer(decimal(text).intValue());
				case 3: return new Float(decimal(text).floatValue());
				case 4: return new Double(decimal(text).doubleValue());
				case 7:
				case 8: return decimal(text).toPlainString();
				case 6:
					GregorianCalendar cal = new GregorianCalendar(m_tz, m_locale);
					SimpleDateFormat f = (SimpleDateFormat)dateFormat(true);
					f.applyPattern(f.toPattern().replaceFirst(",", ""));
					try
					{
						cal.setTime(f.parse(text.trim().replaceFirst(",", "")));
					}
					catch (ParseException e)
					{
						cal.setTime(dateFormat(false).parse(text.trim()));
					}
					return cal;
				default: return text;
			}
		}
		catch (ParseException e)
		{
			throw new CboError("Session.fromString", -1, "'" + text + "' is not a valid value of type " + type);
		}
	}

	/** @param currency the currency of an amount (its symbol is ignored like any other) */
	public Object fromString(String text, int type, String currency)
	{
		return fromString(text, type);
	}

	/** Digits, sign and the locale's separators of the text as a BigDecimal. */
	private BigDecimal decimal(String text) throws ParseException
	{
		DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(m_locale);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (Character.isDigit(c) || c == '-' || c == sym.getDecimalSeparator())
			{
				sb.append(c);
			}
			else if (c == '(')
			{
				sb.append('-');
			}
		}
		DecimalFormat f = new DecimalFormat("#", sym);
		f.setParseBigDecimal(true);
		return (BigDecimal)f.parse(sb.toString());
	}

	/** Parses a locale-neutral number string (1234.5) into the type's Number. */
	public Object convertFromNumberString(String text, int type)
	{
		BigDecimal d = new BigDecimal(text.trim());
		return type == 2 ? new Integer(d.intValue()) : type == 3 ? new Float(d.floatValue()) : type == 4 ? (Object)new Double(d.doubleValue()) : d;
	}

	/** A number as a locale-neutral string. */
	public String convertToNumberString(Object value)
	{
		return value instanceof BigDecimal ? ((BigDecimal)value).toPlainString() : String.valueOf(value);
	}

	public String htmlEncode(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * A value for a filter string.
	 * @param flags 1: no surrounding quotes
	 * @param type 5 for text (quotes doubled), other types are used as they are
	 */
	public String toSQLString(String value, int flags, int type)
	{
		if (type != 5)
		{
			return value;
		}
		String s = value.replace("'", "''");
		return (flags & 1) != 0 ? s : "'" + s + "'";
	}
}
