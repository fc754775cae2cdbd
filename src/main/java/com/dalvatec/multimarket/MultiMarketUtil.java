package com.dalvatec.multimarket;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;

public class MultiMarketUtil  {

    public static final String ATTR_CHOICELIST = "choice list";
    public static final String ATTR_CURRENCY = "currency";
    public static final String ATTR_OTHER = "other";
    
    /**
     * Method returns the attribute BE id as string. Search is being
     * made for the boh_be object based on the userId
     *
     * @param context BoContext
     * @return String
     */
    public static String getUserBeId(BoContext context) {

        String beId = "";
        Generic bohBeBo = context.createGenericBO("boh_be");
        bohBeBo.setDataFields("id");
        StringBuffer userRelBuf = new StringBuffer(100);
        userRelBuf.append("switch_boh_be2user;objid='");
        userRelBuf.append((Object) context.getSession().getItem("user.id"));
        userRelBuf.append("'");
        bohBeBo.setFilterRelated(userRelBuf.toString());
        bohBeBo.query();
        if(bohBeBo.getCount()!=0) {
            beId = bohBeBo.getValue("id").toString();
        }
        bohBeBo.release();
        return beId;
    }

}
