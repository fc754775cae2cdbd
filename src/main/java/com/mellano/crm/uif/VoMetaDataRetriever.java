package com.mellano.crm.uif;

import mellano.core.vo.VoMetaData;

import com.mellano.uif.common.MetadataRetriever;

/*
 * Class which will call MetadataRetriever for the given backend
 * metadataName = class name
 * backendid = some unique string which represents backend
 */
public class VoMetaDataRetriever {

    /**
     * Method to get VoMetaData
     * @param metadataName
     * @param fldCharSet
     * @param backendid
     * @return VoMetaData
     */
    public static VoMetaData getMetaData(String metadataName,
            String fldCharSet, String backendid) {

        VoMetaData metaData = MetadataRetriever.getMetadata(backendid,
                metadataName);
        
        if (metadataName.equals("com.dalvatec.common.PseudoConditionVo")) {
          String[] primaryKeys = { "objid" };
          if (metaData != null)
            metaData.setPrimaryKeys(primaryKeys);
        }
        
        return metaData;
    }
}
