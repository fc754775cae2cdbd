/*
 * Base for request-handling objects built on the SDK go class. processRequest links the parent,
 * runs the init hook, then exec, and logs any failure before rethrowing it. The Cdo helper methods
 * cast the SDK manager to CdoManager and register named objects or collections either by reference
 * or by value. The constructor registers a trace component and fetches the shared perf object.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKCdo;
import com.mellano.fesdk.webframework.SDKCdoCol;
import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.SDKGoImpl;
import com.mellano.fesdk.webframework.SDKPerfImpl;
import com.mellano.fesdk.webframework.SDKPerfManager;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

public abstract class GoImpl extends SDKGoImpl {
  protected TraceComponent m_TraceComp;
  protected SDKPerfImpl m_Perf = null;
  protected BaseGoData m_GoData = null;
  protected BaseGoState m_GoState = null;
  protected CdoManager m_CDOManager = null;
  protected Session m_ClfySession = null;

  /**
   * getClass() returns the concrete subclass, so each subclass gets its own trace component rather
   * than one for GoImpl.
   */
  public GoImpl() {
    m_TraceComp = Trace.register(getClass());
    m_Perf = SDKPerfManager.getSDKPOImpl();
  }
   public BaseGoData getGoData(){
        return m_GoData;
    }
   public CdoManager   getCdoManager(){
        return m_CDOManager;
    }
    public BaseGoState getGoState(){
        return m_GoState;
    }
  public void setSession(Session newSession){
    m_ClfySession = newSession;
  }

  /**
   * The new manager's parent is the parent manager cast to CdoManager, so a parent manager of
   * another type throws ClassCastException here.
   */
  protected void ol_createCdoMgr() {
    super.m_SDKCDOManager = new CdoManager((CdoManager)super.
                                           getParentCdoManager());
  }

  /**
   * Each add helper passes the source object's name, the target name and a mode string of "REF" or
   * "VALUE". The manager argument must be a CdoManager.
   */
  protected void ol_addCdoByRef(SDKCdoManagerImpl cdoMgr, SDKCdo cdo,
                                String cdoName) {
    ( (CdoManager)cdoMgr). addCdo(cdo.
                                  getName(), cdoName, "REF");
  }

  protected void ol_addCdoByValue(SDKCdoManagerImpl cdoMgr, SDKCdo cdo,
                                  String cdoName) {
    ( (CdoManager)cdoMgr).addCdo(cdo.
                                 getName(), cdoName, "VALUE");
  }

  protected void ol_addCdoColByRef(SDKCdoManagerImpl cdoMgr,
                                   SDKCdoCol cdoCol, String cdoColName) {
    ( (CdoManager)cdoMgr).addCdoCol(cdoCol.getName(), cdoColName,
                                    "REF");
  }

  protected void ol_addCdoColByValue(SDKCdoManagerImpl cdoMgr,
                                     SDKCdoCol cdoCol, String cdoColName) {
    ( (CdoManager)cdoMgr).addCdoCol(cdoCol.
                                    getName(), cdoColName,
                                    "VALUE");
  }

  protected SDKCdo ol_createCdo(SDKCdoManagerImpl cdoMgr, String cdoName) {
    return ( (CdoManager)cdoMgr).createCdo(cdoName);
  }

  protected SDKCdoCol ol_createCdoCol(
      SDKCdoManagerImpl cdoMgr, String cdoColName) {
    return ( (CdoManager)cdoMgr).createCdoCol(cdoColName);
  }

  /**
   * The parent is set before init so hooks can reach it. init runs outside the try, so its
   * exceptions skip the logging below.
   */
  public void processRequest(GoImpl pGo, GoFactory goFactory) throws Exception {
    super.m_Parent = pGo;
    init();
    try {
      exec(goFactory);
      return;
    }
    catch (Exception e) {
      // A GoDeriveError is logged as info with no stack trace, while any other exception also
      // prints its trace. Both are rethrown unchanged.
      if (e instanceof GoDeriveError)
        Trace.info(m_TraceComp, "<INFO>" + e.getMessage());
      else {
        Trace.info(m_TraceComp, ("ERROR IN  processRequest " + e.getMessage()));
        e.printStackTrace();
      }
      throw e;
    }
  }

  /**
   * Empty hook for subclasses, called before exec.
   */
  protected void init() {}

  protected void exec(GoFactory goFactory) throws Exception {}

}
