/*
 * Returns only the objids of the BEs that GetBeTypeListXB selects, optionally narrowed to names
 * that start with beName. preExecute lets the parent class build its filter buffers, appends the
 * name prefix and sets the filters again. The inherited executeImpl runs the queries, and
 * getBohBeObjidArray collects the ids.
 */
package com.dalvatec.multimarket.service;

import com.dalvatec.cbo.BoContext;

public class GetBeTypeObjidListXB extends GetBeTypeListXB {

    protected String beName;

    public void setBeName(String beName) {
        this.beName = beName;
    }

    protected void preExecute(BoContext boContext) {
        super.preExecute(boContext);
        // the filter buffers are not built when the result is empty
        if (returnEmpty()) {
            return;
        }
        // A beName made only of spaces is ignored; otherwise "Ab" adds AND name like 'Ab%' to each
        // of the three filters.
        if (null != beName && 0 != beName.trim().length()) {
            String namePrefix = escapeQuotes(beName);
            sbBeFilter.append(" AND name like '" + namePrefix + "%'");
            sbParentBeFilter.append(" AND name like '" + namePrefix + "%'");
            sbChildBeFilter.append(" AND name like '" + namePrefix + "%'");
        }
        // The parent class already passed the old strings to the queries, so the extended buffers
        // must be set again to take effect.
        bohBeBo.setFilter(sbBeFilter.toString());
        bohChildBeBo.setFilter(sbChildBeFilter.toString());
        bohParentBeBo.setFilter(sbParentBeFilter.toString());
    }

    /**
     * On an empty result, the queries never ran, so an empty array is returned. Otherwise, the
     * order matches getBohBeVoArray: parents, then the user's BE, then the children.
     */
    public String[] getBohBeObjidArray() {
        if (returnEmpty()) {
            return new String[0];
        }
        String[] objids = new String[bohBeBo.getCount()
                + bohParentBeBo.getCount() + bohChildBeBo.getCount()];
        int count = 0;
        bohParentBeBo.moveFirst();
        for (int i = 0; i < bohParentBeBo.getCount(); i++) {
            objids[count++] = bohParentBeBo.getId();
            bohParentBeBo.moveNext();
        }
        bohBeBo.moveFirst();
        for (int i = 0; i < bohBeBo.getCount(); i++) {
            objids[count++] = bohBeBo.getId();
            bohBeBo.moveNext();
        }
        bohChildBeBo.moveFirst();
        for (int i = 0; i < bohChildBeBo.getCount(); i++) {
            objids[count++] = bohChildBeBo.getId();
            bohChildBeBo.moveNext();
        }
        return objids;
    }

    /**
     * Doubles single quotes so beName stays inside the quoted like pattern; percent and underscore
     * are passed through unchanged.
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
