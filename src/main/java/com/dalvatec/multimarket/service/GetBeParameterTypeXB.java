/*
 * Finds the attribute type of a named BE parameter. No parameterType is set here, so the base
 * preExecute checks only the BE and the parameter name. preExecute then prepares a boh_attr query
 * by name, limited to attributes of that BE, and getParameterType reads attribute_type from the
 * row the query returns.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Public;

public class GetBeParameterTypeXB extends GetBeBaseXB implements Public {

    protected Generic bohAttrBo;

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        
        bohAttrBo = boContext.createGenericBO("boh_attr");
        // Only attribute_type is fetched, since it is the only column getParameterType reads.
        bohAttrBo.setDataFields("attribute_type");
        StringBuffer strBuf = new StringBuffer(100);
        strBuf.append("name='");
        strBuf.append(escapeQuotes(parameterName));
        strBuf.append("'");
        bohAttrBo.setFilter(strBuf.toString());
        // The same buffer is reused: the name filter was already passed to setFilter, so clearing
        // it here does not change that filter.
        strBuf.delete(0, strBuf.length());
        strBuf.append("boh_attr2boh_be;id='");
        strBuf.append(escapeQuotes(beId));
        strBuf.append("'");
        bohAttrBo.setFilterRelated(strBuf.toString());
    }
    
    protected void executeImpl(BoContext boContext) {
        preQueryHook(boContext);
        bohAttrBo.query();
        postQueryHook(boContext);
    }

    /**
     * Valid only after executeImpl; it converts the attribute_type value of the current row to a
     * string.
     */
    public String getParameterType() {
        return bohAttrBo.getValue("attribute_type").toString();    
    }
    
    protected void preQueryHook(BoContext boContext) {
    }
    
    protected void postQueryHook(BoContext boContext) {
    }    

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
