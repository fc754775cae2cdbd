package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.CdoField;
import com.mellano.fesdk.webframework.SDKCdoData;

public class CdoData extends SDKCdoData{

    protected void throwError(String st,int num){
        throw new CdoError(st,num);
    }

    /**
     * Sets the field value and marks the field as dirty.
     */
public void setFieldStringValue(String fieldName, String value){
super.setFieldStringValue(fieldName, value);
        ((CdoField)getFields().get(fieldName)).getAttributes().put("D","true");
    }

}
