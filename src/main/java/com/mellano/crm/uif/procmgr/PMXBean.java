package com.mellano.crm.uif.procmgr;

import mellano.bpm.BpmOpFailedException;
import mellano.bpm.ejb.ExecOutput;
import mellano.bpm.ejb.RootCancelInput;
import mellano.bpm.ejb.RootCreateInput;
import mellano.bpm.ejb.RootProcInstManagementException;
import mellano.bpm.ejb.StepInstBackInput;
import mellano.bpm.ejb.StepInstFinishInput;
import mellano.bpm.ejb.StepInstRerunInput;
import mellano.bpm.ejb.aif.ProcMgr;
import mellano.bpm.ui.DriverStatus;
import mellano.bpm.ui.ProcInstDriver;
import mellano.epi.session.EpiSessionId;
import mellano.epi.session.EpiSessionNotActiveException;
import mellano.epi.session.InvalidSessionIdException;

import com.mellano.crm.uif.XbeanSvcInvoker;
import com.mellano.uif.common.datatype.ActionDescriptorVo;
import com.mellano.uif.common.datatype.RequestMapItemVo;
import com.mellano.uif.common.datatype.UiDescriptorVo;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.datatype.ProcessStateVo;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.cbo.XBeanImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PMXBean extends XBeanImpl {
	/* Commands used to tell the Process Manager what we want to do.
	 */
	public static final int PMXBEAN_COMMAND_PROC_INST_START = 0;
	public static final int PMXBEAN_COMMAND_PROC_INST_PROCEEED = 1;
	public static final int PMXBEAN_COMMAND_PROC_INST_COLD_PROCEEED = 2;
	public static final int PMXBEAN_COMMAND_PROC_INST_CANCEL = 3;
	public static final int PMXBEAN_COMMAND_PROC_INST_RESTART = 4;
	public static final int PMXBEAN_COMMAND_PROC_INST_BACK = 5;	
	
	/* XVO to set input/output variables to start and proceed through a
	 * a Process Manager process
	 */
	private ProcessStateVo m_processStateVo = new ProcessStateVo();
	
	/* Used to tell the process manager which stage of the
	 * process to start, proceed or cancel using the 
	 * PMXBEAN_COMMAND_ constants
	 */
	private int m_nProcessManagerCommand = 0;
	
	/* Holds the value of CO context data when the Process Manager
	 * applet instructs UI layer to fill page with all context
	 * data/info
	 */
	private HashMap m_mapFillContext = new HashMap();
	
	/* Describes the page to show when the Process Manager
	 * instructs the UI layer to show a page
	 */
	private UiDescriptorVo m_uiDescriptorVo = new UiDescriptorVo();


	private HashMap m_mapShowContextData = new HashMap();	
	
	private static final String CLASS_NAME = "PMXBean";
	private static final String THIS_OPEARTION_TYPE = "XBean";
	private static final String THIS_OPERATION_NAME = "com.mellano.crm.uif.procmgr.PMXBean";
	private static final String THIS_BACKEND_ID = "crm";
	private static final String THIS_PRGMGR_COMMAND = "ProcessManagerCommand";
	
    //Member variables to provide in and out data for Process Manager
    private HashMap m_inDataMap = new HashMap();	
    
	//Holds the out data when the process completes or continues
    //in the background
    private HashMap m_exitContextDataMap = new HashMap();	    
    
    //As this bean is maintained by Local Bean Driver
    //hard coded process driver string is specified
    private ProcInstDriver m_procInstDriver = new ProcInstDriver("Local Bean Managed");

//  Remembers the original Misc.DisableAuthorization setting so it can be restored
    private boolean isRbaEnabledOrgnl = false;
    
    
	public void setProcessStateVo(ProcessStateVo processStateVo) {
		this.m_processStateVo = processStateVo;
	}
	
	public void setProcessManagerCommand(int nProcessManagerCommand) {
		this.m_nProcessManagerCommand = nProcessManagerCommand;	
	}

    /**
     * The map is stored by reference, and convertXdoToXvoInDataMap replaces entries in it. The
     * caller's map therefore sees its Xdo values swapped for converted ones.
     */
    public void setInData(HashMap dataMap) {
    	this.m_inDataMap = dataMap;	
    }

	public ProcessStateVo getProcessStateVo()
	{
		return this.m_processStateVo;		
	}
	
	public int getProcessManagerCommand()
	{
		return this.m_nProcessManagerCommand;	
	}
	

	/**
	 * These getters return the live fields. Each call to executeImpl may replace them with maps or
	 * a descriptor from the latest result, or with null.
	 */
	public HashMap getShowContextData()
	{
		return this.m_mapShowContextData;	
	}	
	
	/* 
	 * Returns UiDescriptorVo instance instance for panel
	 * populated using the show page attributes map. 	 
	 */
    public UiDescriptorVo getUiDescriptor() {
    	return this.m_uiDescriptorVo;
    }	
	
	
	public HashMap getFillContext()
	{
		return this.m_mapFillContext;	
	}
	
	public HashMap getExitContextData()
	{
		return this.m_exitContextDataMap;			
	}
    
    private void perfLog(){
    	return;
    }
	
	//This method orchestrates the execution of the process manager
	//Based on the incoming command - proceeds with creation or
	//finishing an activity running a process. 
	protected void executeImpl(BoContext bc) {
	    final Session session = bc.getSession();		

	    //Prepare payload for CO
	    RootCreateInput rootCreateInput = new RootCreateInput();

	    //Convert Xdo that is obtained from UI to Xvo
		convertXdoToXvoInDataMap(bc);
		// Conversion has already run, so every command below (start, proceed, rerun, back,
		// restart) receives the converted in data.
		rootCreateInput.setInParams(this.m_inDataMap);

	    String strStepInstId = m_processStateVo.getStepInstObjid();	                         
	    ExecOutput eo = null;  
	    String strProcName = m_processStateVo.getProcessName();
	    
	    checkAuthorization(session, strProcName);

	    /* Performance logging hook
	     */
	    perfLog();

	    // The finally block restores Misc.DisableAuthorization on every exit from here, including
	    // the CboError thrown for an unknown command or a fault status. checkAuthorization runs
	    // before this try; if its check fails, it throws before changing the flag, so there is
	    // nothing to restore.
	    try {
		    // Dispatch to select controller directly based
		    // on process stage by command received
	    	switch(this.m_nProcessManagerCommand) {
		        case PMXBEAN_COMMAND_PROC_INST_START:
					String strProcVersion = m_processStateVo.getVersion();	    			
					eo = this.startProcess(session, strProcName, strProcVersion, rootCreateInput);
		        	break;
		        case PMXBEAN_COMMAND_PROC_INST_PROCEEED:
					StepInstFinishInput stepInstFinishInput = new StepInstFinishInput();
					stepInstFinishInput.setInParams(m_inDataMap);
					eo = this.proceed(session, strStepInstId, stepInstFinishInput);	        	
		        	break;
		        case  PMXBEAN_COMMAND_PROC_INST_COLD_PROCEEED:
					StepInstRerunInput stepInstRerunInput = new StepInstRerunInput();
					stepInstRerunInput.setOutParams(m_inDataMap);
					eo = this.coldProceed(session, strStepInstId, stepInstRerunInput);			        	
		        	break;
				case PMXBEAN_COMMAND_PROC_INST_CANCEL:
					this.cancelProcess(session);	
		            break;
		        // Restart reuses the same rootCreateInput and version lookup as START, after
		        // cancelling the driver's current root process instance.
		        case PMXBEAN_COMMAND_PROC_INST_RESTART:
		        	//Cancel the current process
					this.cancelProcess(session);	 
		        	
		        	//Start next process
					strProcVersion = m_processStateVo.getVersion();	    			
					eo = this.startProcess(session, strProcName, strProcVersion, rootCreateInput);
		        	break;				
				case PMXBEAN_COMMAND_PROC_INST_BACK:
					// The check flag is fixed to the string "false".
					// [String] true -> [boolean] true (use check if possible)
					// [String] false -> [boolean] false (do NOT use check if possible)
					String strBackCheck = "false";
					boolean bBackCheck = true;

					// strBackCheck is fixed, so this branch always runs and the back call is made
					// with checkIfPossible false.
					if (strBackCheck.equalsIgnoreCase("false")) {
						bBackCheck = false;
					}
					
					//Specify step input with out data
					StepInstBackInput stepInstBackInput = new StepInstBackInput();
					stepInstBackInput.setCheckIfPossible(bBackCheck);
					stepInstBackInput.setOutParams(m_inDataMap);
					
					//Proceed with the invocation of the call back
					eo = procInstBack(session, strStepInstId, stepInstBackInput);	                    			
		            break;			            
		        default:
		            // Any command outside 0..5 is rejected, with the numeric value passed as the
		            // message argument.
		            throw new CboError(session,  CLASS_NAME, "PM_ADMIN_ERR_COMMAND", new String[]{"" + m_nProcessManagerCommand});
	    	} 

	    	// The outcome is read from the driver's status, not from eo. For cancel, eo stays
	    	// null.
	    	DriverStatus driverStatus = m_procInstDriver.getStatus();
	    	
	    	// Clear out previous details from the output. Don't want to reuse the same vo to 
	    	// reflect the next stage for the fault handling scenarios
	    	m_processStateVo.setStepInstObjid(null);
	    	m_processStateVo.setStatus(driverStatus.value);
	    	
	        if (driverStatus == DriverStatus.showpageCN) {
	        	m_processStateVo.setStepInstObjid(m_procInstDriver.getLastShowPageStepInstId());
				m_mapShowContextData = (HashMap) eo.getOutParams();

				Map mapShowPageAttributes = eo.getShowPageAttributes();
				//Populate uiDescriptor instance with values from show page map returned by PM Applet
				this.getUiDescriptorVo(mapShowPageAttributes);
				
				//Fill context is present in the out data map; provide it to the UI layer
				m_mapFillContext = (HashMap) eo.getOutParams().get("<%SHOWPAGE_FILL%>");
				
				//Remove the internal show page entries from the context data
				m_mapShowContextData.remove("<%SHOWPAGE_FILL%>");
				m_mapShowContextData.remove("<%SHOWPAGE_ATTRIBUTES%>");
	        } 
	        else if (driverStatus == DriverStatus.completeCN || driverStatus == DriverStatus.backgroundCN) {
				// With no page to show, getUiDescriptor returns null after a complete or
				// background result.
				m_uiDescriptorVo = null;
				//Keep the out data of the process as exit context data
				m_exitContextDataMap = (HashMap) eo.getOutParams();
	        } 
	        else if (driverStatus == DriverStatus.faultCN) {
	            // The descriptor is cleared before throwing, and the finally block still restores
	            // authorization.
	            m_uiDescriptorVo = null;
	            String errMessage = eo.getFailureSummary().getDescription();
	            throw new CboError(session,  CLASS_NAME, "PM_UNEXPECTED_ERROR", new String[]{errMessage});
	        }
	        perfLog();
	    } finally {
	    	// Remember to reset authorization that we changed
	    	resetAuthorization(session);	    	
	    }
	}	

	// Replaces every Xdo in the in data map that has a meta data name
	// with its converted Xvo or Vo.
	public void convertXdoToXvoInDataMap(BoContext bc) {
		if(m_inDataMap == null) return;

		Iterator mapItr = null;
		Set keySet = null;
		keySet = m_inDataMap.keySet();
		if(keySet != null) {
			mapItr = keySet.iterator();
		}
		if(mapItr == null) return;

		try {
			String key = null;
			// put() on a key that already exists replaces the value without adding a key. The
			// HashMap is not structurally modified, so the iterator stays valid.
			while(mapItr.hasNext()) {
				key = (String)mapItr.next();
				Object entry = m_inDataMap.get(key);
				if (entry instanceof Xdo) {
					// Entries with an empty metadata name are left as Xdo. A null name is not
					// equal to "", so that entry is still passed to conversion.
					if (!"".equalsIgnoreCase(((Xdo)entry).getMetaDataName())) {
						m_inDataMap.put(key, XbeanSvcInvoker.convertXdoToXvoOrVo(bc, (Xdo)entry));
					}
				}
			}
		} catch (Exception ex) {
			Session session = bc.getSession();
			String exceptionMessage = ex.getLocalizedMessage();							
			// Any failure during conversion, including one from the converter itself, ends the
			// whole call here. Entries converted earlier stay converted.
			throw new CboError(session,  CLASS_NAME, "XDO_TO_XVO_CONVERSION_FAILED", new String[]{exceptionMessage});
		}
	}
	    
    private ExecOutput startProcess(Session session, String strProcName, String strProcVersion, RootCreateInput rootCreateInput) {
    	return m_procInstDriver.createProcInst(session, strProcName, strProcVersion, rootCreateInput);
    }

    private ExecOutput proceed(Session session, String strStepInstObjid, StepInstFinishInput stepInstInput) {
        return m_procInstDriver.proceed(session, strStepInstObjid, stepInstInput);
    }

    private ExecOutput coldProceed(Session session, String strStepInstObjid, StepInstRerunInput stepInstRerunInput) {
        return m_procInstDriver.reshow(session, strStepInstObjid, stepInstRerunInput);
    }

    private ExecOutput procInstBack(Session session, String strStepInstObjid, StepInstBackInput stepInstBackInput) {
        return m_procInstDriver.back(session, strStepInstObjid, stepInstBackInput);
    }    	
    
	protected void preExecute(BoContext bc) {
		super.preExecute(bc);
	}
	
	//Role based authorization check for the process
	protected void checkAuthorization(Session session, String strProcName) {

		// RBA is enabled if and only if this is false.
		isRbaEnabledOrgnl = ((Boolean)session.getItem("Misc.DisableAuthorization")).booleanValue();

		// The check runs before the session flag is touched, so a failed check leaves the session
		// as it was.
		if (!session.isOpObjidAuthorized(4, strProcName, null, null))
		{
			String userId = (String)session.getItem("user.login_name");	
			throw new CboError(session, CLASS_NAME, "PM_AUTHORIZATION_CHECK_ERROR", new String[]{userId, strProcName});
		}
		
		// if RBA was enabled when we get into this method, we turn off when we're doing our operation.
		// (don't forget to turn it back on later.  that's what resetAuthorization() is for).
		// if not, we're already authorized to do this, we can just continue the operation.
		if (!isRbaEnabledOrgnl) {
			// isRbaEnabledOrgnl holds the original value of Misc.DisableAuthorization. Only when
			// that was false is it forced to true for this operation. resetAuthorization always
			// writes the saved value back, so the flag ends where it started.
			session.setItem("Misc.DisableAuthorization", Boolean.TRUE);
		}
	}
	
	// reset authorization that we turned off at checkAuthorization.
	protected void resetAuthorization(Session session) {
		// if RBA was enabled when we get into this method, we turn it on again.
		// if not, we're already authorized to do above operation, but we shouldn't turn it on.
		session.setItem("Misc.DisableAuthorization", Boolean.valueOf(isRbaEnabledOrgnl));
	}	
	
    private void cancelProcess(Session session) {
    	ProcMgr procMgr = m_procInstDriver.getProcMgrInterface(session);		
		RootCancelInput rootCancelInput = new RootCancelInput();	
        try {
            // The root instance to cancel comes from the driver's own state, not from
            // m_processStateVo. Each of the four checked exceptions is rethrown as
            // PM_UNEXPECTED_ERROR with its localized message.
            procMgr.cancelRootProcInst(
            		EpiSessionId.getPooledSessionId(), 
            		m_procInstDriver.getRootProcInstId(), 
            		rootCancelInput);
        } catch (RootProcInstManagementException rpime) {
            throw new CboError(session,  CLASS_NAME, "PM_UNEXPECTED_ERROR", new String[]{rpime.getLocalizedMessage()});
        } catch (BpmOpFailedException bfe) {
            throw new CboError(session,  CLASS_NAME, "PM_UNEXPECTED_ERROR", new String[]{bfe.getLocalizedMessage()});
        } catch (EpiSessionNotActiveException esnae) {
			throw new CboError(session,  CLASS_NAME, "PM_UNEXPECTED_ERROR", new String[]{esnae.getLocalizedMessage()});
        } catch (InvalidSessionIdException isie) {
			throw new CboError(session,  CLASS_NAME, "PM_UNEXPECTED_ERROR", new String[]{isie.getLocalizedMessage()});
        }
    }    	
    
	/*
	 * Populates the UiDescriptorVo from the show page attributes
	 * and returns it to the caller
	 */
	private UiDescriptorVo getUiDescriptorVo(Map mapShowAttributes) {
		// String and array attributes are set unconditionally, so a missing key sets that property
		// to null. Boolean attributes are applied only when present, so absent flags keep their
		// current values.
		m_uiDescriptorVo.setDescriptorData(mapShowAttributes.get("DescriptorData"));
		
		Boolean bCopyAll = (Boolean) mapShowAttributes.get("CopyAll");
		if (bCopyAll != null) {
			m_uiDescriptorVo.setCopyAll((Boolean) bCopyAll);
		}			
		
		m_uiDescriptorVo.setDescriptorType((String) mapShowAttributes.get("DescriptorType"));

		ActionDescriptorVo actDescVo;
		ArrayList<ActionDescriptorVo> actions = new ArrayList<ActionDescriptorVo>();
		// Every map value is scanned regardless of its key. Any ActionDescriptorVo whose overload
		// mode is not "NONE" (case-insensitive) is collected.
		Iterator it = mapShowAttributes.values().iterator();
		Object item = null;
		while (it.hasNext()) {
			item = it.next();
			if (item instanceof ActionDescriptorVo) {
				actDescVo = (ActionDescriptorVo) item;
				if (!actDescVo.getOverloadMode().equalsIgnoreCase("NONE")) {
					actions.add(actDescVo);
				}
			}
		}
		// When no action qualifies, the existing actions already on the descriptor are left
		// unchanged.
		if (actions.size() > 0) {
			m_uiDescriptorVo.setExistingActions(actions.toArray(new ActionDescriptorVo[actions.size()]));
		}
		
		m_uiDescriptorVo.setInputDataModelNames((String[]) mapShowAttributes.get("InputDataModelNames"));
		m_uiDescriptorVo.setKeyDataModelName(
				(String) mapShowAttributes.get("KeyDataModelName"));

		Boolean bIncludesFormName = (Boolean) mapShowAttributes.get("KeyIncludesFormName");
		if (bIncludesFormName != null) {
			m_uiDescriptorVo.setKeyIncludesFormName((Boolean) bIncludesFormName);
		}
		
		m_uiDescriptorVo.setKeyScope((String) mapShowAttributes.get("KeyScope"));
		m_uiDescriptorVo.setKeyString((String) mapShowAttributes.get("KeyString"));

		m_uiDescriptorVo.setLaunchModeIfFound((String) mapShowAttributes.get("LaunchModeIfFound"));
	
		m_uiDescriptorVo.setLocation((String) mapShowAttributes.get("Location"));
		
		m_uiDescriptorVo.setOutputDataModelNames((String[]) mapShowAttributes.get("OutputDataModelNames"));
		
		Boolean bSkipInitialLoad = (Boolean) mapShowAttributes.get("SkipInitialLoad");
		if (bSkipInitialLoad != null) {
			m_uiDescriptorVo.setSkipInitialLoad((Boolean) bSkipInitialLoad);
		}
		
		Boolean bSkipShow = (Boolean) mapShowAttributes.get("SkipShow");
		if (bSkipShow != null) {
			m_uiDescriptorVo.setSkipShow((Boolean) bSkipShow);
		}	
		
		m_uiDescriptorVo.setTargetPanelName((String) mapShowAttributes.get("TargetPanelName"));
		
		//Populate RequestMapItemsVo
		this.setRequestParams(mapShowAttributes);
		
		return m_uiDescriptorVo;
	}

	protected void setRequestParams(Map mapShowPageAttributes) {
		List<RequestMapItemVo> requestMapItems = new ArrayList<RequestMapItemVo>();
		String value = null;
		//Default value
		boolean addCommand = true;		
		//Populate OperationName, OperationType, BackendId, RequestMapItems.
		//If not specified then hard code these values.
		
		RequestMapItemVo[] processReqMapItems = null;
		
		value = (String) mapShowPageAttributes.get("BackendId");
		// A null or empty BackendId, OperationName or OperationType falls back to this class's own
		// constants. For example, a missing OperationName routes the next request to
		// com.mellano.crm.uif.procmgr.PMXBean as an XBean on backend "crm".
		if (value == null || "".equalsIgnoreCase(value)) {
			value = this.THIS_BACKEND_ID;
		}
		m_uiDescriptorVo.setBackendId(value);		

		value = (String) mapShowPageAttributes.get("OperationName");
		if (value == null || "".equalsIgnoreCase(value)) {
			value = this.THIS_OPERATION_NAME;
		}
		m_uiDescriptorVo.setOperationName(value);
		
		value = (String) mapShowPageAttributes.get("OperationType");
		if (value == null || "".equalsIgnoreCase(value)) {
			value = this.THIS_OPEARTION_TYPE;
		}
		m_uiDescriptorVo.setOperationType(value);

        /* Use the request map items from the show page attributes. Add the PMXBean command
         * to this list and if the item already exists then skip it.
         */		
		processReqMapItems = (RequestMapItemVo[]) mapShowPageAttributes.get("RequestMapItems");
		if (processReqMapItems != null) {
			// Items from the show page keep their order. A case-insensitive match on target path
			// "ProcessManagerCommand" only suppresses the extra item; the matching item itself is
			// still copied.
			for (int i=0; i<processReqMapItems.length; i++) {
				if (this.THIS_PRGMGR_COMMAND.equalsIgnoreCase(processReqMapItems[i].getTargetPath())) {
					addCommand = false;
				}
				requestMapItems.add(processReqMapItems[i]);					
			}
		}
		
		if (addCommand) {				
			// The command item is appended last, so it follows any items taken from the show page
			// attributes.
			requestMapItems.add(new RequestMapItemVo(Integer.valueOf(1), this.THIS_PRGMGR_COMMAND));
		}			
		m_uiDescriptorVo.setRequestMapItems(requestMapItems.toArray(new RequestMapItemVo[requestMapItems.size()]));			
	}
}
