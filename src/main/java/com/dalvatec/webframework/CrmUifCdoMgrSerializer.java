/*
 * Builds a CrmUifSerializerSpec from the serializer settings inherited from SDKCdoMgrSerializer
 * and from the request's session, then runs the inherited node walk over the document.
 * serialize2Xdo hands off to that spec, so serialize or setupSerializerSpec must run first. The
 * XDO factory comes from CrmBackendAdapter on first use unless one was set with setXdoFactory.
 */
package com.dalvatec.webframework;

import com.mellano.crm.uif.CrmBackendAdapter;
import com.mellano.fesdk.webframework.SDKCdoMgrSerializer;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;
import com.dalvatec.cbo.Session;

import org.w3c.dom.Document;

public class CrmUifCdoMgrSerializer extends SDKCdoMgrSerializer {
    CrmUifSerializerSpec m_crmSerSpec = null;

    XdoFactory m_xdoFactory = null;

    Session               m_session = null;



    public void serialize(Document doc) throws Exception {
        boolean findCache = false;

        setupSerializerSpec();

        findCache = serializeNode(doc);

    }


    public void setXdoFactory(XdoFactory factory) {
        m_xdoFactory = factory;
    }


    protected XdoFactory getXdoFactory() {
        if(m_xdoFactory == null)
            m_xdoFactory = CrmBackendAdapter.getXdoFactory();

        return m_xdoFactory;
    }


    public void setSession(Session se) {
        m_session = se;
    }



    /**
     * Builds a new spec on every call. m_serSpec and m_crmSerSpec hold the same object, so
     * inherited code and serialize2Xdo share its state. Any session given to setSession is
     * replaced by the session of the request data context, and that context must be a
     * ClfyRequestDataCtx or the cast throws.
     */
    protected void setupSerializerSpec() {
        m_crmSerSpec = new CrmUifSerializerSpec();
        m_serSpec  = m_crmSerSpec;
        m_serSpec.setGenSchema(m_genSchema);
        m_serSpec.setJsObj(!m_XMLOutput);
        m_serSpec.setLocaleManager(m_localeMgr);
        m_serSpec.setWebInfPath(m_webinfPath);

        ClfyRequestDataCtx req = (ClfyRequestDataCtx) getReqDataContext();
        m_session = req.getSession();
        m_crmSerSpec.setSession(m_session);
        m_crmSerSpec.setXdoFactory(getXdoFactory());
    }


    protected Xdo serialize2Xdo() {
        return m_crmSerSpec.serialize2Xdo();
    }

}
