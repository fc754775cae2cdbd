/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a field of a business
 * object, reading and writing the object's current record. Values have the Java type of the
 * field's CBO type (see DdField.getCBOType); objid is a String. */
package com.dalvatec.cbo;

import com.dalvatec.xvobase.ClfyChoiceData;
import com.dalvatec.xvobase.ClfyCurrency;
import com.dalvatec.xvobase.ClfyObjid;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

public class Field
{
	private Base m_bo;
	private int m_index;
	private DdField m_dd;

	Field(Base bo, int index)
	{
		m_bo = bo;
		m_index = index;
		m_dd = bo.getDdTable().getFieldByIndex(index);
	}

	int index()
	{
		return m_index;
	}

	public String getName()
	{
		return m_dd.getName();
	}

	public DdField getDdField()
	{
		return m_dd;
	}

	public int getType()
	{
		return m_dd.getCBOType();
	}

	public int getDefinedSize()
	{
		return m_dd.getArraySize();
	}

	public boolean isActive()
	{
		return true;
	}

	public boolean isChoice()
	{
		return m_dd.isChoice();
	}

	public boolean isChoiceOrUserChoice()
	{
		return m_dd.isChoiceOrUserChoice();
	}

	public boolean isForeignKey()
	{
		return m_dd.isForeignKey();
	}

	public boolean isKeyField()
	{
		return m_dd.isKeyField();
	}

	/** Holds an objid: objid itself or a relation. */
	public boolean isKeyTypeField()
	{
		return m_dd.isObjidType();
	}

	public Object getValue()
	{
		return m_bo.rec().v[m_index];
	}

	public boolean isEmpty()
	{
		Object v = getValue();
		return v == null || v.toString().length() == 0;
	}

	/** A currency or decimal value as Money in the base currency. */
	public Object getValueAsMoney()
	{
		Object v = getValue();
		return v == null ? null : new Money(((BigDecimal)v).toPlainString(), (String)m_bo.getSession().getItem("Currency.ISOCode"));
	}

	/** The value as a value object holds it: dates as Date. */
	public Object getValueForXvo_()
	{
		Object v = getValue();
		return v instanceof Calendar ? ((Calendar)v).getTime() : v;
	}

	public void setValue(String value)
	{
		set(value);
	}

	public void setValue(Date value)
	{
		set(value);
	}

	/** objid is the database's to set (Cdo.copy2BO passes over the error). */
	void set(Object value)
	{
		if (getName().equals("objid"))
		{
			throw new CboError("Field.setValue", -1, "objid cannot be set");
		}
		m_bo.set(m_index, convert(value));
	}

	/** Converts a value (strings in the session's locale format) to this field's type. */
	Object convert(Object v)
	{
		if (v instanceof ClfyChoiceData)
		{
			v = isKeyTypeField() ? ((ClfyChoiceData)v).getId() : ((ClfyChoiceData)v).getTitle();
		}
		else if (v instanceof ClfyCurrency)
		{
			v = ((ClfyCurrency)v).getDecValue();
		}
		else if (v instanceof ClfyObjid)
		{
			v = ((ClfyObjid)v).getObjid();
		}
		else if (v instanceof Money)
		{
			v = new BigDecimal(((Money)v).toString());
		}
		int t = getType();
		if (v == null)
		{
			return null;
		}
		if (v instanceof String)
		{
			if (t != 5 && ((String)v).trim().length() == 0)
			{
				return null;
			}
			v = t == 5 ? v : m_bo.getSession().fromString((String)v, t);
		}
		if (v instanceof Date)
		{
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime((Date)v);
			v = cal;
		}
		return t >= 7 ? new BigDecimal(v.toString()) : Db.toJava(v, t);
	}

	/** The value as text: dates and currency in the session's format, numbers plain. */
	public String toString()
	{
		Object v = getValue();
		return v == null ? "" : v instanceof Calendar || getType() == 7 ? m_bo.getSession().toString(v, getType())
			: v instanceof BigDecimal ? ((BigDecimal)v).toPlainString() : v.toString();
	}

	public String getDefaultChoiceListName()
	{
		return m_dd.getListName();
	}

	public String getDefaultChoiceListRefId()
	{
		ChoiceList cl = getChoiceList();
		return cl == null ? "" : cl.getRefId();
	}

	public ChoiceList getChoiceList()
	{
		return getChoiceListByName(m_dd.getListName());
	}

	public ChoiceList getChoiceListByName(String name)
	{
		return ChoiceList.load(m_dd.isUserChoice(), "title", name, false);
	}

	public ChoiceList getChoiceListByRefId(String refId)
	{
		return ChoiceList.load(m_dd.isUserChoice(), "ref_id", refId, false);
	}

	public ChoiceList findChoiceListByRefId(String refId)
	{
		return getChoiceListByRefId(refId);
	}

	/** Titles of the default choice list, comma separated ("" for a free field). */
	public String getValidValues()
	{
		ChoiceList cl = isChoiceOrUserChoice() ? ChoiceList.load(m_dd.isUserChoice(), "title", m_dd.getListName(), true) : null;
		StringBuffer sb = new StringBuffer();
		for (int i = 1; cl != null && i <= cl.getCount(); i++)
		{
			sb.append(i > 1 ? "," : "").append(cl.getItem(i).getTitle());
		}
		return sb.toString();
	}

	/** The choice of the default list the value stands for (its objid for a relation), null if empty. */
	public Choice getChoice()
	{
		if (isEmpty())
		{
			return null;
		}
		ChoiceList cl = ChoiceList.load(m_dd.isUserChoice(), "title", m_dd.getListName(), true);
		for (int i = 1; cl != null && i <= cl.getCount(); i++)
		{
			Choice c = cl.getItem(i);
			if (getValue().toString().equals(isKeyTypeField() ? c.getId() : c.getTitle()))
			{
				return c;
			}
		}
		throw new CboError("Field.getChoice", -1, "'" + getValue() + "' is not in choice list " + m_dd.getListName());
	}

	/** The current status and the statuses the status_trans table allows to go to from it. */
	public TransChoiceList getTransChoiceList()
	{
		return getTransChoiceList(null);
	}

	/** @param condition only transitions for this condition (e.g. OPEN, CLOSED), null for all */
	public TransChoiceList getTransChoiceList(String condition)
	{
		Choice cur = getChoice();
		if (cur == null)
		{
			return null;
		}
		Vector v = new Vector();
		v.addElement(new TransChoice(cur.getId(), cur.getTitle(), cur.getState(), "", "", ""));
		Vector rows = transitions(cur, condition);
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] r = (Object[])rows.elementAt(i);
			v.addElement(new TransChoice(r[0].toString(), (String)r[1], r[2], r[3].toString(), (String)r[4], (String)r[5]));
		}
		return new TransChoiceList(v);
	}

	public boolean isConditionTransitionValid(String condition)
	{
		Choice cur = getChoice();
		return cur != null && !transitions(cur, condition).isEmpty();
	}

	private Vector transitions(Choice from, String condition)
	{
		return Db.rows(null, "SELECT e.OBJID, e.TITLE, e.STATE, s.OBJID, s.FORM_NAME, s.WORKER_BEAN FROM STATUS_TRANS s"
			+ " JOIN GBST_ELM e ON e.OBJID = s.TO2GBST_ELM WHERE s.FROM2GBST_ELM = ?" + (condition == null ? "" : " AND s.CONDITION = ?")
			+ " ORDER BY e.RANK", condition == null ? new Object[] {from.getId()} : new Object[] {from.getId(), condition});
	}
}
