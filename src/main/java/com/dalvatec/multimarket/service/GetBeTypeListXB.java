/*
 * Lists the active business entities of the requested type: the user's own BE, the BEs that are
 * its parents and the BEs that are its children. preExecute builds one filter per query from the
 * objids stored by the base class. executeImpl runs all three queries in one boContext call,
 * unless returnEmpty holds. getBohBeVoArray merges the results.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Public;
import com.dalvatec.xvo.BohBeVo;

public class GetBeTypeListXB extends GetBeTypeListBaseXB implements Public {

    /**
     * The filters are kept in fields so a subclass can append conditions after this preExecute and
     * apply the buffers again.
     */
    protected StringBuffer sbBeFilter;

    protected StringBuffer sbChildBeFilter;

    protected StringBuffer sbParentBeFilter;

    protected StringBuffer sbBeRelFilter;

    protected StringBuffer sbChildBeRelFilter;

    protected StringBuffer sbParentBeRelFilter;

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        // On an empty result, the base class stored no user objid, so the buffers stay null and no
        // filter is set.
        if (returnEmpty()) {
            return;
        }
        sbBeFilter = new StringBuffer(256);
        sbChildBeFilter = new StringBuffer(256);
        sbParentBeFilter = new StringBuffer(256);
        sbBeRelFilter = new StringBuffer(256);
        sbChildBeRelFilter = new StringBuffer(256);
        sbParentBeRelFilter = new StringBuffer(256);

        sbBeFilter.append("is_active=1 AND ");
        sbChildBeFilter.append("is_active=1 AND ");
        sbParentBeFilter.append("is_active=1 AND ");
        // The same type condition goes into all three filters; for FIN_ACCNT and user objid 42,
        // sbBeFilter reads is_active=1 AND fin_accnt_be = 1 AND objid = '42'.
        String entityTypeFilter = getEntityTypeSql(boContext);
        sbBeFilter.append(entityTypeFilter);
        sbChildBeFilter.append(entityTypeFilter);
        sbParentBeFilter.append(entityTypeFilter);
        sbBeFilter.append(" AND objid = '" + userBeObjid + "'");

        // children and parents of the user's business entity
        sbChildBeRelFilter.append("child2boh_rol_itm;parent2boh_be='");
        sbChildBeRelFilter.append(userBeObjid);
        sbChildBeRelFilter.append("'");
        sbParentBeRelFilter.append("parent2boh_rol_itm;child2boh_be='");
        sbParentBeRelFilter.append(userBeObjid);
        sbParentBeRelFilter.append("'");

        // With a parent given, every query is also limited to the parent and its direct children
        // taken from boh_rol_itm.
        if (null != parentBeId && 0 != parentBeId.trim().length()) {
            Generic bohRolItmBo = boContext.createGenericBO("boh_rol_itm");
            bohRolItmBo.setDataFields("objid, child2boh_be");
            bohRolItmBo.setFilter("parent2boh_be='" + parentBeObjid + "'");
            bohRolItmBo.query();
            StringBuffer sbParentBeTreeFilter = new StringBuffer(256);
            // For parent objid 7 with children 8 and 9, the loop builds " AND objid IN (7,8,9)";
            // with no children, it is " AND objid IN (7)".
            sbParentBeTreeFilter.append(" AND objid IN (");
            sbParentBeTreeFilter.append(parentBeObjid);
            bohRolItmBo.moveFirst();
            for (int i = 0; i < bohRolItmBo.getCount(); i++) {
                sbParentBeTreeFilter.append(",");
                sbParentBeTreeFilter.append(bohRolItmBo.getValue("child2boh_be")
                        .toString());
                bohRolItmBo.moveNext();
            }
            sbParentBeTreeFilter.append(")");
            // The role-item query is needed only to build the list, so it is released once the
            // list is built.
            bohRolItmBo.release();
            sbBeFilter.append(sbParentBeTreeFilter.toString());
            sbChildBeFilter.append(sbParentBeTreeFilter.toString());
            sbParentBeFilter.append(sbParentBeTreeFilter.toString());
        }
        bohBeBo.setFilter(sbBeFilter.toString());
        bohBeBo.setFilterRelated(sbBeRelFilter.toString());
        bohParentBeBo.setFilter(sbParentBeFilter.toString());
        bohParentBeBo.setFilterRelated(sbParentBeRelFilter.toString());
        bohChildBeBo.setFilter(sbChildBeFilter.toString());
        bohChildBeBo.setFilterRelated(sbChildBeRelFilter.toString());
    }

    /**
     * The same returnEmpty test as in preExecute skips the queries whose filters were never set.
     */
    protected void executeImpl(BoContext boContext) {
        if (!returnEmpty()) {
            preQueryHook(boContext);
            boContext.query(new Base[] { bohBeBo, bohParentBeBo, bohChildBeBo });
            postQueryHook(boContext);
        }
    }

    /**
     * Must follow executeImpl. The array holds parents first, then the user's BE, then the
     * children, sized as the sum of the three counts.
     */
    public BohBeVo[] getBohBeVoArray() {
        BohBeVo[] vos = new BohBeVo[bohBeBo.getCount()
                + bohParentBeBo.getCount() + bohChildBeBo.getCount()];
        int count = 0;
        bohParentBeBo.moveFirst();
        for (int i = 0; i < bohParentBeBo.getCount(); i++) {
            vos[count++] = (BohBeVo) (Object) bohParentBeBo.getVo();
            bohParentBeBo.moveNext();
        }
        bohBeBo.moveFirst();
        for (int i = 0; i < bohBeBo.getCount(); i++) {
            vos[count++] = (BohBeVo) (Object) bohBeBo.getVo();
            bohBeBo.moveNext();
        }
        bohChildBeBo.moveFirst();
        for (int i = 0; i < bohChildBeBo.getCount(); i++) {
            vos[count++] = (BohBeVo) (Object) bohChildBeBo.getVo();
            bohChildBeBo.moveNext();
        }
        return vos;
    }

    protected void preQueryHook(BoContext boContext) {
    }

    protected void postQueryHook(BoContext boContext) {
    }

}
