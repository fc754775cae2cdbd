/*
 * Fills an existing object graph held in m_obj from CDO data by calling its public getters and
 * setters through reflection. deSerialize(String, int, String) parses XML through CdoManager and
 * picks either a named collection or a single named Cdo, while deSerialize(Object) takes a Cdo or
 * CdoCol that is already built. cdoDeSerialize is the recursive core. It first copies plain field
 * values by calling set<name> with arguments converted by initArguments. It then walks the related
 * items, and getReturnInstance makes sure each property has an instance or a correctly sized array
 * before it is filled as a single object, a Vector or an array. Exceptions thrown while invoking
 * setters are caught and dropped, so a failing setter leaves its property unchanged.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CdoField;
import com.dalvatec.cbo.Money;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ValueObjDeSerializer extends CdoDeSerializerBaseImpl {

    /**
     * Property kinds that choose how related items are written: SIMPLE_PROP for one nested object,
     * VECTOR_PROP and ARRAY_PROP for collections, as returned by getReturnCollectionType.
     */
    protected static final int SIMPLE_PROP = 1;

    protected static final int EJB_VALUE_PROP = 2;

    protected static final int INDEXED_PROP = 3;

    protected static final int VECTOR_PROP = 4;

    protected static final int ARRAY_PROP = 5;

    protected static final int METHOD_TYPE_IGNORE = 50;

    public ValueObjDeSerializer() {

    }

    /**
     * Sets the target that deSerialize fills; it may be a bean, an array or a Vector.
     */
    public ValueObjDeSerializer(Object v) {
        m_obj = v;
    }

    /**
     * Matches only the exact class java.util.Vector by name, so a subclass of Vector does not
     * count here; v must be non-null.
     */
    private boolean isVector(Object v) {
        if (v.getClass().getName().equals("java.util.Vector")) return true;
        return false;
    }

    private boolean isArray(Object v) {
        if (v.getClass().isArray()) return true;
        return false;
    }

    /**
     * Fills each element of an array or List target, by position, from the matching Cdo in the
     * collection. For ARRAY_PROP, an array whose length differs from the collection count is
     * replaced by a new array of orgClassName instances; for example, a 2-element array with 3
     * Cdos yields a new 3-element array, so the caller must use the returned object. For a List,
     * positions past its size get null, which cdoDeSerialize skips, so a Vector is never grown
     * here.
     */
    private Object colDeSerialize(Object parentCol, Object obj, int type,
            String orgClassName) {
        CdoCol col = (CdoCol) parentCol;
        Object temp = null;
        int len = col.getCdoCount();

        if (type == ARRAY_PROP) {
            // 如果原参数为Array数组且数组长度等于col长度,则不需要调用createArrayInstance方法创建之
            Object[] oarr = (Object[]) obj;

            if (oarr.length != len)
                obj = createArrayInstance(orgClassName, len);
        }

        for (int i = 0; i < len; i++) {
            Cdo cdo = (Cdo) col.getCdoAt(i);

            Object colObj = getElement(obj, i, type);

            cdoDeSerialize(cdo, colObj);
        }

        return obj;
    }

    /**
     * Arrays are read by reflection; any other type is cast to List and yields null for an index
     * past its end rather than throwing.
     */
    private Object getElement(Object obj, int index, int type) {

        if (type == ARRAY_PROP) return Array.get(obj, index);

        int count = ((List) obj).size();

        if (index < count) return ((List) obj).get(index);

        return null;
    }

    /**
     * Builds an array of className with len elements, each created by its no-argument constructor.
     * A failure is swallowed: an unloadable class gives null, and a failing constructor leaves a
     * partly filled array.
     */
    private Object createArrayInstance(String className, int len) {
        Object result = null;

        try {
            Class c = Class.forName(className);
            result = Array.newInstance(c, len);

            Object[] oarr = (Object[]) result;

            for (int i = 0; i < len; i++)
                oarr[i] = c.newInstance();
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Gives the element class name for an array, the class of the first element for a Vector
     * (recursing, so a Vector of arrays yields the array's component type), null for an empty
     * Vector, and otherwise the object's own class name; any class whose name ends in Vector is
     * cast to Vector.
     */
    protected String getClassName(Object v) {
        Class c = v.getClass();
        if (c.isArray()) {
            return c.getComponentType().getName();
        } else if (c.getName().endsWith("Vector")) {
            Vector vec = (Vector) v;

            if (vec.size() > 0) return getClassName(vec.get(0));
            else
                return null;

        } else
            return c.getName();
    }

    /**
     * type 991 selects a named collection and any other value a single named Cdo, matching the
     * codes that getRelatedCdoType returns. An empty Vector target returns at once without
     * parsing, because no element class can be found. A missing collection returns null. In the
     * collection case, a target that is neither an array nor an exact Vector is returned
     * unchanged.
     */
    public Object deSerialize(String xmlCdoString, int type, String name) {
        CdoManager mgr = new CdoManager();

        String orgClassName = getClassName(m_obj);

        if (orgClassName == null) return m_obj;

        mgr.setXML(xmlCdoString);

        Cdo cdo = null;
        CdoCol cdocol = null;

        if (type == 991) {
            cdocol = mgr.getCdoColByName(name);

            if (cdocol == null) return null;

            if (isArray(m_obj))
                m_obj = colDeSerialize(cdocol, m_obj, ARRAY_PROP, orgClassName);
            else if (isVector(m_obj))
                m_obj = colDeSerialize(cdocol, m_obj, VECTOR_PROP,
                        orgClassName);
        } else {
            cdo = mgr.getCdoByName(name);

            m_obj = cdoDeSerialize(cdo, m_obj);
        }

        return m_obj;
    }

    /**
     * Searches only methods declared on the object's own class, including non-public ones but not
     * inherited ones, and returns the first whose name matches, whatever its parameters.
     */
    private Method lookupMethodByField(String methodName, Object oInst) {

        Method m;

        Method[] ms = oInst.getClass().getDeclaredMethods();
        for (int i = 0; i < ms.length; i++) {
            m = ms[i];
            String mname = m.getName();
            if (mname.equals(methodName)) return ms[i];
        }

        return null;
    }

    /**
     * Converts the text value into a one-element argument array for a setter whose parameter type
     * is cType[0], choosing by suffix of the type name, so any class whose name ends in Date or
     * Calendar is handled as a date. "Integer" is tested first, so java.math.BigInteger also gets
     * an Integer. Non-numeric text for a numeric type throws NumberFormatException to the caller,
     * and a type not listed gives null.
     */
    private Object[] initArguments(Class cType[], String value, Cdo cdo,
            String fieldName) {
        Object arguments[] = null;

        Class theClass = cType[0];
        String dataType = theClass.getName();

        if (dataType.endsWith("String"))
            arguments = new Object[] { value };
        else if (dataType.endsWith("Integer"))
            arguments = new Object[] { new Integer(value) };
        else if (dataType.endsWith("Float"))
            arguments = new Object[] { new Float(value) };
        else if (dataType.endsWith("int"))
            arguments = new Object[] { new Integer(value) };
        else if (dataType.endsWith("float"))
            arguments = new Object[] { new Float(value) };
        else if (dataType.endsWith("double"))
            arguments = new Object[] { new Double(value) };
        else if (dataType.endsWith("long") || dataType.endsWith("Long"))
            arguments = new Object[] { new Long(value) };
        else if (dataType.endsWith("Double"))
            arguments = new Object[] { new Double(value) };
        else if (dataType.endsWith("Calendar")) {
            // Calendar and Date text both pass through the session's fromString with the same
            // conversion code; a Date parameter receives the Calendar's getTime().
            Calendar cal = (Calendar) m_session
                    .fromString(value, 6);
            arguments = new Object[] { cal };
        } else if (dataType.endsWith("Date")) {
            Calendar cal = (Calendar) m_session
                    .fromString(value, 6);

            arguments = new Object[] { cal.getTime() };
        } else if (dataType.endsWith("Money")) {
            // The currency code comes from the x_clfy_iso_code attribute of this field in the
            // Cdo's field table and is passed both to the session conversion and to the Money
            // constructor.
            Object o = cdo.getFieldHashtable().get(fieldName);
            CdoField cf = (CdoField) o;
            String iso_code = (String) cf.getAttributes()
                    .get("x_clfy_iso_code");

            String obj = (String) m_session.fromString(value,
                    7, iso_code);

            Money money = new Money(obj, iso_code);

            arguments = new Object[] { money };
        } else if (dataType.endsWith("BigDecimal")) {

            // The session converts the text first, and BigDecimal parses the string it returns.
            String dec = (String) m_session.fromString(value,
                    8);

            BigDecimal d = new BigDecimal(dec);

            arguments = new Object[] { d };
        }

        else if (dataType.equals("boolean") || dataType.endsWith("Boolean")) {
            // Only the exact text "1" gives true; "true", "0" or anything else gives false.
            // Primitive boolean is matched exactly, and Boolean by suffix.
            Boolean d;

            if (value.equals("1"))
                d = new Boolean("true");
            else
                d = new Boolean("false");

            arguments = new Object[] { d };
        }

        return arguments;
    }

    /**
     * Returns the first method with this exact name and ignores parameter types, so with
     * overloaded setters the choice depends on getMethods order, which the JDK does not specify.
     */
    private Method getMethod(Method[] ms, String name) {

        Method m;

        int count = ms.length;
        for (int i = 0; i < count; i++) {
            m = ms[i];
            String mname = m.getName();
            if (mname.equals(name)) return m;
        }

        return null;
    }

    /**
     * Inspects the first field listed for the relation: a cdoName attribute means a single related
     * Cdo (990); failing that, a cdoColName attribute means a collection (991). If neither is
     * present, or the relation is unknown, the result is -1.
     */
    private int getRelatedCdoType(Cdo cdo, String relName) {
        String name = cdo.getName();

        Object o = ((ArrayList) cdo.getRelFieldHashtable().get(relName));
        if (o == null) return -1;

        CdoField cf = (CdoField) ((ArrayList) o).get(0);

        int ret = -1;
        String cName = (String) cf.getAttributes()
                .get("cdoName");
        if (cName == null) {
            cName = (String) cf.getAttributes().get(
                    "cdoColName");
            if (cName == null) return -1;

            return 991;
        }

        return 990;
    }

    /**
     * Converts value to the setter's parameter type and invokes the setter on oInst. An
     * unsupported type yields null arguments, which invoke rejects with IllegalArgumentException,
     * and that exception is dropped like the access and setter exceptions.
     */
    private void cdoFieldSerialize(Object oInst, String value, Method m,
            Cdo cdo, String name) {
        Object result = null;
        Object arguments[] = { value };

        try {
            {
                arguments = initArguments(m.getParameterTypes(), value, cdo,
                        name);
            }

            result = m.invoke(oInst, arguments);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Strips the Cdo name and one separator character from the front of the relation key; for
     * example, cdoName "Order" (5 chars) and key "Order.Lines" give the substring from index 6,
     * "Lines". The key must be longer than cdoName, or substring throws.
     */
    private String getRelatedMethodName(String key, String cdoName) {
        String propName = key.substring(cdoName.length() + 1, key.length());
        return propName;
    }

    /**
     * Arrays and any class whose name ends in Vector are collections; everything else, including
     * other List types, is filled as one nested object.
     */
    private int getReturnCollectionType(Class propertyClass) {
        if (propertyClass.isArray()) return ARRAY_PROP;

        if (propertyClass.getName().endsWith("Vector")) return VECTOR_PROP;

        return SIMPLE_PROP;
    }

    /**
     * For each field name the Cdo lists, calls the public setter "set" + name if one exists, with
     * the name used exactly as written, so field "Name" matches setName.
     */
    private void cdoFieldsSerialize(Object oInst, Method[] ms, Cdo cdo) {
        Hashtable maps = new Hashtable();

        Vector names = cdo.getFieldNameList();

        int count = names.size();
        for (int i = 0; i < count; i++) {
            String name = (String) names.get(i);
            Method m = getMethod(ms, "set" + name);

            if (m == null) continue;

            String value = cdo.getFieldValue(name);

            cdoFieldSerialize(oInst, value, m, cdo, name);
        }

    }

    /**
     * For each relation key, derives a property name and needs both its getter and its setter
     * among the public methods; otherwise the relation is skipped. It then prepares the property's
     * instance and fills it from the related Cdos according to the property kind.
     */
    private Object cdoRelatedFieldsSerialize(Hashtable relFields, Cdo cdo,
            Method[] ms, Object oInst) {

        Enumeration enumr = relFields.keys();
        Method mGet = null, mSet = null;
        Object newInst = null;

        while (enumr.hasMoreElements()) {
            String key = (String) enumr.nextElement();

            String propName = getRelatedMethodName(key, cdo.getName());

            mGet = getMethod(ms, "get" + propName);
            if (mGet == null) continue;

            mSet = getMethod(ms, "set" + propName);
            if (mSet == null) continue;

            // cdoDeSerialize stored the Cdo[] from getRelatedItems under each key; its length is
            // the array size requested from getReturnInstance.
            Object[] arr = (Object[]) relFields.get(key);

            int type = -1;

            // 获得属性对应得实例
            newInst = getReturnInstance(oInst, mGet, mSet, arr.length);

            // 得到属性得类型：vector,array 或其它
            type = getReturnCollectionType(mGet.getReturnType());

            Vector v = null;
            // A Vector property is emptied and rebuilt from the related Cdos, so existing elements
            // are discarded rather than merged.
            if (type == VECTOR_PROP) {
                v = (Vector) newInst;
                v.clear();
            }

            // 对每个关联数据以此调用serialize函数（针对普通的属性，或者Array数据）。
            for (int i = 0; i < arr.length; i++) {
                switch (type) {
                    case SIMPLE_PROP:
                        // A single property is filled from the first related Cdo, arr[0].
                        cdoDeSerialize((Cdo) arr[0], newInst);
                        break;

                    case VECTOR_PROP:
                        try {
                            Cdo cdo1 = (Cdo) arr[i];
                            // Each element's class comes from its Cdo's classPath attribute.
                            // Simple types are converted from the Cdo's value field, and other
                            // classes are created by their no-arg constructor and filled
                            // recursively. Any failure prints a stack trace and skips only that
                            // element.
                            String classPath = (String) cdo1.getAttributes()
                                    .get(
                                            "classPath");

                            Class c2 = Class.forName(classPath);
                            Object cinst = null;

                            if (isSimplePropType(classPath)) {
                                Class c[] = new Class[1];
                                c[0] = c2;
                                String value = ((Cdo) arr[i])
                                        .getFieldValue("value");
                                Object[] argu = initArguments(c, value, (Cdo) arr[i], "value");
                                cinst = argu[0];
                            } else {
                                cinst = c2.newInstance();
                                cdoDeSerialize((Cdo) arr[i], cinst);
                            }

                            v.add(cinst);
                        } catch (Exception e) {
                        	e.printStackTrace();
                        }
                        break;

                    case ARRAY_PROP:
                        // Array slots are filled in place at index i; getReturnInstance has
                        // already sized the array to arr.length.
                        cdoArrayDeSerialize((Cdo) arr[i], newInst, i);
                        break;
                }
            }
        }

        try {
            Object[] arguments = { newInst };
            mSet.invoke(oInst, arguments);
        } catch (Exception e) {
        }
        return oInst;
    }

    /**
     * Returns the property's current value, replacing it through the setter when it can't be
     * filled as it is. An array that is null, or whose length differs from arrLen, is swapped for
     * a new one of arrLen elements; for example, a 2-element array with 3 related items becomes a
     * new 3-element array. A null non-array value gets a new instance of the getter's return type.
     * On an exception the stack trace is printed and the current result is returned, which is
     * oInst itself if the getter failed.
     */
    private Object getReturnInstance(Object oInst, Method mGet, Method mSet,
            int arrLen) {
        Object[] arguments = new Object[0];
        Class returnClass = mGet.getReturnType();
        Object result = oInst;

        try {
            result = mGet.invoke(oInst, arguments);

            if (mGet.getReturnType().isArray()) {
                if (result == null || Array.getLength(result) != arrLen) {
                    Class c = mSet.getParameterTypes()[0].getComponentType();

                    arguments = new Object[] { Array
                            .newInstance(mSet.getParameterTypes()[0]
                                    .getComponentType(), arrLen) };

                    String className = c.getName();
                    // Arrays of simple types keep their default element values (0, false or null)
                    // until cdoArrayDeSerialize sets each slot.
                    if (isSimplePropType(className)) {}
                    else {
                        Object[] oarr = (Object[]) arguments[0];

                        for (int i = 0; i < arrLen; i++)
                            oarr[i] = c.newInstance();
                    }

                    mSet.invoke(oInst, arguments);
                    result = arguments[0];
                }

            } else if (result == null) {
                // 为新属性创建实例

                Object cinst = returnClass.newInstance();

                arguments = new Object[] { cinst };
                mSet.invoke(oInst, arguments);
                result = cinst;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes slot i of the array inst. For a simple component type the Cdo's value field is
     * converted and stored; otherwise the existing element is filled recursively, and a null
     * element is left as it is.
     */
    private void cdoArrayDeSerialize(Cdo cdo, Object inst, int i) {
        if (inst == null) return;

        Class c2 = inst.getClass().getComponentType();

        if (isSimplePropType(c2.getName())) {
            String value = cdo.getFieldValue("value");
            Class c[] = { inst.getClass().getComponentType() };
            Object[] arguments = initArguments(c, value, cdo, "value");
            Array.set(inst, i, arguments[0]);
        } else

            cdoDeSerialize(cdo, Array.get(inst, i));
    }

    /**
     * Uses public methods, inherited ones included, unlike lookupMethodByField. Plain fields are
     * set before related items, and a null target returns null, so callers may pass missing
     * elements.
     */
    private Object cdoDeSerialize(Cdo cdo, Object oInst) {

        if (oInst == null) return null;

        Method[] ms = oInst.getClass().getMethods();

        // 对该Cdo的属性序列化
        cdoFieldsSerialize(oInst, ms, cdo);

        Hashtable relFieldsNames = cdo.getRelFieldHashtable();

        // 对该Cdo的关联数据进行序列化
        Hashtable relFields = new Hashtable();

        Enumeration keys = relFieldsNames.keys();
        while (keys.hasMoreElements()) {
            String relation = (String) keys.nextElement();

            // 得到该cdo对应属性的关联数据
            Cdo[] cdos = cdo.getRelatedItems(relation);

            // 一个关联属性后面多个related
            // objects的情况不需考虑，因为如果存在多个related
            // objects， 必然是后面一定是col或基本类型的。

            relFields.put(relation, cdos);
        }

        oInst = cdoRelatedFieldsSerialize(relFields, cdo, ms, oInst);

        return oInst;
    }

    /**
     * For a Cdo, the result comes from cdoDeSerialize. For a CdoCol, m_obj must already be an
     * Object[] at least as long as the collection, because slots are written by position without
     * resizing. Any other argument returns m_obj unchanged.
     */
    public Object deSerialize(Object cdo) {

        if (cdo instanceof Cdo) return cdoDeSerialize((Cdo) cdo, m_obj);
        else if (cdo instanceof CdoCol) {
            CdoCol col = (CdoCol) cdo;
            int len = col.getCdoCount();

            Object[] o = (Object[]) m_obj;

            for (int i = 0; i < len; i++) {
                Cdo c = (Cdo) col.getCdoAt(i);
                cdoArrayDeSerialize(c, o, i);
            }
        }

        return m_obj;
    }

    /**
     * Treats primitives, and the value types initArguments can convert, as simple, matching them
     * by name suffix after Class.forName succeeds. A name that fails to load gives false;
     * Class.forName cannot load a primitive name, so "short" or "char" is not simple.
     */
    private boolean isSimplePropType(String name) {
        if (name.equals("int")) return true;

        if (name.equals("float")) return true;

        if (name.equals("double")) return true;

        if (name.equals("boolean")) return true;

        if (name.equals("long")) return true;

        try {
            Class c = Class.forName(name);
            if (c.isPrimitive())
                return true;
            else if (name.endsWith(".String"))
                return true;
            else if (name.endsWith(".Integer") || name.endsWith(".Long") || name.endsWith(".Float")
                    || name.endsWith(".Double") || name.endsWith(".Boolean"))
                return true;
            else if (name.endsWith(".Money"))
                return true;

            else if (name.endsWith(".BigDecimal"))
                return true;

            else if (name.endsWith(".Calendar"))
                return true;

            else if (name.endsWith(".Date"))
                return true;
            else
                return false;

        } catch (Exception e) {}

        return false;
    }

}
