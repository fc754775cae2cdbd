/*
 * Shared setup for listing business entities of one entity type around the current user's BE.
 * preExecute requires entityType and creates three boh_be queries, one for the user's own BE, one
 * for its parents and one for its children. It returns early when returnEmpty says the combination
 * of type and parent id yields nothing. Otherwise, it validates the optional parent BE and stores
 * its objid, then finds the BE linked to the session user and stores that objid. Subclasses build
 * their filters from these stored objids and getEntityTypeSql.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.XBeanImpl;
import com.dalvatec.webframework.AbortException;

public abstract class GetBeTypeListBaseXB extends XBeanImpl {

    /**
     * The accepted entity types; entityType is compared against them without regard to case.
     */
    public final static String FIN_ACCNT = "FIN_ACCNT";
    public final static String BILL_CUST = "BILL_CUST";
    public final static String BLG_ARGMNT = "BLG_ARGMNT";
    public final static String PP_BUCKET = "PP_BUCKET";
    public final static String ORG_UNIT = "ORG_UNIT";
    public final static String SUBSCRIPTION = "SUBSCRIPTION";

    protected String entityType;
    /**
     * An optional BE id, matched against the id column, that narrows the listing to one branch;
     * blank or whitespace-only counts as unset.
     */
    protected String parentBeId;

    protected Generic bohBeBo;
    protected Generic bohParentBeBo;
    protected Generic bohChildBeBo;
    /**
     * The objid of the validated parent BE; it stays null unless a non-blank parentBeId was given
     * and the result is not empty.
     */
    protected String parentBeObjid;
    /**
     * The objid of the BE linked to the session user, set at the end of preExecute unless
     * returnEmpty cut it short.
     */
    protected String userBeObjid;

    protected void preExecute(BoContext boContext) {
        if (null == entityType || 0 == entityType.length()) {
            throw new AbortException(
                    "com.dalvatec.multimarket.service.GetBeTypeListXB.preExecute",
                    -1, boContext.getSession().findString(
                            "WFL_BOH_BE_TYPE_NOT_SET"));
        }
        // All three queries are created before the early return, so subclasses can read their
        // counts even when nothing is queried.
        bohBeBo = boContext.createGenericBO("boh_be");
        bohBeBo.setDataFields("*");
        bohParentBeBo = boContext.createGenericBO("boh_be");
        bohParentBeBo.setDataFields("*");
        bohChildBeBo = boContext.createGenericBO("boh_be");
        bohChildBeBo.setDataFields("*");
        // When this returns true, neither the parent nor the user BE is looked up, so
        // parentBeObjid and userBeObjid stay null.
        if (returnEmpty()) {
            return;
        }
        // The parent check uses trim, so a parentBeId made only of spaces is treated as absent.
        if (null != parentBeId && 0 != parentBeId.trim().length()) {

            StringBuffer filterBuf = new StringBuffer(40);
            filterBuf.append("id='");
            filterBuf.append(escapeQuotes(parentBeId));
            filterBuf.append("'");
            bohBeBo.setFilter(filterBuf.toString());
            bohBeBo.query();
            if (bohBeBo.getCount() == 0) {
                throw new AbortException(
                        "com.dalvatec.multimarket.service.GetBeTypeListXB.preExecute",
                        -1, boContext.getSession().formatMessage(
                                "WFL_BOH_INVALID_BE_ID",
                                new String[] { parentBeId }));
            }
            if (bohBeBo.getValue("is_active").toString().equals("0")) {
                throw new AbortException(
                        "com.dalvatec.multimarket.service.GetBeTypeListXB.preExecute",
                        -1, boContext.getSession().formatMessage(
                                "WFL_BOH_INACTIVE_BE",
                                new String[] { parentBeId }));
            }
            parentBeObjid = bohBeBo.getId();
        }

        StringBuffer userRelBuf = new StringBuffer(100);
        userRelBuf.append("switch_boh_be2user;objid='");
        // Whatever the session holds under "user.id" is appended through toString, without quote
        // escaping.
        userRelBuf.append((Object) boContext.getSession().getItem("user.id"));
        userRelBuf.append("'");
        // The id filter from the parent lookup is cleared, so it does not narrow the user lookup
        // that reuses bohBeBo.
        bohBeBo.setFilter("");
        bohBeBo.setFilterRelated(userRelBuf.toString());
        bohBeBo.query();
        if (0 == bohBeBo.getCount()) {
            throw new AbortException(
                    "com.dalvatec.multimarket.service.GetBeTypeListXB.preExecute",
                    -1, boContext.getSession().findString(
                            "WFL_BOH_INVALID_USER_BE"));
        }
        if (bohBeBo.getValue("is_active").toString().equals("0")) {
            throw new AbortException(
                    "com.dalvatec.multimarket.service.GetBeTypeListXB.preExecute",
                    -1, boContext.getSession().findString(
                            "WFL_BOH_INACTIVE_USER_BE"));
        }
        // If several BEs match the user, the objid is taken from the row the cursor is on.
        userBeObjid = bohBeBo.getId();

    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setParentBeId(String parentBeId) {
        this.parentBeId = parentBeId;
    }

    /**
     * Maps entityType to a single flag column condition; for example, "fin_accnt" yields
     * fin_accnt_be = 1. A null entityType gives an empty string, and an unknown value aborts with
     * WFL_BOH_INVALID_BE_TYPE.
     */
    protected String getEntityTypeSql(BoContext boContext) {
        String retSql = "";

        if (null == entityType) {
            return retSql;
        }
        if (entityType.equalsIgnoreCase(FIN_ACCNT)) {
            retSql = "fin_accnt_be = 1";
        } else if (entityType.equalsIgnoreCase(BILL_CUST)) {
            retSql = "bill_cust_be = 1";
        } else if (entityType.equalsIgnoreCase(BLG_ARGMNT)) {
            retSql = "blg_argmnt_be = 1";
        } else if (entityType.equalsIgnoreCase(ORG_UNIT)) {
            retSql = "org_unit_be = 1";
        } else if (entityType.equalsIgnoreCase(PP_BUCKET)) {
            retSql = "pp_bucket_be = 1";
        } else if (entityType.equalsIgnoreCase(SUBSCRIPTION)) {
            retSql = "subscription_be = 1";
        } else {
            throw new AbortException(
                    "com.dalvatec.multimarket.service.GetBeTypeListXB.getEntityTypeSql",
                    -1, boContext.getSession().formatMessage(
                            "WFL_BOH_INVALID_BE_TYPE",
                            new String[] { entityType }));
        }

        return retSql;
    }

    /**
     * BILL_CUST is empty when a parent is given, and the other five known types are empty when no
     * parent is given. For example, ORG_UNIT with parentBeId "  " returns true. Unknown types
     * return false, and getEntityTypeSql then aborts. entityType must already be non-null.
     */
    protected boolean returnEmpty() {
        boolean ret = false;
        if (entityType.equalsIgnoreCase(BILL_CUST)) {
            if (null == parentBeId || 0 == parentBeId.trim().length()) {
                ret = false;
            } else {
                ret = true;
            }
        } else if (entityType.equalsIgnoreCase(FIN_ACCNT)
                || entityType.equalsIgnoreCase(BLG_ARGMNT)
                || entityType.equalsIgnoreCase(PP_BUCKET)
                || entityType.equalsIgnoreCase(SUBSCRIPTION)
                || entityType.equalsIgnoreCase(ORG_UNIT)) {
            if (null == parentBeId || 0 == parentBeId.trim().length()) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Doubles single quotes for quoted filter literals; for example, a'b becomes a''b.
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
