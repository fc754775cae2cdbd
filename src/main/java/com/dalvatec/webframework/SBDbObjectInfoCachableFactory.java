/*
 * Builds a SBDbObjectInfoCachable for one database object name, recording which tables its fields
 * come from, using a data dictionary created through the session. A plain table yields one entry
 * with an empty path, objid as its id field and its own name as table name. For a view, fields are
 * grouped by view relation path into SBViewTableInfo entries. Each entry is linked to its parent
 * entry by index, relation name and relation type, and each field is mapped to its origin field
 * name. getParentPath and getRelationName split a path at its last colon.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdRelation;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

  /**
   * Builds the cached database object info from the data dictionary
   */
  public class SBDbObjectInfoCachableFactory extends CachableFactory {
    private Session m_session = null;     
    protected TraceComponent m_TraceComp;
      
    public  SBDbObjectInfoCachableFactory (Session session) {
         m_session = session;
         m_TraceComp = Trace.register(this.getClass());                         
      } 
      
    public Cachable build(String strDbObjectName) throws Exception {
        try {
            Trace.entry(m_TraceComp,"build");
            // SBCdoInfo passes its own session here, which stays null unless setClfySession was
            // called before setDbObjectName.
            if (m_session == null) {
                throw new Exception("session is null.");
            }
            SBDbObjectInfoCachable objDbObjectInfo = new SBDbObjectInfoCachable(strDbObjectName);

            DdDataDict objDataDict = (DdDataDict) m_session.createObj("Clarify.DdDataDict");
            
            DdTable objObject = objDataDict.getTableByName(strDbObjectName);
            
            if(objObject.isView()){
                int numFieldCount = objObject.getFieldCount();
                objDbObjectInfo.setIsView(true);
                objDbObjectInfo.createTableInfoArray(numFieldCount);
                
                SBViewTableInfo objTableInfo = null;
                DdField objField = null;
                String strFieldName = "";
                String strFieldNameOrig = "";
                
                String strPath = "";
                String strPathParent = "";
                String strRelName = "";
                int numParentIndex = 0;
                DdTable objDdTableParent = null;
                DdRelation objRel = null;
                
                for (int i = 0 ; i < numFieldCount ; i++) {
                    
                    objField = objObject.getFieldByIndex(i);
                    strPath = objField.getViewRelationPath();
                    
                    // Fields with the same relation path share one entry; the first such field
                    // creates it and supplies its origin table name.
                    objTableInfo = objDbObjectInfo.getViewTableInfo(strPath);
                    if (objTableInfo == null) {
                        objTableInfo = new SBViewTableInfo(strPath);
                        objDbObjectInfo.addViewTableInfo(objTableInfo);
                        objTableInfo.setTableName(objField.getOriginTable().getName());
                    } 
                    
                    // -2 marks an entry whose parent link is not yet resolved, so each link is
                    // worked out once. A parent entry created below is resolved when its own first
                    // field comes up.
                    if (objTableInfo.getParentIndex() == -2) {
                        strPathParent = getParentPath(strPath);
                        // Only the empty path, the view's root, gets -1. A path with no colon has
                        // the empty path as its parent.
                        if (strPathParent == null) {
                            objTableInfo.setParentIndex(-1);
                        } else {
                            // figure out the index to the parent through the relationPath
                            strRelName = getRelationName(strPath);

                            numParentIndex = objDbObjectInfo.getViewTableInfoIndex(strPathParent);
                            // The parent has no entry yet, so one is created here. Its table name
                            // comes from the first later field on that path, so its index is known
                            // before the relation lookup.
                            if (numParentIndex < 0 ) {
                                SBViewTableInfo objParentInfo = new SBViewTableInfo(strPathParent);
                                for (int j = i + 1 ; j < numFieldCount ; j++) {
                                    DdField objParentField = objObject.getFieldByIndex(j);
                                    if (strPathParent.equals(objParentField.getViewRelationPath())) {
                                        objParentInfo.setTableName(objParentField.getOriginTable().getName());
                                        break;
                                    }
                                }
                                objDbObjectInfo.addViewTableInfo(objParentInfo);
                                numParentIndex = objDbObjectInfo.getViewTableInfoCount() - 1;
                            }
                            
                            // The relation is looked up on the parent's table by the last segment
                            // of the child path, to get its relation type.
                            objDdTableParent = objDataDict.getTableByName(objDbObjectInfo.getViewTableInfo(numParentIndex).getTableName());

                            objRel = objDdTableParent.getRelationByName(strRelName);
                            
                            objTableInfo.setParentIndex(numParentIndex);
                            objTableInfo.setRelationName(getRelationName(strPath));
                            objTableInfo.setRelType(objRel.getRelType());
                            
                        }
                    }
                    strFieldNameOrig = objField.getOriginField().getName();
                    strFieldName = objField.getName();

                    
                    // An origin objid field becomes the entry's id column under its view field
                    // name instead of an ordinary field.
                    if (strFieldNameOrig.equals("objid")) {
                        objTableInfo.setObjidFieldName(strFieldName);
                    } else {
                        objTableInfo.addField(strFieldName,strFieldNameOrig);
                    }
                }
                
            } else {
                SBViewTableInfo objTableInfo = new SBViewTableInfo("");
                objTableInfo.setObjidFieldName("objid");
                objTableInfo.setTableName(strDbObjectName);
                objDbObjectInfo.createTableInfoArray(1);
                objDbObjectInfo.addViewTableInfo(objTableInfo);
            }
              return objDbObjectInfo;  
        } catch(Exception e ) {
            // Only the original message survives, prefixed with build():; the original exception
            // type and stack trace are not kept.
            throw new Exception("build():" + e.getMessage());
        }        
    }
    
    private String getParentPath(String strPath) {
        
        if ( strPath == null || strPath.equals("") ) {
            return null;
        }
        
        String strPathParent = "";
        
        // For example, a:b:c gives a:b. A path with no colon, or with only a leading colon, gives
        // the empty string, which is the root entry's path.
        int numLastIndex = strPath.lastIndexOf(":");
        if ( numLastIndex > 0 ) {
            strPathParent = strPath.substring(0, numLastIndex); 
        }
        
        return strPathParent;
        
    }
  
    private String getRelationName(String strPath) {
        
        if ( strPath == null || strPath.equals("") ) {
            return null;
        }
        
        String strRelationName = strPath;
        
        // For example, a:b:c gives c, and a path with no colon is returned whole.
        int numLastIndex = strPath.lastIndexOf(":");
        if ( numLastIndex > 0 ) {
            strRelationName = strPath.substring(numLastIndex + 1);
        }
        
        return strRelationName;
        
    }
  }
