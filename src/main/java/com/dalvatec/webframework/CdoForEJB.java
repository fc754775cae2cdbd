/*
 * Exposes any object's public getters and setters as string fields through reflection. A field
 * name X maps to getX or setX, and values are converted between strings and the declared Java type
 * by the method's type name. setEJB must supply the object before any field call. Reads turn
 * Calendar results into Date first, and failures inside the invoked setter are swallowed. The
 * remaining CdoBase methods keep no state and return null, false or zero, or do nothing.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Money;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class CdoForEJB implements CdoBase
{

    protected static final String INTEGER = "java.lang.Integer";
    protected static final String INT = "int";
    protected static final String LONG = "java.lang.Long";
    protected static final String LONG1 = "long";
    protected static final String FLOAT = "java.lang.Float";
    protected static final String FLOAT1 = "float";
    protected static final String STRING = "java.lang.String";

    protected static final String DOUBLE1 = "double";
    protected static final String DOUBLE = "java.lang.Double";

    protected static final String DATETIME = "java.util.Date";
    protected static final String CALENDAR = "java.util.Calendar";

    protected static final String BIGDECIMAL = "java.math.BigDecimal";
    protected static final String BOOLEAN = "java.lang.Boolean";
    protected static final String BOOLEAN1 = "boolean";

    public CdoForEJB ()
    {
    }

    public void setEJB(Object o) {
        this.m_obj = o;
    }

    public Object getEJB() { return m_obj; }

    /**
     * Returns null when no getX method exists, when the value is null, or when the return type is
     * not handled; an invoke failure reads as the empty string.
     */
    public java.lang.String getFieldValue(java.lang.String fieldName)
    {
        Method m = getMethodByName("get"+fieldName);
        if (m == null) return null;
        Object value = getValue(m, m_obj);
        return convertObjectToString(value, m);
    }

    private String convertObjectToString(Object o, Method m)
    {
        if(o == null) return null;
        // Primitive and wrapper names share a branch, so int and java.lang.Integer both use
        // toString. Calendar getters arrive as Date because getValue converts them, so their text
        // is the Date's form.
        String return_type = m.getReturnType().getName();
        if(return_type.equals(INTEGER) || return_type.equals(INT) )
            return toIntegerString(o);
        else if(return_type.equals(LONG)  || return_type.equals(LONG1))
            return toLongString(o);
        else if(return_type.equals(FLOAT) || return_type.equals(FLOAT1))
            return toFloatString(o);
        else if(return_type.equals(DOUBLE) || return_type.equals(DOUBLE1))
            return toDoubleString(o);
        else if(return_type.equals(BOOLEAN)|| return_type.equals(BOOLEAN1))
            return toBooleanString(o);
        else if(return_type.equals(BIGDECIMAL) )
            return toBigDecimalString(o);
        else if(return_type.equals(STRING) )
            return o.toString();
        else if(return_type.equals(DATETIME) )
            return toDateString(o);
        else if(return_type.equals(CALENDAR) )
            return toCalendarString(o);
        return null;
    }

    /**
     * Only the first parameter type is used, so the setter must take at least one parameter. Parse
     * errors such as NumberFormatException for "12a" reach the caller, and unhandled parameter
     * types get null.
     */
    private Object convertStringToObject(String value, Method m)
    {
        if(value == null) return null;
        Class[] paras = m.getParameterTypes();
        String para_type = paras[0].getName();
        if(para_type.equals(INTEGER) || para_type.equals(INT))
            return toInteger(value);
        if(para_type.equals(LONG)|| para_type.equals(LONG1))
            return toLong(value);
        if(para_type.equals(FLOAT)|| para_type.equals(FLOAT1))
            return toFloat(value);
        if(para_type.equals(DOUBLE)|| para_type.equals(DOUBLE1))
            return toDouble(value);
        if(para_type.equals(BOOLEAN)|| para_type.equals(BOOLEAN1))
            return toBoolean(value);
        if(para_type.equals(BIGDECIMAL))
            return toBigDecimal(value);
        if(para_type.equals(STRING))
            return value;
        if(para_type.equals(DATETIME))
            return toDate(value);
        if(para_type.equals(CALENDAR))
            return toCalendar(value);

        return null;
    }

    public void setFieldValue(java.lang.String fieldName, java.lang.String value)
    {
        // A missing setX method makes the call a no-op.
        Method m = getMethodByName("set"+fieldName);
        if (m == null) return;
        setValue(m, m_obj, value);
    }

    public void addField(java.lang.String fieldName, java.lang.String dataType)
    {


    }

    /**
     * Matches on name only among public methods, including inherited ones, and returns the first
     * found; with overloads the pick depends on getMethods order, which is unspecified.
     */
    private Method getMethodByName(String Name)
    {
        Method[] ms = m_obj.getClass().getMethods();
        int count = ms.length;
        for( int i = 0; i < count; i++)
        {
            Method m = ms[i];
            String mname = m.getName();
            if(mname.equals(Name))
                return m;
        }
        return null;
    }

    /**
     * Access and invocation failures are swallowed, so the caller is not told the value was not
     * applied.
     */
    private void setValue(Method m, Object inst, String value)
    {
        Object val = convertStringToObject(value, m);
        Object[] arguments = new Object[1];
        arguments[0] = val;
        try{
            m.invoke(inst, arguments);
        }
        catch(IllegalAccessException e){
        }
        catch(InvocationTargetException e){

        }
    }

    /**
     * A null instance yields null and access or invocation failures yield the empty string; a
     * Calendar result is returned as its Date.
     */
    private Object getValue(Method m, Object inst)
    {
        Object result = "";
        if (inst == null)
        {
            return null;
        }
        Object[] arguments = new Object[0];
        try{
            result = m.invoke(inst, null);
        }
        catch(IllegalAccessException e){
            return "";
        }
        catch(InvocationTargetException e){
            return "";
        }
        if(result instanceof Calendar)
            return ((Calendar)result).getTime();
        return result;
    }


    //type conversions
    private String toIntegerString(Object o)
    {
        return o.toString();
    }

    private String toLongString(Object o)
    {
        return o.toString();
    }

    private String toFloatString(Object o)
    {
        return o.toString();
    }

    private String toDoubleString(Object o)
    {
        return o.toString();
    }

    private String toBooleanString(Object o)
    {
        return o.toString();
    }

    private String toBigDecimalString(Object o)
    {
        return o.toString();
    }

    private String toMoneyString(Object o)
    {
        return o.toString();
    }

    private String toDateString(Object o)
    {
        return o.toString();
    }

    private String toCalendarString(Object o)
    {
        return o.toString();
    }

    private Integer toInteger(String s)
    {
        // Non-numeric text throws NumberFormatException; null never reaches here because
        // convertStringToObject returns null first.
        return new Integer(s);
    }

    private Long toLong(String s)
    {
        return new Long(s);
    }

    private Float toFloat(String s)
    {
        return new Float(s);
    }

    private Double toDouble(String s)
    {
        return new Double(s);
    }

    private java.lang.Boolean toBoolean(String s)
    {
        return new java.lang.Boolean(s);
    }

    private java.math.BigDecimal toBigDecimal(String s)
    {
        return new java.math.BigDecimal(s);
    }

    private Money toMoney(String s)
    {
        return new Money(s,"");
    }

    private java.util.Date toDate(String s)
    {
        // Uses the legacy Date(String) parser, which throws IllegalArgumentException for text it
        // cannot parse.
        return new java.util.Date(s);
    }

    private Calendar toCalendar(String s)
    {
        // Calendar in the default zone and locale, set to the parsed instant.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new java.util.Date(s));
        return cal;
    }

    public String getName()
    {

        return null;
    }

    public CdoBase getChildCdoByName(String name)
    {

        return null;
    }

    public CdoColBase getChildCdoColByName(String name)
    {

        return null;
    }

    public Vector getChildCdoList()
    {

        return null;
    }

    public Vector getChildCdoColList()
    {

        return null;
    }

    public CdoBase createChildCdo(String name)
    {

        return null;
    }

    public CdoColBase createChildCdoCol(String name)
    {

        return null;

    }

    public String getDbObjectName()
    {

        return null;

    }

    public void setDbObjectName(String dbObjectName)
    {


    }

    public boolean containsField(String fieldName)
    {

        return false;

    }

    public boolean isFieldDirty(String fieldName)
    {

        return false;

    }

    public void setFieldDirty(String fieldName, boolean dirty)
    {


    }

    public Vector getFieldNameList()
    {

        return null;

    }

    public void setCustomAttr(String name, String value)
    {


    }

    public String getCustomAttr(String name)
    {

        return null;

    }

    public void setFieldCustomAttr(String fieldName, String name, String value)
    {


    }

    public String getFieldCustomAttr(String fieldName, String name)
    {

        return null;

    }

    public void setDataType(String fieldName, String dataType)
    {


    }

    public void setMaxLength(String fieldName, int length)
    {


    }

    public String getDataType(String fieldName)
    {

        return null;

    }

    public int getMaxLength(String fieldName)
    {

        return 0;

    }

    /**
     * Target object; null until setEJB is called.
     */
    private Object m_obj = null;
}
