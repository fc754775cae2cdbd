/*
 * Records how each field of a view table maps to a field, table and relation in the source data.
 * It writes those mappings either as a JavaScript assignment into the last slot of ViewSchemaList
 * or as a ViewSchema XML element. Both writers rebuild the shared m_jsStrbuf on every call.
 */
package com.dalvatec.webframework;

import java.util.Vector;

public class CdoViewSchema{
    protected Vector    m_viewField=new Vector();
    protected Vector    m_origField=new Vector();
    protected Vector    m_origTable=new Vector();
    protected Vector    m_relation =new Vector();
    protected String    m_viewTable=null;
    protected StringBuffer m_jsStrbuf=null;

    public CdoViewSchema(String tablename){
       m_viewTable=tablename;
    }

    /**
     * All four vectors grow together here, so index i in each of them describes the same mapping.
     */
    public void  addFieldMap(String fldName, String origFldName, String origTableName, String relation){
        m_viewField.add(fldName);
        m_origField.add(origFldName);
        m_origTable.add(origTableName);
        m_relation.add(relation);
    }

    //this function is used to serialize ViewList from java to JavaScript
    public StringBuffer serialize2JsObj(){
        // For the mapping ("a","b","T","r") on view "v" the output is
        // ViewSchemaList[ViewSchemaList.length-1]["v"]={FieldMap:new
        // Array(\n{V:"a",TN:"T",TF:"b",H:"r"}\n)};\n.
        m_jsStrbuf=new StringBuffer();

        m_jsStrbuf.append("ViewSchemaList[ViewSchemaList.length-1][\""+m_viewTable+"\"]={"+"FieldMap"+":new Array(\n");
        for(int i=0; i<m_viewField.size(); i++){
            if(i!=0) m_jsStrbuf.append(",");
            m_jsStrbuf.append("{V:\""+m_viewField.get(i)+"\","+
                                "TN"+":\""+m_origTable.get(i)+"\","+
                                "TF"+":\""+m_origField.get(i)+"\","+
                                "H"+":\""+m_relation.get(i)+"\"}\n");
         }
         m_jsStrbuf.append(")};\n");
         return m_jsStrbuf;
    }

    /**
     * The same mappings are written as one <FieldMap V TN TF H/> element per index inside
     * <ViewSchema O="...">.
     */
    public StringBuffer serialize2xml(){
    m_jsStrbuf=new StringBuffer();
    m_jsStrbuf.append("<ViewSchema O=\""+m_viewTable+"\">\n");
        for(int i=0; i<m_viewField.size(); i++){
        m_jsStrbuf.append("<FieldMap V=\""+m_viewField.get(i)+"\" "+
                            "TN"+"=\""+m_origTable.get(i)+"\" "+
                            "TF"+"=\""+m_origField.get(i)+"\" "+
                            "H"+"=\""+m_relation.get(i)+"\"/>\n");
         }
         m_jsStrbuf.append("</ViewSchema>\n");
         return m_jsStrbuf;
    }
}   //end class
