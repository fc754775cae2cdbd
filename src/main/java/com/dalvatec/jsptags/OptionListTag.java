package com.dalvatec.jsptags;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

/**
 * The OptionListTag class gets a choicelist associated with the field and
 * displays the choices as an HTML select.
 *
 */
public class OptionListTag extends DataBoundCtlTag
{
   /**
    * Title of the choice that is to be preselected.
    */
   protected String setselected = null;
   /**
    * User choice list object
    */
   protected ChoiceList choicelistobj = null;
   /**
    * Determines whether it is the id or the title for the choicelist values, by default it's the ID
    */
   protected String setvalue = null;
   /**
    * Name of User choice list
    */
   protected String choicelistname=null;
   /**
    * Type of choicelist
    */
   protected String type=null;

   protected String addInitialItem = null;

   protected boolean bUseId = true;

   protected boolean bUserChoicelist = false;

   protected TraceComponent m_TraceComp = Trace.register(this.getClass());

   /**
    * Returns the choicelist object to display, if specified.
    *
    *@return a ChoiceList object.
    */
   public ChoiceList getchoicelistobj()
   {
      return(choicelistobj);
   }

   /**
    * Specifys the choicelist object to display.
    *
    *@param choicelist is the choicelist object to set.
    */
   public void setchoicelistobj(ChoiceList choicelist)
   {
      choicelistobj = choicelist;
   }

   /**
    * Get the name of the choice list if you didn't pass the actual choice list object
    *
    *@return    The String containing the name of the choicelist.
    */
   public String getchoicelistname()
   {
      return(choicelistname);
   }

   /**
    * Save the name of the choice list if you didn't pass the actual choice list object
    *
    *@param strChoiceListName is the name of the choicelist.
    */
   public void setchoicelistname(String strChoiceListName)
   {
      choicelistname = strChoiceListName;
   }

   /**
    * Get the list choice that is to be preselected in the OptionListTag.
    *
    *@return    The String containing the name of the list choice that is to be preselected.
    */
   public String getsetselection()
   {
      return(setselected);
   }

   /**
    * Save the String name of the list choice item that was set. Nb: this should exactly match the item being set.
    *
    *@param strSetSelected is the list choice that we are going to preselect.
    */
   public void setsetselection(String strSetSelected)
   {
      setselected = strSetSelected;
   }

   /**
    * Get the item to setvalue of <OPTION VALUE="SETVALUE">
    *
    *@return    The String containing "id" or "title".
    */
   public String getsetvalue()
   {
      return(setvalue);
   }

   /**
    * Pass a value which will set <OPTION VALUE="SETVALUE"> to id or title
    * @param strSetValue is the value to set the HTML select option to
    */
   public void setsetvalue(String strSetValue)
   {
      setvalue = strSetValue;
   }

   /**
    * Gets the type of choicelist to display
    *
    *@return   a String containing the type of Choice List for this tag.
    */
   public String getType()
   {
      return(type);
   }

   /**
    * Sets type of choicelist to display
    *
    *@param type is the String representing the type of the choicelist.
    */
   public void setType(String type)
   {
      this.type = type;
   }

   public String getAddInitialItem()
   {
      return(addInitialItem);
   }

   public void setAddInitialItem(String item)
   {
      addInitialItem = item;
   }

   /**
    * doStartTag() contains most of the work for our tag. It uses cbo to get choicelist
    * information and generates html.
    *
    *@see OptionListTag#generateHTMLString
    */
   public int doStartTag() throws JspException
   {
      ChoiceList choiceList = null;
      String strSelected = null;
      // These flags are recomputed on every call rather than cleared in release(), so a reused tag
      // instance starts from the type defaults: "user" gives titles, any other type gives ids.
      bUserChoicelist = false;
      bUseId = true;
      if(type == null)
      {
         throw new JspException("TAG ERROR - Must specify a type");
      }
      else if(type.equalsIgnoreCase("user"))
      {
        bUserChoicelist = true;
        bUseId = false;
      }
      HttpSession session = pageContext.getSession();
      Session cboSession = (Session) session.getAttribute("SessionObject");
      FormContext form = cboSession.createFormContext();
      try
      {
         if(choicelistobj != null)
         {
            choiceList = choicelistobj;
         }
         else
         {

            if(bUserChoicelist)
            {
               choiceList = cboSession.getUserChoiceListByName(choicelistname);
            }
            else
            {
               // Non-user lists default to ids; setvalue can still switch them to titles further
               // down.
               bUseId = true;

               /*
               if there is no explicit choicelist object and a field object is specified,
               attempt to bind to the field's choice list
               */
               if(boobj != null && fieldname != null)
               {
                  Fields fields = boobj.getFields();
                  Field field = fields.getItem(fieldname);

                  // An empty or non-choice field gives no list, so the type lookup below still
                  // runs.
                  if(field.isChoice() && !field.isEmpty())
                    choiceList = field.getChoiceList();
               }

               if(choiceList == null) {
                 if(type.equalsIgnoreCase("country"))
                 {
                    // An empty list name picks the field's default choice list.
                    choiceList = getChoiceListFromName("address", "country", "", form);
                 }
                 else if(type.equalsIgnoreCase("timezone"))
                 {
                    choiceList = getChoiceListFromName("address", "time_zone", "", form);
                 }
                 else if(type.equalsIgnoreCase("state_prov"))
                 {
                    if(choicelistname != null)
                    {
                       choiceList = getChoiceListFromName("address", "state_prov", choicelistname, form);
                    }
                    else
                    {
                       String strMsg = "TAG ERROR - must specify choicelistname when type = " + type;
                       Trace.info(m_TraceComp, strMsg);
                       throw new JspException(strMsg);
                    }
                 }
                 else if(type.equalsIgnoreCase("channel"))
                 {
                    if(choicelistname != null)
                    {
                       choiceList = getChoiceListFromName("communication", "channel", choicelistname, form);
                    }
                    else
                    {
                       String strMsg = "TAG ERROR - must specify choicelistname when type = " + type;
                       Trace.info(m_TraceComp, strMsg);
                       throw new JspException(strMsg);
                    }
                 }
                 else if(type.equalsIgnoreCase("application"))
                 {
                    if(choicelistname != null)
                    {
                       choiceList = getChoiceListFromName("case", "case_type", choicelistname, form);
                    }
                    else
                    {
                       String strMsg = "TAG ERROR - must specify choicelistname when type = " + type;
                       Trace.info(m_TraceComp, strMsg);
                       throw new JspException(strMsg);
                    }
                 }
                 else
                 {
                    String strMsg = "TAG ERROR - type not recognized - " + type;
                    Trace.info(m_TraceComp, strMsg);
                    throw new JspException(strMsg);
                 }
               }
            }
         }

         // Selection order: the bound field's value, then setselected, then addInitialItem, then
         // the list default below.
         if ((boobj != null  && fieldname != null) )
         {
           if(bUserChoicelist) {
             // User lists take the field's raw value rather than a choice title, so a value that
             // is not in the list can still be shown as the extra option in generateHTMLString.
             strSelected = boobj.getValue(fieldname).toString();
           } else {

             Field field = boobj.getFields().getItem(fieldname);
             if(!field.isEmpty())
             {
                Choice selectedChoice = field.getChoice();
                strSelected = selectedChoice.getTitle();
                // The choice is released as soon as its title is read.
                selectedChoice.release();
             }
           }
         }
         else if(setselected != null)
         {
            strSelected = setselected;
         }
         else if(addInitialItem != null)
         {
            strSelected = addInitialItem;
         }

         //this means that the value is set to null and we need to get the default from the choicelist
         if(strSelected == null || strSelected.length() == 0)
         {
            Choice defaultChoice = choiceList.getDefault();
            strSelected = defaultChoice.getTitle();
            defaultChoice.release();
         }

      }
      catch(CboError err)
      {
         String strMsg = err.getDescription();
         Trace.info(m_TraceComp, "TAG ERROR - " + strMsg);
         throw new CboError("OptionListTag::doStartTag", -1, "TAG ERROR - " + strMsg, err);
      }

      // An explicit setvalue wins over the type default: "id" in any case gives ids, any other
      // non-null value gives titles.
      if(setvalue != null)
      {
            if(setvalue.equalsIgnoreCase("id"))
            {
                bUseId = true;
            }
            else
            {
                bUseId = false;
            }
      }

      // The HTML is built before the list is released because generateHTMLString reads every
      // choice.
      StringBuffer results = generateHTMLString(choiceList, strSelected);

      // The list is released here even when it came from setchoicelistobj, so a caller-supplied
      // list cannot be used again after the tag runs.
      if(choiceList != null)
      {
         choiceList.release();
      }

      if(form != null)
      {
         form.release();
      }

      JspWriter writer = pageContext.getOut();
      try
      {
         // Only option elements are written; no select element is emitted here.
         writer.println(results.toString());
      }
      catch (Exception e)
      {
         throw new JspException(e.toString());
      }

      // The tag body is never evaluated.
      return (SKIP_BODY);
   }

   protected ChoiceList getChoiceListFromName(String tableName, String fieldName, String choiceListName, FormContext form)
   {
       Generic boGen = (Generic) form.createBO("com.dalvatec.cbo.Generic");
       boGen.setDBObjectName(tableName);

       Fields fields = boGen.getFields();
       Field field = fields.getItem(fieldName);

       ChoiceList choiceList = null;
       if(choiceListName == "")
       {
          String defaultListName = field.getDefaultChoiceListName();
          choiceList = field.getChoiceListByName(defaultListName);
       }
       else
       {
          choiceList = field.getChoiceListByName(choiceListName);
       }

       return choiceList;
   }

   protected StringBuffer generateHTMLString(ChoiceList cl, String strSelectedItem)
   {
      StringBuffer results = new StringBuffer();
      boolean bElemSelected = false;

      // The blank first option has an empty value and the resolved selection as its label, e.g.
      // addInitialItem="Select..." with no field or setselected shows "Select..." with value "".
      if(addInitialItem != null)
      {
         results.append("<option value=\"");
         results.append("");
         results.append("\"");
         results.append(" selected");
         results.append(">");
         results.append(escapeHtml(strSelectedItem));
         results.append("</option>");
      }

      int nItems = cl.getCount();

      // Choice indices run from 1 to getCount inclusive.
      for(int i=1; i<=nItems; ++i)
      {
         Choice choice = cl.getItem(i);
         String strTitle = choice.getTitle();

         results.append("<option value=\"");
         if(bUseId)
         {
            results.append(escapeHtml(String.valueOf(choice.getId())));
         }
         else
         {
            results.append(escapeHtml(strTitle));
         }
         results.append("\"");

         // Selection matches on the title, ignoring case, even when option values are ids; a null
         // selection matches no choice.
         if(strTitle.equalsIgnoreCase(strSelectedItem))
         {
            results.append(" selected");
            bElemSelected = true;
         }

         results.append(">");
         results.append(escapeHtml(strTitle));
         results.append("</option>");

         // Each choice is released once its title and id have been read.
         choice.release();
      }

      // Only for user lists without an initial item: a selected value that matches no title is
      // appended as its own selected option, so the current value stays in the select.
      if(bElemSelected == false && bUserChoicelist && addInitialItem == null)
      {
         //the selected value isn't in the choicelist so add it
         results.append("<option value=\"");
         results.append(escapeHtml(strSelectedItem));
         results.append("\" selected");
         results.append(">");
         results.append(escapeHtml(strSelectedItem));
         results.append("</option>");
      }

      return(results);
   }

   /**
    * Escapes the five HTML-special characters and returns null for null, e.g. a<b & 'c' becomes
    * a&lt;b &amp; &#39;c&#39;.
    */
   public static String escapeHtml(String s)
   {
      if(s == null)
         return null;
      StringBuffer sb = new StringBuffer(s.length());
      for(int i = 0; i < s.length(); i++)
      {
         char c = s.charAt(i);
         switch(c)
         {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
         }
      }
      return sb.toString();
   }

   public int doEndTag()
   {
      return(EVAL_PAGE);
   }

   /**
    * Clears the string attributes; the flags are reset in doStartTag instead.
    */
   public void release()
   {
      super.release();
      setselected = null;
      choicelistname = null;
      setvalue = null;
      type = null;
      addInitialItem = null;
   }
}
