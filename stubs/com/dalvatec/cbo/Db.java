/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the one JDBC helper the
 * BO classes share. It creates the embedded H2 database once per JVM from schema.sql and
 * seed.sql, runs statements on it and reads the data dictionary from INFORMATION_SCHEMA. */
package com.dalvatec.cbo;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

final class Db
{
	private static String s_url;
	/** autocommit connection for everything outside a transaction */
	private static Connection s_conn;
	private static Hashtable s_tables = new Hashtable();

	private Db()
	{
	}

	/** Creates the database on first use; the URL comes from system property clarify.db.url. */
	static synchronized void init()
	{
		if (s_conn != null)
		{
			return;
		}
		s_url = System.getProperty("clarify.db.url", "jdbc:h2:mem:clarify;DB_CLOSE_DELAY=-1");
		try
		{
			s_conn = connect();
			if (value(s_conn, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'USER'", null).toString().equals("0"))
			{
				script("schema.sql");
				script("seed.sql");
			}
		}
		catch (SQLException e)
		{
			throw error("Db.init", e);
		}
	}

	private static void script(String name) throws SQLException
	{
		org.h2.tools.RunScript.execute(s_conn,
			new InputStreamReader(Db.class.getResourceAsStream("/com/dalvatec/cbo/" + name)));
	}

	/** A new connection; VALUE and USER are column/table names here, not keywords. */
	static Connection connect() throws SQLException
	{
		if (s_url == null)
		{
			init();
		}
		Connection c = DriverManager.getConnection(s_url, "sa", "");
		c.createStatement().execute("SET NON_KEYWORDS VALUE, USER");
		return c;
	}

	static Connection shared()
	{
		init();
		return s_conn;
	}

	/** Quoted H2 identifier of a Clarify table or field name. */
	static String q(String name)
	{
		return "\"" + name.trim().toUpperCase() + "\"";
	}

	/** Rows of a query as Object[]s (null connection = the shared one). */
	static Vector rows(Connection c, String sql, Object[] params)
	{
		if (c == null)
		{
			c = shared();
		}
		synchronized (c)
		{
			try
			{
				PreparedStatement ps = prepare(c, sql, params);
				ResultSet rs = ps.executeQuery();
				int n = rs.getMetaData().getColumnCount();
				Vector v = new Vector();
				while (rs.next())
				{
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
					{
						row[i] = rs.getObject(i + 1);
						if (row[i] instanceof Clob)
						{
							row[i] = ((Clob)row[i]).getSubString(1, (int)((Clob)row[i]).length());
						}
					}
					v.addElement(row);
				}
				ps.close();
				return v;
			}
			catch (SQLException e)
			{
				throw error(sql, e);
			}
		}
	}

	/** The first row, or null. */
	static Object[] row(Connection c, String sql, Object[] params)
	{
		Vector v = rows(c, sql, params);
		return v.isEmpty() ? null : (Object[])v.elementAt(0);
	}

	/** First column of the first row, or null. */
	static Object value(Connection c, String sql, Object[] params)
	{
		Object[] r = row(c, sql, params);
		return r == null ? null : r[0];
	}

	static int exec(Connection c, String sql, Object[] params)
	{
		if (c == null)
		{
			c = shared();
		}
		synchronized (c)
		{
			try
			{
				PreparedStatement ps = prepare(c, sql, params);
				int n = ps.executeUpdate();
				ps.close();
				return n;
			}
			catch (SQLException e)
			{
				throw error(sql, e);
			}
		}
	}

	private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; params != null && i < params.length; i++)
		{
			Object p = params[i];
			if (p instanceof Calendar)
			{
				p = new Timestamp(((Calendar)p).getTimeInMillis());
			}
			else if (p instanceof Date)
			{
				p = new Timestamp(((Date)p).getTime());
			}
			ps.setObject(i + 1, p);
		}
		return ps;
	}

	/** Next free objid, shared by all tables. */
	static int nextObjid()
	{
		return ((Number)value(null, "SELECT NEXT VALUE FOR objid_seq", null)).intValue();
	}

	/** Turns a JDBC value into the Java type of a CBO field type (see DdField.getCBOType). */
	static Object toJava(Object o, int type)
	{
		if (o == null)
		{
			return type == 5 ? "" : null;
		}
		switch (type)
		{
			case 2: return new Integer(((Number)o).intValue());
			case 3: return new Float(((Number)o).floatValue());
			case 4: return new Double(((Number)o).doubleValue());
			case 6:
				if (o instanceof Calendar)
				{
					return o;
				}
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime((Date)o);
				return cal;
			case 7:
			case 8: return o instanceof BigDecimal ? o : new BigDecimal(o.toString());
			default: return o.toString();
		}
	}

	/** Dictionary entry of a table or view, or null if there is none. */
	static DdTable table(String name)
	{
		String key = name.trim().toLowerCase();
		DdTable t = (DdTable)s_tables.get(key);
		if (t == null)
		{
			Object[] info = row(null, "SELECT TABLE_TYPE, REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ?",
				new Object[] {key.toUpperCase()});
			if (info == null)
			{
				return null;
			}
			t = new DdTable(key, "VIEW".equals(info[0]), (String)info[1],
				rows(null, "SELECT COLUMN_NAME, DATA_TYPE, COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION), NUMERIC_SCALE, REMARKS"
					+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION",
					new Object[] {key.toUpperCase()}),
				rows(null, "SELECT r.CONSTRAINT_NAME, k.TABLE_NAME, k.COLUMN_NAME, u.TABLE_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r"
					+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k ON k.CONSTRAINT_NAME = r.CONSTRAINT_NAME"
					+ " JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE u ON u.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME"
					+ " WHERE k.TABLE_NAME = ? OR u.TABLE_NAME = ?", new Object[] {key.toUpperCase(), key.toUpperCase()}));
			s_tables.put(key, t);
		}
		return t;
	}

	static Vector tableNames()
	{
		Vector v = rows(null, "SELECT LOWER(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC' ORDER BY 1", null);
		for (int i = 0; i < v.size(); i++)
		{
			v.setElementAt(((Object[])v.elementAt(i))[0], i);
		}
		return v;
	}

	static void refresh()
	{
		s_tables.clear();
	}

	/** Lock conflicts can be retried, constraint violations are shown to the user. */
	static CboError error(String source, SQLException e)
	{
		String state = e.getSQLState() == null ? "" : e.getSQLState();
		CboError err;
		if (state.startsWith("40") || state.equals("HYT00"))
		{
			err = new CboRetryError(source, e.getErrorCode(), e.getMessage());
		}
		else if (state.startsWith("23"))
		{
			err = new CboDisplayableError(source, e.getErrorCode(), e.getMessage());
		}
		else
		{
			err = new CboError(source, e.getErrorCode(), e.getMessage());
		}
		err.initCause(e);
		return err;
	}
}
