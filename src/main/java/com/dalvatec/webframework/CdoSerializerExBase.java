/*
 * Turns one Cdo into text for the browser, either as a JavaScript statement or as XML.
 * serialize2JsObj writes an assignment into the last slot of CdoList. Its value comes from
 * serialize2JsObjContent, which joins the Cdo's name, its attributes, a field map and any child
 * collections; each collection is handed to its own CdoColSerializerExBase. Both the statement and
 * the content are cached in fields and cleared only by setInstance, so setName and
 * setFieldNameArray must be called before the first serialize call. String values pass through
 * JsobjValEncode.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CdoSerializerExBase {
    StringBuffer m_jsobj=null;
    StringBuffer m_content=null;
    String       m_name=null;
    Cdo          m_serializable=null;
    String       m_fieldNameArr[]=null;

    /**
     * Returns null while no instance is set and the cached buffer on later calls. For example,
     * with m_name "X" the result is CdoList[CdoList.length-1]["X"]= followed by the content, ";\n"
     * and then the Cdo's misc JavaScript if it is not empty.
     */
    public StringBuffer serialize2JsObj(){
        if(m_serializable==null) return null;
        if (m_jsobj!=null) return m_jsobj;
        
        String        cdoname = m_serializable.getName();
        
        m_jsobj=new StringBuffer();
        // A non-empty m_name replaces the Cdo's name only in the CdoList key; the N property
        // inside the content still uses getName().
        if(m_name!=null && ! m_name.equals(""))
          cdoname=m_name;
        m_serializable.getDbObjectName();
        m_jsobj.append("CdoList[CdoList.length-1][\""+cdoname+"\"]=");
        StringBuffer m_content = serialize2JsObjContent();
        m_jsobj.append(m_content);
        m_jsobj.append(";\n");
        String tmp=m_serializable.getMiscJsObj();
        if(tmp!=null && ! tmp.equals(""))
                m_jsobj.append(tmp);
        return m_jsobj;
    }
    
    //this function is used to get serialized jsobj content
    protected StringBuffer serialize2JsObjContent(){
        // The content buffer is kept in the field, so repeated calls return the same object until
        // setInstance clears it.
        if(m_content!=null) return m_content;
        else m_content=new StringBuffer();

        String        cdoname = m_serializable.getName();
        m_serializable.getDbObjectName();
        // The result looks like {N:"name",a1:"v1",fs:{...}\n,\nccols:{...}}; each part supplies
        // its own leading comma.
        m_content.append("{N:\""+cdoname+"\"");
        StringBuffer str1 = serializeAttributes_JS();
        if(str1!=null) m_content.append(str1);
        m_content.append(serializeFields_JS());
        m_content.append(serializeChildCdoCol_JS());
        m_content.append("}");  
        return m_content;
    }
    
    /**
     * Attribute names are written as bare keys and only values are encoded. Order follows
     * Hashtable enumeration, not insertion. A null table returns null, and the caller then appends
     * nothing.
     */
    protected StringBuffer serializeAttributes_JS(){
        String        attrname  = null;
        String        attrvalue = null;
        StringBuffer  strbuf    = new StringBuffer();

        Hashtable cdoattr = m_serializable.getAttributesReadOnly();
        if(cdoattr==null) return null;
        Enumeration enumr = cdoattr.keys();
        for (; enumr.hasMoreElements();) {
              attrname  = enumr.nextElement().toString();
              attrvalue = (String)cdoattr.get(attrname);
              strbuf.append(","+attrname+":\""+encodeAttrValue(attrvalue)+"\"");
        }
        return strbuf;
    }
    
    /**
     * An explicit m_fieldNameArr takes precedence over the Cdo's full field list, and names are
     * trimmed. For example, ["a ","b"] gives ",fs:{a:{...},\nb:{...}}\n", with no separator after
     * the last entry.
     */
    protected StringBuffer serializeFields_JS(){
        String        fldname = null;
        StringBuffer  strbuf  = new StringBuffer();
        strbuf.append(",fs:{");

        if(m_fieldNameArr!=null){
            int len = m_fieldNameArr.length;
            for(int i=0; i<len; i++){
                    fldname = m_fieldNameArr[i].trim();
                    strbuf.append(serializeField_JS(fldname));
                    if(i!=len-1) strbuf.append(",\n");
               }
        }else{
            Vector v= m_serializable.getFieldNameList();
            for(int i=0; i<v.size(); i++){
                    fldname = (String)v.get(i);
                    fldname = fldname.trim();
                    strbuf.append(serializeField_JS(fldname));
                    if(i!=v.size()-1) strbuf.append(",\n");
               }
        }
        strbuf.append("}\n");
        return strbuf;
    }

    /**
     * A field whose value raises CdoError is written as empty, so serializeFieldValue marks it
     * with Y. The closing brace here closes the object that serializeFieldValue opened.
     */
    protected StringBuffer serializeField_JS(String fieldname){
        StringBuffer  strbuf1 = null;
        StringBuffer  strbuf  = new StringBuffer();
        
        String fldval = null;
        try{
                fldval = m_serializable.getFieldValue(fieldname);
        }catch(CdoError  e){
                fldval="";
         }
        strbuf1 = CdoSerializerExBase.serializeFieldValue(fieldname,fldval);
        if(strbuf1!=null)strbuf.append(strbuf1);

        strbuf1 = this.serializeFieldAttributes_JS(fieldname);
        if(strbuf1!=null)strbuf.append(strbuf1);
        strbuf.append("}");
        return strbuf;
    }

    /**
     * Values are coded as follows: "" becomes Y, "-1" becomes M and "true" becomes TR; these are
     * tested before the name, so a T attribute with one of these values gets the code rather than
     * a display type. Other T values go through CdoSerInfo.getDisplayType and are written
     * unquoted; the rest are quoted and encoded. Attributes the Cdo disables are skipped, and a
     * CdoError or null table returns null.
     */
    protected StringBuffer serializeFieldAttributes_JS(String fldname){
        StringBuffer strbuf  = new StringBuffer();
        String       attrname  = null;
        String       attrvalue = null;
        
        Hashtable cdoattr = null;
        try{ 
        	 cdoattr = m_serializable.getFieldAttributes(fldname);
        }catch(CdoError e){
        	return null;
        }
        if(cdoattr==null) return null;
        Enumeration enumr = cdoattr.keys();
        for (; enumr.hasMoreElements();) {
              attrname  = enumr.nextElement().toString();
              if(m_serializable.disabledFieldAttribute(attrname)) continue;

              attrvalue = cdoattr.get(attrname).toString();

              if (attrvalue.equals("")){
                        strbuf.append(","+attrname+":"+"Y");
              }else if (attrvalue.equals("-1")){
                        strbuf.append(","+attrname+":"+"M");
              }else if (attrvalue.equals("true")){
                        strbuf.append(","+attrname+":"+"TR");
              }else if ( attrname.equals("T") ) {
		    attrvalue = com.mellano.fesdk.webframework.CdoSerInfo.getDisplayType(attrvalue);
		    strbuf.append(","+attrname+":"+attrvalue);
	      }else strbuf.append(","+attrname+":\""+encodeAttrValue(attrvalue)+"\"");
        }
        return strbuf;
    }

    /**
     * JsobjValEncode returns null for null or empty input, and String.valueOf then gives "null"
     * for null and "" for empty.
     */
    private static String encodeAttrValue(String attrvalue){
        StringBuffer encoded = JsobjValEncode(attrvalue);
        return encoded!=null ? encoded.toString() : String.valueOf(attrvalue);
    }
    
    /**
     * When the Cdo reports a collection list, this writes ",\nccols:{name1:{...},name2:{...}}",
     * and an empty list gives ",\nccols:{}". A null list adds nothing.
     */
    protected StringBuffer serializeChildCdoCol_JS(){
    	StringBuffer strbuf  = new StringBuffer();
    	Vector childv = m_serializable.getChildCdoColList();    	
	    	if (childv != null) {
	    		strbuf.append(",\nccols:{");
	    	    for (int j = 0; j < childv.size(); j++) {
	    	    	//separate collections with a comma
	    	    	if(j>0)
	    	    		strbuf.append(",");
	    	        CdoCol col = (CdoCol) childv.get(j);
	    	        strbuf.append(col.getName()+":");
	    	        CdoColSerializerExBase colserializer = new CdoColSerializerExBase();
	    	        colserializer.setInstance(col);
	    	        StringBuffer jsStr = colserializer.serialize2JsObjContent();
	    	        strbuf.append(jsStr);
	            }
	    		
	    		strbuf.append("}");
	    	}    	
    	return strbuf;
    }
    
    /**
     * The field object is left open and the caller closes it. Null or empty input gives
     * fldname:{v:Y; anything else gives fldname:{v:"encoded".
     */
    protected static StringBuffer serializeFieldValue(String fldname, String inVal){
        StringBuffer strbuf1 = new StringBuffer();

        if(inVal==null || inVal.length()==0){
            strbuf1.append(fldname+":{"+"v"+":"+"Y");
            return strbuf1;
        }
        StringBuffer buffer1=JsobjValEncode(inVal);
        
        strbuf1.append(fldname+":{"+"v"+":\"");
        if(buffer1!=null) strbuf1.append(buffer1);
        strbuf1.append("\"");
        return strbuf1;
    }

    /**
     * Returns null for null or empty input. For example, a"b, newline, c becomes a\"b"+ "\n" + "c,
     * so inside the caller's quotes the newline turns into a separate "\n" literal joined by +.
     * Escaping '/' keeps a value containing </ from closing an enclosing script element.
     */
    protected static StringBuffer JsobjValEncode(String inVal)
    {
        if(inVal==null || inVal.length()==0) return null;
        StringBuffer     buffer = new StringBuffer();
        char c;
        // escapes "\" "/" and '"', splits on "\n" and drops "\r"
        for (int i = 0; i < inVal.length(); i++)
        {
            c = inVal.charAt(i);
            switch (c)
            {
            case '\\':
                buffer.append("\\\\");
                break;

            case '/':
                buffer.append("\\/");
                break;

            case '"':
                buffer.append("\\\"");
                break;

            case '\n':
                buffer.append("\"+ \"\\n\" + \"");
                break;

            case '\r':
                break;

            default:
                buffer.append(c);
                break;
            }
        } //end for(int i=0)
        return buffer;
    }
    
    public void setClfySession( Session s ) {

    }
    
    /**
     * Unlike serialize2JsObj, a non-empty m_name is written into the Cdo itself through setName.
     * The XML is not cached and is rebuilt from the Cdo's toString on each call.
     */
    public StringBuffer serialize2xml(){
    	if( m_name != null && !m_name.equals("")){
    		m_serializable.setName(m_name);
    	}
    	StringBuffer m_xml=new StringBuffer(m_serializable.toString());
    	return m_xml;
    }
     /**
      * The function needs to be re-implemented in derived class.
      */
    public void setDataTypeAndLen(boolean sFlag){
    }
    
     /**
      * The function needs to be re-implemented in derived class.
      */
    public void setFieldNameList(String names){
    }
    
    public void setName(String name){
    	this.m_name=name;
    }
    
    public String getName(){
        return m_name;
    }

    /**
      * The function needs to be re-implemented in derived class.
      */
    public void setFieldsDescriptor(String nameDescs){
    }

    /**
     * Clears both caches so the next serialize call rebuilds from the new instance; the name and
     * the field name array are kept.
     */
    public void setInstance(Cdo inst){
          this.m_serializable=inst; 
          this.m_content=null;
          this.m_jsobj=null;
    }
   
    /**
     * The array is stored as given and its names are trimmed only when used; null falls back to
     * the Cdo's own field list.
     */
    public void setFieldNameArray(String fieldNameArr[]){
        this.m_fieldNameArr=fieldNameArr; 
    }
}   //end class
