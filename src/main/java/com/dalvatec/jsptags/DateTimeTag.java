/*
 * Renders a date, time or datetime entry control as HTML and inline script, or as plain formatted
 * text when the tag is readonly. doStartTag first requires a name. It then takes the value from
 * the explicit value attribute, else from the bound business object field, else from the session's
 * current date. Each source is time-zone converted from "local" to "user" and loaded into a
 * DateTimeCtrlUtil, from which the getDateValue and getTimeValue helpers format text through a
 * DateTimeFormat. Page-context attributes are shared by every instance of this tag on one page:
 * they cache the format and mark one-time setup, so the first tag emits setup that later tags
 * skip. Tag attributes live in fields that release resets for the next use.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IDateTimeTag;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.Session;
import com.dalvatec.common.DateTimeCtrlUtil;
import com.dalvatec.common.DateTimeFormat;

import java.util.Calendar;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;

/**
 * Tag that writes out a textbox used for entering datetime values (date plus
 * time).
 *
 */
public class DateTimeTag extends DataBoundCtlTag
    implements IDateTimeTag
{

    //////////////////////////////////////////////////////////////
    //
    // Constant string data.
    //

    /** Used to indicate a blank field. */
    public final static String STR_ATTR_VAL_BLANK = "blank";

    /**
     * Name of page attribute marking that the date initialization script
     * has been written.
     */
    public final static String ATTR_DATETIME_INIT_DATE =
        "DateTimeInitDate";

    /**
     * Name of page attribute marking that the time control has been
     * initialized.
     */
    public final static String ATTR_DATETIME_INIT_TIME =
        "DateTimeInitTime";

    /**
     * Name of scope attribute that contains datetime formatting information.
     */
    public final static String ATTR_SESSION_CAL_DTFORMAT =
        "CLFY_DATETIME_FORMAT";

    //
    // End of constant string data.
    //////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////
    //
    // Member data
    //

    // (For access methods refer to the accompanying IDateTimeTag
    //  interface file.)

    /**
     * Name of the control.
     */
    protected String name = null;

    /**
     * Type of control: "date", "time", or "datetime".
     */
    protected String type = "date";

    /**
     * Date and time value as a java calendar object or a string.
     */
    protected Object value = null;

    /**
     * Initial value keyword of the control: "unknown", "infinite",
     * "current" or "blank".
     */
    protected String initial = null;

    /**
     * Set by doStartTag only on the bound-field path, true when the bound field exists and is
     * empty; while true, the date and time text written by this tag stays an empty string.
     */
    protected boolean bIsNull = false;


    //
    // End of member data
    //
    ////////////////////////////////////////////////////////////////////////



    ////////////////////////////////////////////////////////////////////////
    //
    //
    // Accessor Methods
    //

    //
    // Inherits various accessor methods
    // from DataBoundCtlTag.
    //

    public String getName()
    {
        return name;
    }

    public void setName( String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType( String type)
    {
        this.type = type;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue( Object value)
    {
        this.value = value;
    }

    // This tag is not realy associated with a class, so just noop this
    // method.
    @Override
    public void setClass( String inClass)
    {
    }

    public String getInitial()
    {
        return initial;
    }

    public void setInitial( String initial)
    {
        this.initial = initial;
    }

    /**
     * Indicates that the calendar control should reflect an "Unknown" date.
     */
    public boolean isUnknown()
    {
        // Case-insensitive match; a null initial always yields false, and the same pattern holds
        // for isInfinite, isCurrent and isBlank.
        if ((initial != null) &&
            (initial.equalsIgnoreCase( "unknown")))
            {
                return true;
            }
        else
            {
                return false;
            }
    }  // isUnknown()



    /**
     * Indicates that calendar control should reflect an "Infinite" date.
     */
    public boolean isInfinite()
    {
        if ((initial != null) &&
            (initial.equalsIgnoreCase( "infinite")))
            {
                return true;
            }
        else
            {
                return false;
            }
    }  // isInfinite();

    /**
     *  This function indicates that the current date should be displayed
     * by the control.
     */
    public boolean isCurrent()
    {
        if ((initial != null) &&
            (initial.equalsIgnoreCase( "current")))
            {
                return true;
            }
        else
            {
                return false;
            }
    }



    /**
     *  This function indicates that a blank/empty value should be displayed
     *  by the control.
     */
    public boolean isBlank()
    {
        if ((initial != null) &&
            (initial.equalsIgnoreCase( STR_ATTR_VAL_BLANK)))
            {
                return true;
            }
        else
            {
                return false;
            }
    }


    public void setDateFields ( String[] fields,
                                String year,
                                String month,
                                String day)
    {
        // The caller must pass an array of at least three slots: year goes to index 0, month to 1
        // and day to 2. A shorter array throws ArrayIndexOutOfBoundsException and a null array
        // throws NullPointerException.
        fields[0] = year;
        fields[1] = month;
        fields[2] = day;
    }

    public void setIsNull( boolean bVal)
    {
        // Only doStartTag's bound-field branch calls this, and release clears it, so other value
        // sources see false unless it was set externally.
        this.bIsNull = bVal;
    }

    public boolean getIsNull()
    {
        return this.bIsNull;
    }

    //
    //
    // End of Accessor Methods.
    //
    ////////////////////////////////////////////////////////////////////////



    ////////////////////////////////////////////////////////////////////////
    //
    //  JSP Tag Methods
    //

    /**
     * Retrieve date/time formatting details from the current CBO session.
     *
     * First try to take the format from the page context.  If it is not
     * loaded into the page yet, build it from the session and store it.
     *
     */
    public DateTimeFormat getDateTimeFormat( Session cboSession)
    {
        // pageContext.getAttribute without a scope reads page scope, so all datetime tags on one
        // page share a single DateTimeFormat. Only the first tag builds it from cboSession and
        // stores it.
        DateTimeFormat dtFormat = (DateTimeFormat)
            pageContext.getAttribute( ATTR_SESSION_CAL_DTFORMAT);
        if (dtFormat == null)
            {
                dtFormat = new DateTimeFormat();
                dtFormat.setDateTimeFormatFromSession( cboSession);
                pageContext.setAttribute ( ATTR_SESSION_CAL_DTFORMAT,
                                           dtFormat);
            }
        return dtFormat;
    }  // getDateTimeFormat()



    /**
     * Return the date portion as a string.
     */
    protected String getDateValue( DateTimeFormat dtFormat,
                                   DateTimeCtrlUtil dtUtil)
    {
        // Returns null when either argument is null. The readonly path in doStartTag checks for
        // null before appending the result.
        if ((dtFormat != null) && (dtUtil != null))
            {
                // The unknown and infinite keywords take precedence over the stored calendar
                // fields and are rendered by dtUtil using the format's own text for those states.
                if (isUnknown())
                    {
                        String temp;
                        temp = dtUtil.getUnknownDateValue( dtFormat);
                        return temp;
                    }
                else if (isInfinite())
                    {
                        String temp;
                        temp = dtUtil.getInfiniteDateValue( dtFormat);
                        return temp;
                    }
                else
                    {
                        // The month text from dtUtil is parsed and reduced by one before
                        // formatting, e.g. "03" parses to 3 and "2" is passed to dtFormat.getDate.
                        // Non-numeric month text throws NumberFormatException here.
                        String month =
                            Integer.toString( Integer.parseInt
                                              ( dtUtil.getMonth()) - 1);

                        String retVal = dtFormat.getDate( month,
                                                          dtUtil.getDay(),
                                                          dtUtil.getYear());
                        return retVal;
                    }
            }

        return null;
    }   // getDateValue()


    /**
     * Return the time portion as a string.
     */
    protected String getTimeValue ( DateTimeFormat dtFormat,
                                    DateTimeCtrlUtil dtUtil)
    {
        // Mirrors getDateValue: it returns null on a null argument and gives the unknown and
        // infinite keywords precedence.
        if ((dtFormat != null) && (dtUtil != null))
            {
                if (isUnknown())
                    {
                        String temp;
                        temp = dtUtil.getUnknownTimeValue( dtFormat);
                        return temp;
                    }
                else if (isInfinite())
                    {
                        return dtUtil.getInfiniteTimeValue( dtFormat);
                    }
                else
                    {
                        // Unlike the date path, hours, minutes and seconds are passed from dtUtil
                        // without adjustment.
                        String retVal = dtFormat.getTime
                            ( dtUtil.getHours(), dtUtil.getMinutes(),
                              dtUtil.getSeconds());
                        return retVal;
                    }
            }
        return null;
    }


    /**
     * Print script setting up various javascript objects and variables
     * containing date formatting information.
     */
    public String initDateFormatJS( DateTimeFormat dtf)
    {
        // Builds a script block that assigns properties on a client-side dateFormat object, which
        // the page must already define for the script to run.
        String[] fieldList = dtf.getDateFieldList();
        StringBuffer strScript = new StringBuffer();
        strScript.append( "\n<script>\n");
        strScript.append( "dateFormat.separator = \"");
        strScript.append( dtf.getDateSeparator());
        strScript.append( "\";\n");

        // One assignment per entry, in list order; a three-entry list emits fieldList[0] through
        // fieldList[2].
        for (int i = 0; i < fieldList.length; i++)
            {
                strScript.append( "dateFormat.fieldList[");
                strScript.append( i);
                strScript.append( "] = \"");
                strScript.append( fieldList[i]);
                strScript.append( "\";\n");
            }

        // Boolean flags are appended through StringBuffer.append(boolean), so they appear as the
        // script literals true and false.
        strScript.append( "dateFormat.is2DigitMonth = ");
        strScript.append( dtf.is2DigitMonth());
        strScript.append( ";\n");
        strScript.append( "dateFormat.is2DigitYear = ");
        strScript.append( dtf.is2DigitYear());
        strScript.append( ";\n");
        strScript.append( "dateFormat.format = \"");
        strScript.append( dtf.getDateFormat());
        strScript.append( "\";\n");
        strScript.append( "dateFormat.is3CharMonth = ");
        strScript.append( dtf.is3CharMonth());
        strScript.append( ";\n");


        String[] monthNames = dtf.getMonthNames();
        String[] dayNames = dtf.getDayNames();

        String strScriptForLoop = "";

        // The emitted script loop wraps assignments that each use a literal index, so the contents
        // of MONTH_NAMES do not depend on the loop variable k. The loop count equals the number of
        // names.
        strScriptForLoop += "for (k=0; k<" + monthNames.length + "; k++)\n { \n";

        for ( int i=0; i<monthNames.length; i++)
            {
                strScriptForLoop += "  MONTH_NAMES[" + i + "] = \""
                    + monthNames[i] + "\";\n";
            }

        strScriptForLoop += "}\n";

        strScript.append( strScriptForLoop);

        strScriptForLoop = "";

        // Same layout as the month loop, filling DAY_NAMES from dtf.getDayNames() by literal
        // index.
        strScriptForLoop += "for (j=0; j<" + dayNames.length + "; j++)\n { \n";

        for ( int i=0; i<dayNames.length; i++)
            {
                strScriptForLoop += "  DAY_NAMES[" + i + "] = \""
                    + dayNames[i] + "\";\n";
            }

        strScriptForLoop += "}\n";

        strScript.append( strScriptForLoop);

        strScript.append ( "</script>");
        return strScript.toString();
    }  // initDateFormatJS()


    /**
     * Print script setting up various javascript objects and variables
     * containing time formatting information.
     */
    public String initTimeFormatJS( DateTimeFormat dtFormat)
    {
        // Builds a script block of assignments on a client-side timeFormat object; booleans are
        // concatenated as true or false.
        String strScript = "";
        strScript += "\n<script>\n";
        strScript += "timeFormat.separator = \""
            + dtFormat.getTimeSeparator() + "\";\n";
        strScript += "timeFormat.is2DigitHour = "
            + dtFormat.is2DigitHour() + ";\n";
        strScript += "timeFormat.is12HourFormat = "
            + dtFormat.is12HourFormat() + ";\n";
        strScript += "timeFormat.showSeconds = "
            + dtFormat.getShowSeconds() + ";\n";
        strScript += "timeFormat.am = \""
            + dtFormat.getAMString() + "\";\n";
        strScript += "timeFormat.pm = \""
            + dtFormat.getPMString() + "\";\n";
        strScript += "timeFormat.ampmSeparator = \""
            + dtFormat.getAmPmSeparator() + "\";\n";
        // The 24-hour suffix is always written as an empty string, whatever the format holds.
        strScript += "timeFormat.s24HourSuffix = \"\";\n";
        strScript += "timeFormat.format = \""
            + dtFormat.getTimeFormat() + "\";\n";
        strScript += "</script>";
        return strScript;
    }


    /**
     * Replace a substring that's found in str with the string specified
     * in replace and return the new string.
     */
    public String replaceSubstr( String str, String pattern, String replace)
    {
        // Walks left to right, copying the text between matches and the replacement in place of
        // each match; matches do not overlap. For str "a-b-c", pattern "-" and replace "+": e=1
        // appends "a+" and s=2, e=3 appends "b+" and s=4, indexOf returns -1, and the tail "c"
        // gives "a+b+c".
        int s = 0;
        int e = 0;
        StringBuffer result = new StringBuffer();

        while ((e = str.indexOf(pattern, s)) >= 0)
            {
                result.append(str.substring(s, e));
                result.append(replace);
                s = e+pattern.length();
            }
        // Appends the text after the last match, or the whole string when there was no match.
        result.append(str.substring(s));
        return result.toString();
    }


    /**
     * Initialize a date calendar control.
     */
    public String initCalendarElement ( DateTimeCtrlUtil dtUtil,
                                        DateTimeFormat dtFormat)
    {
        // The parameters are not read here; the output depends only on the page flag.
        String strScript = "";

        //////////////////////////////////////////////////////////////////
        //
        //  Only do this stuff once, and only in the
        // case of a date modality.
        //
        Integer ITemp = (Integer)
            pageContext.getAttribute ( ATTR_DATETIME_INIT_DATE);

        // ATTR_DATETIME_INIT_DATE acts as a once-per-page flag. The first non-readonly date tag
        // emits the onload hook and sets the flag to 1, and later tags on the page get an empty
        // string.
        if (ITemp == null)
            {
                //////////////////////////////////////////////////////////////
                //
                // Attaching to onload event is done via this tag.
                strScript += "<!-- include date time client-side script js file here -->\n";
                strScript += "<script>\n";

                // The existing body onload handler is saved in orig_body_onload before being
                // replaced with calOnload, so the earlier handler is still reachable from script.
                strScript +=
                    "var orig_body_onload = document.body.onload;\n";

                strScript +=
                    "document.body.onload=calOnload;\n";

                strScript += "</script>\n";

                pageContext.setAttribute( ATTR_DATETIME_INIT_DATE, new Integer( 1));
            }

        return strScript;
    }  // initCalendarElement()




    /**
     * Initialize a time calendar control.
     */
    public String initTimeElement( DateTimeCtrlUtil dtUtil,
                                   DateTimeFormat dtFormat)
    {
        // Shares the once-per-page pattern of initCalendarElement but only sets the flag; the
        // returned script is always empty.
        Integer initTime = (Integer)
            pageContext.getAttribute ( ATTR_DATETIME_INIT_TIME);

        String strScript = "";

        if (initTime == null)
            {
                pageContext.setAttribute( ATTR_DATETIME_INIT_TIME,
                                          new Integer( 1));
            }

        return strScript;
    }


    /**
     * Write a date calendar control.
     */
    public String writeCalendarElement ( DateTimeCtrlUtil dtUtil,
                                         DateTimeFormat dtFormat)
    {
        StringBuffer strScript = new StringBuffer();

        // Element names derive from the tag name: for name "due", the script variable is
        // "cal_due", the text field is "due" and the button is "due_date_button".
        String calendarname = "cal_" + name;
        String formname = "eval(document.forms[0].name)";
        String textfieldname = "" + name;
        String buttonname = name + "_date_button";

        String strOtherAttrs = otherAttributes();
        String strEventHandlers = prepareEventHandlers();
        // Null attribute or handler strings become empty so the concatenation below never contains
        // the text "null".
        if (strOtherAttrs == null)
            strOtherAttrs = "";
        if (strEventHandlers == null)
            strEventHandlers = "";

        // The combined attributes are placed inside single quotes in the emitted writeControl
        // call.
        String strCustAttrs = strOtherAttrs + strEventHandlers;
        String dateFormat = dtFormat.getDateFormat();
        strScript.append( "<script>\n");
        strScript.append( "  var ");
        strScript.append( calendarname);
        strScript.append( "= new ctlSpiffyCalendarBox(\"");

        String strDateVal = "";
        // When the bound field is empty, the constructor receives an empty date string instead of
        // formatted text.
        if (getIsNull() == false)
            {
                strDateVal = getDateValue( dtFormat, dtUtil);
            }

        // Constructor arguments in order: calendar name, an empty string, text field name, button
        // name, initial date text and the number 2.
        strScript.append( calendarname);
        strScript.append( "\", ''");
        strScript.append( ", \"");
        strScript.append( textfieldname);
        strScript.append( "\", \"");
        strScript.append( buttonname);
        strScript.append( "\", \"");
        strScript.append( strDateVal);
        strScript.append( "\", 2);");
        strScript.append( "\n  ");
        strScript.append( calendarname);
        strScript.append( ".dateFormat = \"");
        strScript.append( dateFormat);
        strScript.append( "\";\n");
        String strId="";

        strId = "" + name;
        // writeControl receives the element id, the inherited size and maxlength values, and the
        // custom attribute text.
        strScript.append( calendarname);
        strScript.append( ".writeControl('");
        strScript.append( strId);
        strScript.append( "' ,");
        strScript.append( size);
        strScript.append( ",");
        strScript.append( maxlength);
        strScript.append( ", '");
        strScript.append( strCustAttrs);
        strScript.append( "');\n");

        // if the date was not set above, use the default value
        if (isCurrent() == true)
            {
                // These calls are emitted after writeControl, so in the browser they run once the
                // control exists. The unknown and infinite keywords need no call here because
                // getDateValue already put their text into the constructor.
                strScript.append( "SetCurrentDate('");
                strScript.append( name);
                strScript.append( "');");
            }
        else if (isBlank() == true)
            {
                strScript.append( "BlankDateField ('");
                strScript.append( name);
                strScript.append( "')");
            }

        strScript.append( "</script>\n");
        return strScript.toString();
    }  // writeCalendarElement()


    /**
     * Write a time calendar control.
     */
    public String writeTimeElement( DateTimeCtrlUtil dtUtil,
                                    DateTimeFormat dtFormat)
    {
        String strScript = "";
        // For name "due", the script variable is "due_TimeCtl" and the written element id is
        // "time_due".
        String timeControlName = name + "_TimeCtl";
        String strOtherAttrs = otherAttributes();
        String strEventHandlers = prepareEventHandlers();

        if (strOtherAttrs == null)
            strOtherAttrs = "";
        if (strEventHandlers == null)
            strEventHandlers = "";

        String strCustAttrs = strOtherAttrs + strEventHandlers;

        strScript += "<script>";

        String strTimeVal = "";
        // As on the date path, an empty bound field leaves the initial time string empty.
        if (getIsNull() == false)
            {
                strTimeVal = getTimeValue( dtFormat, dtUtil);
            }

        strScript += "    var " + timeControlName + "= " +
            "new TimeCtl (\"" + name + "\", \"" +
            strTimeVal + "\");\n";

        // Each time control is registered with timeCtlMgr before its writeControl call is emitted.
        strScript += "    timeCtlMgr.addTimeCtl (" + timeControlName + ");\n";

        String strId="";

        strId = "time_" + name;

        strScript += timeControlName + ".writeControl('" +  strId +
            "' ," + size + " ," + maxlength +
            " , '" + strCustAttrs + "');\n";

        // Unlike the date control, every one of the four keywords gets a client call here, checked
        // in the order unknown, infinite, current, blank, and only when the value is not null.
        if (getIsNull() == false)
            {
                if (isUnknown())
                    {
                        strScript += "SetUnknownDateTime ('" + name + "');";
                    }
                else if (isInfinite())
                    {
                        strScript += "SetInfiniteDateTime ('" + name + "');";
                    }
                else if (isCurrent())
                    {
                        strScript += "SetCurrentTime ('" + name + "');";
                    }
                else if (isBlank())
                    {
                        strScript += "BlankTimeField ('" + name + "')";
                    }
            }

        strScript += "  </script>\n";
        return strScript;
    }



    /**
     * JSP Tag start tag method.
     */
    @Override
    public int doStartTag()
        throws JspException
    {
        // A missing, empty or whitespace-only name aborts rendering with JspTagException before
        // any output is written.
        if ((name == null) || (name.trim().length() == 0))
            throw new JspTagException ( "datetime tag must have a valid "
                                        + "name attribute.");

        //////////////////////////////////////////////////////////////////
        //
        // Build up script for the control's elements and write it out.
        //
        StringBuffer sbScript = new StringBuffer();

        DateTimeCtrlUtil dtUtil = new DateTimeCtrlUtil();
        // The session's "SessionObject" attribute supplies the Session used for formatting,
        // parsing and time-zone conversion.
        HttpSession session = pageContext.getSession();

        // dtFormat contains information about the desired format to be displayed.
        Session cboSession = (Session) session.getAttribute( "SessionObject");
        DateTimeFormat dtFormat = getDateTimeFormat( cboSession);

        // Value sources in precedence order: the explicit value attribute, then the bound boobj
        // field, then the session's current date.
        if (value != null)
            {
                // A Calendar is converted from the "local" to the "user" zone before dtUtil is
                // loaded. A value that is neither Calendar nor String leaves dtUtil as
                // constructed.
                if (value instanceof Calendar)
                    {
                        Calendar calendar = (Calendar) value;
                        calendar = (Calendar) cboSession.convertTimeZone
                            ( "local", calendar ,"user");
                        dtUtil.init( calendar);
                    }
                else if (value instanceof String)
                    {
                        // A String value is parsed through cboSession.fromString and then
                        // converted the same way as a Calendar.
                        Calendar calendar = (Calendar) cboSession.fromString
                            ( value.toString(), 6);
                        calendar = (Calendar) cboSession.convertTimeZone
                            ( "local", calendar ,"user");
                        dtUtil.init( calendar);
                    }
            }
        else if ((boobj != null) && (fieldname != null))
            {
                // fieldname. from DataBoundCtlTag
                if ((boobj.getFields().getItem(fieldname) != null) &&
                    (boobj.getFields().getItem(fieldname).isEmpty()))
                    {
                        // Only a field that exists and is empty is treated as null. If getItem
                        // returns null, the else branch runs and reads the value with getValue.
                        setIsNull( true);
                    }
                else
                    {
                        setIsNull( false);
                        Base boGen = boobj;
                        Calendar cal = (Calendar) boGen.getValue( fieldname);
                        cal = (Calendar) cboSession.convertTimeZone
                            ( "local", cal, "user");
                        dtUtil.init( cal);
                        Integer.toString( Integer.parseInt
                                          ( dtUtil.getMonth()) - 1);
                    }
            }
        else
            {
                // The unknown and infinite keywords are pushed into dtUtil only on this fallback
                // path, and only when a current date was returned.
                Calendar cal = cboSession.getCurrentDate();
                if (cal != null)
                    {
                        cboSession.convertTimeZone
                            ( "local", cal, "user");
                        dtUtil.init( cal);
                        Integer.toString( Integer.parseInt
                                          ( dtUtil.getMonth()) - 1);
                        if ((initial != null) && (initial.trim().length() > 0))
                            {
                                if (isUnknown())
                                    {
                                        dtUtil.setIsUnknown();
                                    }
                                else if (isInfinite())
                                    {
                                        dtUtil.setIsInfinite();
                                    }
                            }
                    }
            }

        // Modify the control status
        if (dtUtil.getIsInfinite())
            initial = "infinite";
        else if (dtUtil.getIsUnknown())
            initial = "unknown";

        // type picks the pieces: "date" writes the date only, "time" the time only and "datetime"
        // both, compared case-insensitively. Any other type writes just the closing initCalScript.
        if (type.equalsIgnoreCase( "date")
            || type.equalsIgnoreCase( "datetime"))
            {
                // Readonly is detected by the case-insensitive value "readonly"; it writes
                // formatted text with no script or input elements.
                if (readonly != null && readonly.equalsIgnoreCase( "readonly"))
                    {
                        String tempDate = "";
                        if (getIsNull() == false)
                            {
                                tempDate = getDateValue( dtFormat, dtUtil);
                            }

                        if (tempDate != null)
                            {
                                sbScript.append( tempDate);
                            }
                    }       // if( readonly != null && readonly.equalsIgnoreCase( "readonly"))
                else
                    {
                        // The init script is appended before the control, so on the first tag the
                        // onload hook precedes the calendar script.
                        sbScript.append( initCalendarElement( dtUtil, dtFormat));
                        sbScript.append( writeCalendarElement( dtUtil, dtFormat));
                    }       // else...not readonly
            }   // if date or datetime

        if (type.equalsIgnoreCase( "time")
            || type.equalsIgnoreCase( "datetime"))
            {
                if (readonly != null && readonly.equalsIgnoreCase( "readonly"))
                    {
                        // In readonly datetime mode, a non-breaking space separates the date text
                        // from the time text.
                        if (type.equalsIgnoreCase( "datetime"))
                            sbScript.append( "&nbsp;");

                        String tempTime = "";
                        if (getIsNull() == false)
                            {
                                tempTime = getTimeValue( dtFormat, dtUtil);
                            }

                        if (tempTime != null)
                            {
                                sbScript.append( tempTime);
                            }
                    }       // if( readonly != null && readonly.equalsIgnoreCase( "readonly"))
                else
                    {
                        // The time init step only marks the page flag; writeTimeElement produces
                        // all the time-control script.
                        sbScript.append( initTimeElement( dtUtil, dtFormat));
                        sbScript.append( writeTimeElement( dtUtil, dtFormat));
                    }       // else...not read only.
            }   // if time or datetime

        try
            {
                // initCalScript is appended after every tag, readonly or not. Any exception while
                // writing is rethrown as JspTagException carrying the exception's toString text.
                sbScript.append( initCalScript());
                pageContext.getOut().write( sbScript.toString());
            }
        catch (Exception e)
            {
                throw new JspTagException( e.toString());
            }   // try...catch()

        // SKIP_BODY means the tag body is never evaluated.
        return SKIP_BODY;
    }


    /**
     * Initialization script for date calendar.
     */
    public String initCalScript()
    {
        // The emitted script calls initCalendarDiv only when the client variable scNN6 is truthy;
        // both names must exist on the page.
        String strScript = "<script>\n if (scNN6) initCalendarDiv(); \n </script>";
        return strScript;
    }


    /**
     * Output an HTML drop down list tag's options.
     */
    protected String getOptionHTML( String str)
    {
        String strHTML = "";
        // The same text serves as both the option value and the visible label.
        strHTML += "<option value=\"" + str + "\">" + str + "</option>";
        return strHTML;
    }


    /**
     * Output an HTML drop down list of hours.
     */
    public String getHoursHTML( DateTimeFormat dtFormat)
    {
        String strHTML = "";

        // Starts from the 24-hour array and switches to the 12-hour array when the format is
        // 12-hour.
        String[] arrHour = DateTimeCtrlUtil.hour24Arr;
        if (dtFormat.is12HourFormat())
            {
                arrHour = DateTimeCtrlUtil.hour12Arr;
            }

        for ( int i=0; i<arrHour.length; i++)
            {
                if (dtFormat.is2DigitHour())
                    {
                        strHTML += getOptionHTML( arrHour[i]);
                    }
                else
                    {
                        // Without two-digit hours, parsing drops a leading zero, e.g. "09" becomes
                        // 9 and then "9"; a non-numeric entry throws NumberFormatException.
                        String sHr = Integer.toString ( Integer.parseInt ( arrHour[i]));
                        strHTML += getOptionHTML( sHr);
                    }
            }
        return strHTML;
    }



    /**
     * Output an HTML drop down list of minutes.
     */
    public String getMinutesHtml()
    {
        String strHTML = "";

        // One option per minuteArr entry, in array order and with unchanged text.
        for ( int i=0; i<DateTimeCtrlUtil.minuteArr.length; i++)
            {
                strHTML += getOptionHTML( DateTimeCtrlUtil.minuteArr[i]);
            }
        return strHTML;
    }


    /**
     * Output an HTML drop down list of seconds.
     */
    public String getSecondsHTML()
    {
        String strHTML = "";

        // One option per secondArr entry, in array order and with unchanged text.
        for ( int i=0; i<DateTimeCtrlUtil.secondArr.length; i++)
            {
                strHTML += getOptionHTML( DateTimeCtrlUtil.secondArr[i]);
            }
        return strHTML;
    }


    /**
     * Write out this object's custom properties as a string.
     */
    protected String otherAttributes()
    {
        // Each non-null attribute is appended with a leading space in a fixed order. The 1000 is
        // only the buffer's initial capacity.
        StringBuffer attributes = new StringBuffer( 1000);

        if (maxlength != null)
            {
                attributes.append( " maxlength=\"");
                attributes.append( getmaxlength());
                attributes.append( "\"");
            }

        if (getstyle() != null)
            {
                attributes.append( " style=\"");
                attributes.append( getstyle());
                attributes.append( "\"");
            }

        if (getStyleClass() != null)
            {
                attributes.append( " class=\"");
                attributes.append( getStyleClass());
                attributes.append( "\"");
            }

        if (accesskey != null)
            {
                attributes.append( " accesskey=\"");
                attributes.append( accesskey);
                attributes.append( "\"");
            }

        if (tabindex != null)
            {
                attributes.append( " tabindex=\"");
                attributes.append( tabindex);
                attributes.append( "\"");
            }

        // disabled is written as a bare attribute whenever the field is non-null, whatever its
        // text.
        if (disabled != null)
            attributes.append(" disabled");

        if (title != null)
            {
                attributes.append ( " title=\"");
                attributes.append ( title);
                attributes.append ( "\"");
            }

        if (lang != null)
            {
                attributes.append ( " lang=\"");
                attributes.append ( lang);
                attributes.append ( "\"");
            }

        if (dir != null)
            {
                attributes.append ( " dir = \"");
                attributes.append ( dir);
                attributes.append ( "\"");
            }

        // otherattrs is appended verbatim as the last attribute text.
        if (otherattrs != null)
            {
                attributes.append ( " ");
                attributes.append ( otherattrs);
            }


        return attributes.toString();
    }



    /**
     * Tag object cleanup handler.
     */
    @Override
    public void release()
    {
        // Inherited state is reset first, then this tag's fields. type becomes null, so setType
        // must run before doStartTag is used again, because doStartTag calls
        // type.equalsIgnoreCase.
        super.release();

        //
        // Initialize newly added members.
        //
        name = null;
        type = null;
        value = null;
        initial = null;
        bIsNull = false;
    }

    //
    // End of JSP Tag methods
    //
    ////////////////////////////////////////////////////////////////////////

}
