/*
 * Reads the stored value of a BE parameter whose attribute type is "other". The base preExecute
 * validates the BE, the name and the type first. This subclass then prepares a boh_attr_vl query
 * through the attribute to the BE, and executeImpl runs it between two overridable hooks.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Public;
import com.dalvatec.xvo.BohAttrVlVo;

/**
 * Business Entity policy XB for parameters of type "other".
 */
public class GetBeGenPolicyXB extends GetBeBaseXB implements Public {

    protected Generic bohAttrVlBo;


    public GetBeGenPolicyXB() {
        super();
        // The base class checks this type, so a parameter that is not of type "other" aborts
        // before any query is built.
        parameterType = "other";
    }

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        bohAttrVlBo = boContext.createGenericBO("boh_attr_vl");
        // Only the objid and value columns are requested for the attribute value row.
        bohAttrVlBo.setDataFields("objid,value");
        StringBuffer filterRelBuf = new StringBuffer(128);
        // The value must hang off an attribute with this name that belongs to the given BE; both
        // names are quote-escaped.
        filterRelBuf.append("boh_attr_vl2boh_attr;name='");
        filterRelBuf.append(escapeQuotes(parameterName));
        filterRelBuf.append("';;boh_attr_vl2boh_attr:boh_attr2boh_be;id='");
        filterRelBuf.append(escapeQuotes(beId));
        filterRelBuf.append("'");
        bohAttrVlBo.setFilterRelated(filterRelBuf.toString());
    }
    
    protected void executeImpl(BoContext boContext) {
        preQueryHook(boContext);
        bohAttrVlBo.query();
        postQueryHook(boContext);
    }
    
    /**
     * Returns the VO at the cursor's current row without checking the count, so it serves a
     * single-value lookup after executeImpl.
     */
    public BohAttrVlVo getBePolicy() {
        return (BohAttrVlVo) (Object) bohAttrVlBo.getVo();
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
