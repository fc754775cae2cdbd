package com.dalvatec.webframework;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class BindingElementImpl
    implements BindingElement
{
    protected Node m_cdoSpec = null; // DOM representation of the parsed input
                                     // cdo spec
    protected Document m_doc = null; // DOM representation of the parsed to be
                                     // pre_processed document
    protected Node m_beNode = null; // The node of the BeNode
    protected Node m_insertLoc = null; // The insert location to output the
                                       // generated javascript
    protected String m_control2cdoString = null;
    protected String m_javascriptStr = null; // All javascript functions.
    protected BindFrameGo m_bf = null;
    protected PreBaseBindingElement m_preBE = null;
    protected HashMap m_cdoNameList = null;
    protected HashMap m_cdoColNameList = null;
    protected HashMap m_ctlNameList = null;
    protected String m_sJSString = "";

    public BindingElementImpl()
    {
        m_preBE = new PreBaseBindingElement();
        m_cdoNameList = new HashMap();
        m_cdoColNameList = new HashMap();
        m_ctlNameList = new HashMap();
    }

    // start of get/set
    public void setDocument(Document doc)
    {
        this.m_doc = doc;
    }

    public void setCdoSpec(Node spec)
    {
        this.m_cdoSpec = spec;
    }

    public void setBEData(Node node)
    {
        this.m_beNode = node;
    }

    public void setInsertLocation(Node node)
    {
        this.m_insertLoc = node;
    }

    // end of get/set

    public void preProcessServerBinding()
    {
        // Sub-classes override this method to preprocess server-side binding
    }

    public void preProcessClientBinding()
    {
        // Sub-classes override this method to preprocess client-side binding
    }

    public String getStringOfClientBinding()
    {
        // Sub-classes override this method to generate the script string for
        // client-side binding
        return null;
    }

    public void init()
    {
        this.m_javascriptStr = "";
        this.m_control2cdoString = "";
        this.m_sJSString = "";
        this.m_cdoNameList = new HashMap();
        this.m_cdoColNameList = new HashMap();
        this.m_ctlNameList = new HashMap();
    }

    public String getControl2CdoString()
    {
        return m_control2cdoString;
    }

    public void setBindFrame(BindFrameGo bf)
    {
        this.m_bf = bf;
    }

    public void setDefrred(boolean flag)
    {
        this.m_preBE.canBeDeferred = flag;
    }

    public boolean canBeDefrred()
    {
        return this.m_preBE.canBeDeferred;
    }

    public String getCdoExpString(String name)
    {
        this.m_cdoNameList.put(name, name);
        return "_z1" + name;
    }

    public String getCdoColExpString(String name)
    {
        this.m_cdoColNameList.put(name, name);
        return "_z2" + name;
    }

    public String getCtlExpString(String name)
    {
        this.m_ctlNameList.put(name, name);
        return "_z3" + name;
    }

    public HashMap getCdoNames()
    {
        return m_cdoNameList;
    }

    public HashMap getCdoColNames()
    {
        return m_cdoColNameList;
    }

    public HashMap getCtlNames()
    {
        return m_ctlNameList;
    }

    public String getStringOfServerBinding()
    {
        return m_sJSString;
    }

    public boolean isReadOnly()
    {
        return false;
    }

}
