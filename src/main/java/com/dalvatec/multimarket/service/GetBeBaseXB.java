/*
 * Validates the request that every business-entity policy lookup starts from. A BE id and a
 * parameter name must be set, the BE must exist and be active, it must have an attribute with that
 * name, and, if a parameter type is set, it must also have an attribute of that type. Each failure
 * aborts with a localized message from the session. Subclasses call this preExecute first and then
 * build their own queries from the same beId and parameterName.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.webframework.AbortException;

public abstract class GetBeBaseXB extends XBeanImpl {

    protected String beId = null;

    protected String parameterName = null;

    /**
     * There is no setter for this field, so subclasses assign it in their constructors; when it is
     * null or empty, the type check at the end of preExecute is skipped.
     */
    protected String parameterType = null;

    

    public void setBeId(String beId) {
        this.beId = beId;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    protected void preExecute(BoContext boContext) {
        if (null == beId || 0 == beId.length()) {
            throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().findString("WFL_BOH_BE_ID_NOT_SET"));
        }
        if (null == parameterName || 0 == parameterName.length()) {
            throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().findString("WFL_BOH_BE_PARAM_NOT_SET"));
        }
        // One buffer is reused for every filter string here, so it is cleared or extended
        // deliberately between the queries.
        StringBuffer strBuf = new StringBuffer(200);
        Generic bohBeBo = boContext.createGenericBO("boh_be");
        bohBeBo.setDataFields("*");
        strBuf.append("id='");
        strBuf.append(escapeQuotes(beId));
        strBuf.append("'");
        bohBeBo.setFilter(strBuf.toString());
        bohBeBo.query();
        if (bohBeBo.getCount() == 0) {
            throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().formatMessage("WFL_BOH_INVALID_BE_ID",
                    new String[] {beId}));
        }
        // Only the exact string "0" marks the BE as inactive; any other value passes.
        if(bohBeBo.getValue("is_active").toString().equals("0")) {
            throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().formatMessage("WFL_BOH_INACTIVE_BE",
                    new String[] {beId}));   
        }
        bohBeBo.setFilter(strBuf.toString());
        // The buffer is emptied for the related filter, while the id filter stays set on bohBeBo,
        // so the next query needs both the BE id and the attribute name to match.
        strBuf.delete(0, strBuf.length());
        strBuf.append("boh_be2boh_attr;name='");
        strBuf.append(escapeQuotes(parameterName));
        strBuf.append("'");
        bohBeBo.setFilterRelated(strBuf.toString());
        bohBeBo.query();
        if (bohBeBo.getCount() == 0) {
            throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().formatMessage("WFL_BOH_INVALID_BE_PARAM",
                    new String[] {parameterName, beId}));
        }
        
        if (null != parameterType && 0 != parameterType.length()) {
            // The buffer is not cleared here, so the type condition is joined to the name
            // condition with ";;". For example,
            // boh_be2boh_attr;name='rate';;boh_be2boh_attr;attribute_type='currency' must then
            // hold in full for a row to be found.
            strBuf.append(";;boh_be2boh_attr;attribute_type='");
            strBuf.append(escapeQuotes(parameterType));
            strBuf.append("'");
            bohBeBo.setFilterRelated(strBuf.toString());
            bohBeBo.query();
            if (bohBeBo.getCount() == 0) {
                throw new AbortException(
                "com.dalvatec.multimarket.service.GetBeBaseXB.preExecute", -1,
                boContext.getSession().formatMessage(
                    "WFL_BOH_INVALID_BE_PARAM_TYPE",
                    new String[] {parameterName, beId, parameterType}));
            }
        }
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted filter literal; for example,
     * O'Hara becomes O''Hara. The extra 8 characters only presize the buffer, and callers must
     * pass a non-null value.
     */
    private static String escapeQuotes(String value) {
        StringBuffer buf = new StringBuffer(value.length() + 8);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                buf.append('\'');
            }
            buf.append(c);
        }
        return buf.toString();
    }
}
