/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a business object, the
 * records of one table held in memory. query() reads them from H2 with the filter, related
 * filter, sort order and parent relation set on it; changes are kept on the records and written
 * by Bulk.update() (inside the form context's transaction, if one is open). Positions are
 * 1-based. */
package com.dalvatec.cbo;

import com.dalvatec.xvobase.Xvo;
import com.dalvatec.xvobase.XvoHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public abstract class Base
{
	public static final int ERR_NO_FIELD = 147849221;
	public static final int ERR_NO_RECORD = 147849222;

	/** One record: its values by field index, whether it is still to be inserted, its changed fields. */
	static final class Rec
	{
		Object[] v;
		boolean isNew;
		HashSet dirty = new HashSet();

		Rec(int n)
		{
			v = new Object[n];
		}
	}

	private FormContext m_ctx;
	private String m_table;
	private DdTable m_dd;
	private Fields m_fields;
	private String m_dataFields = "*";
	private String m_filter = "";
	private String m_filterRel = "";
	private String m_sort = "";
	private String m_sortRel = "";
	private int m_queryMode;
	private int m_alias;
	private Base m_parent;
	private String m_parentRel;
	private Vector m_children = new Vector();
	private Vector m_recs = new Vector();
	/** relation changes on other tables, Object[] {sql, params}, run by the next update */
	private Vector m_pending = new Vector();
	private int m_pos;

	void attach(FormContext ctx)
	{
		m_ctx = ctx;
	}

	public void setDBObjectName(String name)
	{
		m_dd = Db.table(name);
		if (m_dd == null)
		{
			throw new CboError("Base.setDBObjectName", -1, "Unknown table or view " + name);
		}
		m_table = m_dd.getName();
		m_fields = new Fields(this);
		m_recs.removeAllElements();
		m_pos = 0;
	}

	public String getDBObjectName()
	{
		return m_table;
	}

	public String getTypeName()
	{
		return m_table;
	}

	public int getDBObjectTypeId()
	{
		return m_dd.getTypeId();
	}

	public DdTable getDdTable()
	{
		return m_dd;
	}

	public FormContext getFormContext()
	{
		return m_ctx;
	}

	public Session getSession()
	{
		return m_ctx.getSession();
	}

	public Bulk getBulk()
	{
		return new Bulk(m_ctx);
	}

	public Fields getFields()
	{
		return m_fields;
	}

	/** Flexible attributes are not defined in this schema: always empty. */
	public Fields getFlexFields()
	{
		return new Fields(null);
	}

	/** Fields the caller asked for; every column is read anyway. */
	public void setDataFields(String fields)
	{
		m_dataFields = fields;
	}

	public String getDataFields()
	{
		return m_dataFields;
	}

	/** SQL-like condition on the fields of this table, e.g. "is_active=1 AND name like 'A%'". */
	public void setFilter(String filter)
	{
		m_filter = filter == null ? "" : filter;
	}

	/** Conditions on related tables, "rel:rel;condition" parts joined by ";;". */
	public void setFilterRelated(String filter)
	{
		m_filterRel = filter == null ? "" : filter;
	}

	public void addFilterCondition(String field, String op, String value)
	{
		String cond = Db.q(field) + " " + op + " '" + value.replaceAll("'", "''") + "'";
		m_filter = m_filter.trim().length() == 0 ? cond : "(" + m_filter + ") AND " + cond;
	}

	/** "field [A|D], ..." (or separated by ';', as the query maps write it) */
	public void setSortOrder(String sort)
	{
		m_sort = sort == null ? "" : sort;
	}

	/** "rel:rel;field [A|D], ..." */
	public void setSortOrderRelated(String sort)
	{
		m_sortRel = sort == null ? "" : sort;
	}

	/** Mode 2: no query of its own; the records are those added by addById, addNew and addVo. */
	public void setQueryMode(int mode)
	{
		m_queryMode = mode;
	}

	public void setParentBO(Generic parent)
	{
		m_parent = parent;
		((Base)parent).m_children.addElement(this);
	}

	/** Name of the relation from the parent's table to this one. */
	public void setParentRelation(String relation)
	{
		m_parentRel = relation;
	}

	boolean isRoot()
	{
		return m_parent == null;
	}

	/** Queries this object, then its child objects for the parent's current record. */
	public void query()
	{
		if (m_queryMode != 2)
		{
			m_alias = 0;
			Vector params = new Vector();
			StringBuffer sql = new StringBuffer("SELECT t.* FROM ").append(Db.q(m_table)).append(" t WHERE 1=1");
			if (m_filter.trim().length() > 0)
			{
				sql.append(" AND (").append(m_filter).append(')');
			}
			if (m_filterRel.trim().length() > 0)
			{
				sql.append(" AND ").append(related(m_filterRel));
			}
			if (m_parent != null && !parentLink(sql, params))
			{
				m_recs.removeAllElements();
				m_pos = 0;
				queryChildren();
				return;
			}
			String order = order(m_sort, false) + order(m_sortRel, true);
			if (order.length() > 0)
			{
				sql.append(" ORDER BY ").append(order.substring(2));
			}
			Vector rows = Db.rows(m_ctx.connection(), sql.toString(), params.toArray());
			m_recs.removeAllElements();
			for (int i = 0; i < rows.size(); i++)
			{
				m_recs.addElement(toRec((Object[])rows.elementAt(i)));
			}
			m_pos = m_recs.isEmpty() ? 0 : 1;
		}
		queryChildren();
	}

	private void queryChildren()
	{
		for (int i = 0; i < m_children.size(); i++)
		{
			((Base)m_children.elementAt(i)).query();
		}
	}

	/** Restricts the query to the records related to the parent's current one; false if it has none. */
	private boolean parentLink(StringBuffer sql, Vector params)
	{
		DdRelation r = m_parent.m_dd.getRelationByName(m_parentRel);
		if (r == null || !r.getInvTableName().equals(m_table))
		{
			throw new CboError("Base.query", -1, "No relation " + m_parentRel + " from " + m_parent.m_table + " to " + m_table);
		}
		if (m_parent.getCount() == 0)
		{
			return false;
		}
		Rec p = (Rec)m_parent.m_recs.elementAt(m_parent.m_pos > 0 && m_parent.m_pos <= m_parent.getCount() ? m_parent.m_pos - 1 : 0);
		Object key = r.isToOne() ? p.v[m_parent.m_dd.indexOf(r.getColumn())] : p.v[m_parent.m_dd.indexOf("objid")];
		if (key == null)
		{
			return false;
		}
		sql.append(r.isToOne() ? " AND t.OBJID = ?" : " AND t." + Db.q(r.getColumn()) + " = ?");
		params.addElement(key);
		return true;
	}

	/**
	 * EXISTS conditions for "rel:rel;condition" parts joined by ";;" (a part without ';' is a plain
	 * condition); the conditions of parts on the same relation path hold on the same related record.
	 */
	private String related(String spec)
	{
		StringBuffer sb = new StringBuffer("1=1");
		String[] parts = spec.split(";;");
		LinkedHashMap paths = new LinkedHashMap(); // relation path -> its conditions
		for (int p = 0; p < parts.length; p++)
		{
			int i = parts[p].indexOf(';');
			if (parts[p].trim().length() == 0)
			{
				continue;
			}
			if (i < 0)
			{
				sb.append(" AND (").append(parts[p]).append(')');
				continue;
			}
			String path = parts[p].substring(0, i).trim();
			String cond = (String)paths.get(path);
			paths.put(path, (cond == null ? "" : cond + ") AND (") + parts[p].substring(i + 1));
		}
		for (Iterator it = paths.keySet().iterator(); it.hasNext(); )
		{
			String path = (String)it.next();
			String[] hops = path.split(":");
			String from = "t";
			DdTable tab = m_dd;
			for (int h = 0; h < hops.length; h++)
			{
				DdRelation r = relation(tab, hops[h]);
				String alias = "r" + (++m_alias);
				sb.append(" AND EXISTS (SELECT 1 FROM ").append(Db.q(r.getInvTableName())).append(' ').append(alias)
					.append(" WHERE ").append(r.link(from, alias));
				from = alias;
				tab = Db.table(r.getInvTableName());
			}
			sb.append(" AND (").append(paths.get(path)).append(')');
			for (int h = 0; h < hops.length; h++)
			{
				sb.append(')');
			}
		}
		return sb.toString();
	}

	private DdRelation relation(DdTable tab, String name)
	{
		DdRelation r = tab.getRelationByName(name);
		if (r == null)
		{
			throw new CboError("Base.query", -1, "No relation " + name + " on " + tab.getName());
		}
		return r;
	}

	/**
	 * ", expr dir" items for "field [A|D]" separated by ',' or ';', or if related for
	 * "rel:rel;field [A|D]" separated by ','.
	 */
	private String order(String spec, boolean related)
	{
		StringBuffer sb = new StringBuffer();
		String[] items = spec.split(related ? "," : "[,;]");
		for (int k = 0; k < items.length; k++)
		{
			String item = items[k].trim();
			if (item.length() == 0)
			{
				continue;
			}
			String dir = "";
			int sp = item.lastIndexOf(' ');
			if (sp > 0 && item.substring(sp + 1).length() == 1)
			{
				dir = item.substring(sp + 1).equalsIgnoreCase("D") ? " DESC" : " ASC";
				item = item.substring(0, sp).trim();
			}
			sb.append(", ");
			int i = item.indexOf(';');
			if (!related || i < 0)
			{
				sb.append("t.").append(Db.q(item)).append(dir);
				continue;
			}
			String[] hops = item.substring(0, i).split(":");
			StringBuffer from = new StringBuffer();
			StringBuffer where = new StringBuffer("1=1");
			String prev = "t";
			DdTable tab = m_dd;
			for (int h = 0; h < hops.length; h++)
			{
				DdRelation r = relation(tab, hops[h].trim());
				String alias = "s" + (++m_alias);
				from.append(h == 0 ? "" : ", ").append(Db.q(r.getInvTableName())).append(' ').append(alias);
				where.append(" AND ").append(r.link(prev, alias));
				prev = alias;
				tab = Db.table(r.getInvTableName());
			}
			sb.append("(SELECT MAX(").append(prev).append('.').append(Db.q(item.substring(i + 1).trim()))
				.append(") FROM ").append(from).append(" WHERE ").append(where).append(')').append(dir);
		}
		return sb.toString();
	}

	private Rec toRec(Object[] row)
	{
		Rec r = new Rec(row.length);
		for (int i = 0; i < row.length; i++)
		{
			r.v[i] = m_dd.getFieldByIndex(i).toJava(row[i]);
		}
		return r;
	}

	public int getCount()
	{
		return m_recs.size();
	}

	public int getPosition()
	{
		return m_pos;
	}

	/** A position before the first record is the first (BoSerializer starts at 0). */
	public void setPosition(int pos)
	{
		m_pos = pos < 1 && !m_recs.isEmpty() ? 1 : pos;
	}

	public void moveFirst()
	{
		m_pos = 1;
	}

	public void moveNext()
	{
		m_pos++;
	}

	public void moveLast()
	{
		m_pos = m_recs.size();
	}

	public boolean getEOF()
	{
		return m_pos < 1 || m_pos > m_recs.size();
	}

	Rec rec()
	{
		if (getEOF())
		{
			throw new CboError("Base", ERR_NO_RECORD, "No current record in " + m_table);
		}
		return (Rec)m_recs.elementAt(m_pos - 1);
	}

	int index(String field)
	{
		int i = m_dd.indexOf(field);
		if (i < 0)
		{
			throw new CboError("Base", ERR_NO_FIELD, "Field " + field + " is not in " + m_table);
		}
		return i;
	}

	/** Sets a value already converted to the field's type and marks it changed. */
	void set(int i, Object value)
	{
		Rec r = rec();
		r.v[i] = value;
		r.dirty.add(new Integer(i));
	}

	public Object getValue(String field)
	{
		return rec().v[index(field)];
	}

	public void setValue(String field, Object value)
	{
		m_fields.getItem(field).set(value);
	}

	public void setValue(String field, String value)
	{
		m_fields.getItem(field).set(value);
	}

	public String toString(String field)
	{
		return m_fields.getItem(field).toString();
	}

	public String toHtmlString(String field)
	{
		return getSession().htmlEncode(toString(field));
	}

	public String getId()
	{
		return (String)getValue("objid");
	}

	/** @param what 1: is the current record new, 2: has it changed fields */
	public boolean isEdited(int what)
	{
		Rec r = rec();
		return ((what & 1) != 0 && r.isNew) || ((what & 2) != 0 && !r.dirty.isEmpty());
	}

	/** Appends a new record with an objid of its own and the fields' default values. */
	public void addNew()
	{
		Rec r = new Rec(m_dd.getFieldCount());
		r.isNew = true;
		for (int i = 0; i < r.v.length; i++)
		{
			r.v[i] = m_fields.getItem(i + 1).convert(m_dd.getFieldByIndex(i).getDefaultValue());
		}
		r.v[m_dd.indexOf("objid")] = String.valueOf(Db.nextObjid());
		m_recs.addElement(r);
		m_pos = m_recs.size();
	}

	/** Appends the stored record with this objid. */
	public void addById(String objid)
	{
		Vector rows = Db.rows(m_ctx.connection(), "SELECT * FROM " + Db.q(m_table) + " WHERE OBJID = ?", new Object[] {objid.trim()});
		if (rows.isEmpty())
		{
			throw new CboError("Base.addById", ERR_NO_RECORD, "No " + m_table + " with objid " + objid);
		}
		m_recs.addElement(toRec((Object[])rows.elementAt(0)));
		m_pos = m_recs.size();
	}

	/** Appends the values of a value object: a new record, or changes to the stored one it holds. */
	public void addVo(Xvo xvo)
	{
		String objid = XvoHelper.getObjidValue_(xvo);
		if (XvoHelper.isNewRow_(xvo) || objid == null || objid.length() == 0)
		{
			addNew();
		}
		else
		{
			Rec r = new Rec(m_dd.getFieldCount());
			r.v[m_dd.indexOf("objid")] = objid;
			m_recs.addElement(r);
			m_pos = m_recs.size();
		}
		boolean isNew = rec().isNew;
		String[] names = XvoHelper.getXvoDbFields_(xvo);
		for (int k = 0; k < names.length; k++)
		{
			Field f = m_fields.findField(names[k]);
			if (f == null || names[k].equals("objid"))
			{
				continue;
			}
			Object v = XvoHelper.internalGetFieldObject(xvo, names[k]);
			if (isNew ? v != null : XvoHelper.checkFieldDirty_(xvo, names[k]))
			{
				f.set(v);
			}
			else if (!isNew)
			{
				rec().v[f.index()] = f.convert(v);
			}
		}
	}

	public Xvo getVo()
	{
		rec();
		return XvoHelper.bo2xvo(this, false);
	}

	/** Inserts the current record of another object before the current one. */
	public void add(Base other)
	{
		Rec r = other.rec();
		int at = m_pos < 1 || m_pos > m_recs.size() ? m_recs.size() : m_pos - 1;
		m_recs.insertElementAt(r, at);
		m_pos = at + 1;
	}

	/** Drops the current record from this object (it stays in the database). */
	public void remove()
	{
		rec();
		m_recs.removeElementAt(m_pos - 1);
	}

	/** @param index 0-based, as the CDO collections count */
	public void remove(int index)
	{
		m_recs.removeElementAt(index);
	}

	public void relateById(String objid, String relation)
	{
		relate(relation, new Integer(objid.trim()), true);
	}

	public void unrelateById(String objid, String relation)
	{
		relate(relation, new Integer(objid.trim()), false);
	}

	public void unrelateAll(String relation)
	{
		relate(relation, null, false);
	}

	/** To-one relations set the relation field; to-many ones change the other table at the next update. */
	private void relate(String relation, Integer other, boolean add)
	{
		DdRelation r = relation(m_dd, relation);
		Integer me = new Integer(getId());
		String target = Db.q(r.getInvTableName());
		String col = Db.q(r.getColumn());
		if (r.isToOne())
		{
			int i = index(r.getColumn());
			if (add || other == null || other.equals(rec().v[i]))
			{
				set(i, add ? other : null);
			}
		}
		else if (add)
		{
			m_pending.addElement(new Object[] {"UPDATE " + target + " SET " + col + " = ? WHERE OBJID = ?", new Object[] {me, other}});
		}
		else if (other == null)
		{
			m_pending.addElement(new Object[] {"UPDATE " + target + " SET " + col + " = NULL WHERE " + col + " = ?", new Object[] {me}});
		}
		else
		{
			m_pending.addElement(new Object[] {"UPDATE " + target + " SET " + col + " = NULL WHERE OBJID = ? AND " + col + " = ?", new Object[] {other, me}});
		}
	}

	/** Writes new and changed records and pending relation changes on the connection given. */
	void update(java.sql.Connection c)
	{
		for (int k = 0; k < m_recs.size(); k++)
		{
			Rec r = (Rec)m_recs.elementAt(k);
			if (!r.isNew && r.dirty.isEmpty())
			{
				continue;
			}
			StringBuffer cols = new StringBuffer();
			StringBuffer marks = new StringBuffer();
			Vector params = new Vector();
			for (int i = 0; i < r.v.length; i++)
			{
				String name = m_dd.getFieldByIndex(i).getName();
				if (name.equals("objid") || (r.isNew ? r.v[i] == null : !r.dirty.contains(new Integer(i))))
				{
					continue;
				}
				cols.append(", ").append(Db.q(name)).append(r.isNew ? "" : " = ?");
				marks.append(", ?");
				params.addElement(r.v[i]);
			}
			params.addElement(r.v[m_dd.indexOf("objid")]);
			Db.exec(c, r.isNew ? "INSERT INTO " + Db.q(m_table) + " (" + cols.append(", OBJID").substring(2) + ") VALUES (" + marks.append(", ?").substring(2) + ")"
				: "UPDATE " + Db.q(m_table) + " SET " + cols.substring(2) + " WHERE OBJID = ?", params.toArray());
			r.isNew = false;
			r.dirty.clear();
		}
		for (Iterator it = m_pending.iterator(); it.hasNext(); )
		{
			Object[] p = (Object[])it.next();
			Db.exec(c, (String)p[0], (Object[])p[1]);
		}
		m_pending.removeAllElements();
	}

	public void release()
	{
		m_recs.removeAllElements();
		m_pending.removeAllElements();
		if (m_ctx != null)
		{
			m_ctx.forget(this);
		}
	}
}
