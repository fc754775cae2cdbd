/*
 * Returns the choice-list elements configured for one BE parameter, and only for parameters of
 * type "choice list", which the constructor fixes. After the base validation, preExecute prepares
 * a hgbst_elm query but does not run it. executeImpl runs that query between two empty hooks that
 * subclasses may override. getBePolicy then copies the result rows into an array.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Public;
import com.dalvatec.xvo.HgbstElmVo;

public class GetBeChoiceListPolicyXB extends GetBeBaseXB implements Public {

    protected Generic hgbstElmBo;

    public GetBeChoiceListPolicyXB() {
        super();
        // Setting the type here makes the inherited preExecute reject a parameter whose attribute
        // is not of type "choice list".
        parameterType = "choice list";
    }

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        hgbstElmBo = boContext.createGenericBO("hgbst_elm");
        hgbstElmBo.setDataFields("*");
        // Elements whose state is Inactive are dropped; every other state is kept.
        hgbstElmBo.setFilter("state != 'Inactive'");
        StringBuffer filterRelBuf = new StringBuffer(255);
        // Both related conditions walk from the element through its attribute value to the
        // attribute, and the second goes on to the BE. Only values of this parameter on this BE
        // match.
        filterRelBuf.append("hgbst_elm2boh_attr_vl:boh_attr_vl2boh_attr;name='");
        filterRelBuf.append(escapeQuotes(parameterName));
        filterRelBuf.append("';;hgbst_elm2boh_attr_vl:boh_attr_vl2boh_attr:boh_attr2boh_be;id='");
        filterRelBuf.append(escapeQuotes(beId));
        filterRelBuf.append("'");
        hgbstElmBo.setFilterRelated(filterRelBuf.toString());
        // Rows are ordered on the is_default column of the linking attribute value.
        hgbstElmBo.setSortOrderRelated("hgbst_elm2boh_attr_vl;is_default D");
    }
    
    protected void executeImpl(BoContext boContext) {
        preQueryHook(boContext);
        hgbstElmBo.query();
        postQueryHook(boContext);
    }
    
    /**
     * Must follow executeImpl. It rewinds the cursor and reads exactly getCount rows, so a query
     * with no rows gives an empty array.
     */
    public HgbstElmVo[] getBePolicy() {
        int n = hgbstElmBo.getCount();
        HgbstElmVo[] xvos = new HgbstElmVo[n];
        hgbstElmBo.moveFirst();
        for(int i=0; i<n; i++) {
            xvos[i] = (HgbstElmVo) hgbstElmBo.getVo();
            hgbstElmBo.moveNext();
        }
        return xvos;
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
