/*
 * Parses a line-based schema text file into Cdo definitions held by an FCdoManager, then prints
 * the manager's XML schema and its client form to standard output. genCdoSchema scans for lines
 * starting with "OBJECT " and passes the one shared BufferedReader to addObject. addObject reads
 * up to OBJECT_END and hands FIELDS and RELATIONS blocks to addFields and addRelations, which stop
 * at their own end markers. Every method advances that same reader, so each one resumes exactly
 * where the previous one stopped. setFilePath must be called before genCdoSchema.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

//this class represent one Cdo xml schema
public class CdoSchema{
    
  private String m_path = null;
  private String m_tarPath = null;
  /**
   * Schema type names, compared by exact equality in getMappedDataType against the text found
   * between double quotes.
   */
  private final String STRINGTYPE = "char pointer";
  private final String LONGTYPE = "long integer";
  private final String DECIMALTYPE = "decimal";
  private final String FLOATTYPE = "float";
  private final String DATETIMETYPE = "clk_ty_time";  
  private final String CURRENCYTYPE = "currency";
  /**
   * Collects every Cdo parsed by this instance; calling genCdoSchema again adds to the same
   * manager.
   */
  FCdoManager fc = null;

  public CdoSchema()
  {
      fc = new FCdoManager();
      // Set on the manager before any Cdo is added to it.
      fc.uidIgnore = true;
  }


    public void setFilePath(String path, String tarFilePath)
    {
        m_path = path;
        m_tarPath = tarFilePath;
    }
    
    /**
     * Consumes lines up to and including RELATIONS_END, skipping INV_REL, comma and blank lines.
     * For each other line that contains a space, it adds a field named by the text before the
     * first space, e.g. "rel_a x y" gives field "rel_a". These fields get dataType Integer and
     * maxLength -1; lines with no space are ignored.
     */
    private void addRelations(BufferedReader br, FCdo cdo)
    {
        String str = null;        


        try 
        {   
            while((str = br.readLine()) != null)
            {   
                str = str.trim();              
                if (str.startsWith("RELATIONS_END"))
                {
                    return;
                }    
                if (str.startsWith("INV_REL"))
                    continue;
                if (str.startsWith(","))
                    continue;
                if (str.length() == 0)
                    continue;

                //get the name of relations
                   
                int index = str.indexOf(" ");
                if (index != -1)
                {
                    //we format it as FField
                    String fieldName = str.substring(0, index);                

                    FField field =  cdo.addField(fieldName, "");
                    //find the name and set it in FField
                    field.setAttr("maxLength", "-1");
                    field.setAttr("dataType","Integer");
                }
            }
        } catch(IOException e) { }            

    }
    
    /**
     * Consumes lines up to FIELDS_END; only lines containing CMN_DATA_TYPE start a field, and all
     * other lines are skipped.
     */
    private void addFields(BufferedReader br, FCdo cdo)
    {
        String str = null;        
        try 
        {   
            while((str = br.readLine()) != null)
            {   
                str = str.trim();              
                if (str.startsWith("FIELDS_END"))
                {
                    return;
                }    
                
                if (str.length() == 0)
                    continue;

                int index  = str.indexOf("CMN_DATA_TYPE");
                if (index != -1)
                {
                    str = str.trim();               
                     
                    //find the name of the field
                    
                    index = str.indexOf(" ");                              
                    // The field name is the text before the first space of the trimmed line.
                    String fieldName = str.substring(0, index);                
                    FField field =  cdo.addField(fieldName, "");
               
                    // addField reads the lines that follow this field and reports which terminator
                    // it stopped on.
                    String lastString = addField(field, br, str);
             
                    // If addField already consumed FIELDS_END, this block is finished, and reading
                    // on would pull lines from the next block; a "," result means another field
                    // follows.
                    if (lastString.equals("FIELDS_END"))                
                    {
                        return;
                    }
           
                }
            }
        } catch(IOException e) { }            
    }    
    /**
     * An unrecognised type yields "". Both "decimal" and "currency" map to Currency, and "long
     * integer" maps to Integer.
     */
    private String getMappedDataType(String type)
    {
        
        if (type.equals(STRINGTYPE))
            return "String";
             
        if (type.equals(LONGTYPE))
            return "Integer";

        if (type.equals(DECIMALTYPE))
            return "Currency";

        if (type.equals(FLOATTYPE))
            return "Float";
                
        if (type.equals(DATETIMETYPE))
            return "Datetime";
                
        if (type.equals(CURRENCYTYPE))
            return "Currency";
                
        return "";
    }    
    
    /**
     * The data type is the text between the first two double quotes in startStr; for example "char
     * pointer" in quotes maps to String. The method then reads lines until one starts with "," or
     * FIELDS_END and returns that marker, or returns "" at end of input. An ARRAY_SIZE= line met
     * before then overrides the default maxLength of -1.
     */
    private String addField(FField ff, BufferedReader br, String startStr)
    {
        int index;
        String dataType_ex = "";
        String dataType = "";
        String maxLength = "-1";
        String str = startStr;

        //get the data type, format it and set it to the FField
        
        index = str.indexOf("\"");
        str = str.substring(index+1);
        index = str.indexOf("\"");

        dataType_ex = str.substring(0, index);
        dataType = getMappedDataType(dataType_ex);
                            
        ff.setAttr("dataType", dataType);
        // Written first, so a field with no ARRAY_SIZE line keeps -1.
        ff.setAttr("maxLength", maxLength);
        
        try 
        {   
            while((str = br.readLine()) != null)
            {   
                //here get the maxLength
                str = str.trim();              
                if (str.startsWith(","))
                {
                    return ",";    
                }
                else
                if (str.startsWith("FIELDS_END"))
                {
                    return "FIELDS_END";    
                }
                else
                if (str.startsWith("ARRAY_SIZE="))
                {
                    //then we get the maxlength
                    index = str.indexOf("=");
                    // The kept text still begins with "=", which the substring(1) calls below
                    // strip. For example "ARRAY_SIZE=30" becomes "=30" and then "30", and
                    // "ARRAY_SIZE=30 x" is cut at the space to "30".
                    str = str.substring(index);
                    maxLength = str.trim();
                    
                    index = maxLength.indexOf(" ");
                    if (index == -1)
                    {
                        ff.setAttr("maxLength", maxLength.substring(1));
                        continue;
                    }
                    ff.setAttr("maxLength", maxLength.substring(1,index));
                    continue;
                    
                }

            }
        } catch(IOException e) { }    
        
        return "";
    }    
    
    /**
     * The Cdo name is the second word of the OBJECT line, e.g. "OBJECT case 5" gives "case". Lines
     * inside the object other than FIELDS, RELATIONS and OBJECT_END are ignored.
     */
    private void addObject(BufferedReader br, String startStr)   
    {
        
        int index = startStr.indexOf(" ");
        String str = startStr.substring(index); 
        str = str.trim();
        index = str.indexOf(" ");
        String name = str.substring(0, index);
        FCdo cdo= fc.addCdo(name);
        try 
        {   
            while((str = br.readLine()) != null)
            {   
                str = str.trim();              
                if (str.startsWith("OBJECT_END"))
                {
                    return;
                }
                else
                if (str.startsWith("FIELDS"))
                {
                    // The helper consumes its block's end marker, so the FIELDS_END or
                    // RELATIONS_END line does not come back to this loop.
                    addFields(br, cdo);
                }
                else
                if (str.startsWith("RELATIONS"))
                {
                    addRelations(br, cdo);
                }
                
            }
        } catch(IOException e) { }            
    }
    public void genCdoSchema()
    {
        
        try {

            // The reader is closed only on the normal path, after both outputs are printed.
            FileReader fr = new FileReader(m_path);
            BufferedReader br = new BufferedReader(fr);
            String str = null;
            
            while((str = br.readLine()) != null)
            {
                str = str.trim();       

                if (str.startsWith("OBJECT "))
                {
                    //then we get the object name and create it
                    addObject(br,str);
                }    
     
            }
            
        // Both serializations run only after the whole file has been read, so they cover every
        // parsed object.
        StringBuffer sb = fc.serialize2XmlSchema();

        System.out.println(sb);

            
        sb = fc.Serialize2Client();
        System.out.println(sb);
                
            
            br.close();
        } 
        catch (IOException e) 
        {
            System.err.println("Unable to read schema file " + m_path + ": " + e.getMessage());
        }    
    }

    
}
