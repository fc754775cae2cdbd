/*
 * Returns the currencies configured as allowed values for one BE parameter of type "currency".
 * After the base validation, preExecute prepares a currency query limited to active rows that
 * link, through attribute values, to the named attribute of the given BE. executeImpl runs that
 * query between two empty hooks that subclasses may override, and getBePolicy turns the result
 * into an array.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Public;
import com.dalvatec.xvo.CurrencyVo;

public class GetBeCurrencyPolicyXB extends GetBeBaseXB implements Public {

    protected Generic currencyBo;

    public GetBeCurrencyPolicyXB() {
        super();
        // Setting the type here makes the inherited preExecute abort unless the named attribute is
        // of type "currency".
        parameterType = "currency";
    }

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        currencyBo = boContext.createGenericBO("currency");
        currencyBo.setDataFields("*");
        // Inactive currencies are left out even when they are linked to the parameter.
        currencyBo.setFilter("active=1");
        StringBuffer filterRelBuf = new StringBuffer(256);
        // The first condition ties each currency to the named attribute, and the second follows
        // the same path on to the BE; the two conditions are joined with ";;".
        filterRelBuf.append("currency2boh_attr_vl:boh_attr_vl2boh_attr;name='");
        filterRelBuf.append(escapeQuotes(parameterName));
        filterRelBuf.append("';;currency2boh_attr_vl:boh_attr_vl2boh_attr:boh_attr2boh_be;id='");
        filterRelBuf.append(escapeQuotes(beId));
        filterRelBuf.append("'");
        currencyBo.setFilterRelated(filterRelBuf.toString());

        // Sorts on the is_default flag of the linking attribute value.
        currencyBo.setSortOrderRelated("currency2boh_attr_vl;is_default D");
    }

    protected void executeImpl(BoContext boContext) {
        preQueryHook(boContext);
        currencyBo.query();
        postQueryHook(boContext);
    }

    /**
     * Must follow executeImpl. It walks every row from the first one, and zero rows yield an empty
     * array rather than null.
     */
    public CurrencyVo[] getBePolicy() {
        int n = currencyBo.getCount();
        CurrencyVo[] xvos = new CurrencyVo[n];
        currencyBo.moveFirst();
        for (int i = 0; i < n; i++) {
            xvos[i] = (CurrencyVo) currencyBo.getVo();
            currencyBo.moveNext();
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
