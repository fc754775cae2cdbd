/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): tells the client which panel
   (form) to show for a service result and how to fill it. The getters are those the conversion to an
   Xdo (Xdo.fromObject) needs for the descriptor of a process-manager page (PMXBean). */
package com.mellano.uif.common.datatype;

public class UiDescriptorVo
{
	private String m_BackendId;
	private Boolean m_CopyAll;
	private Object m_DescriptorData;
	private String m_DescriptorType;
	private ActionDescriptorVo[] m_ExistingActions;
	private String[] m_InputDataModelNames;
	private String m_KeyDataModelName;
	private Boolean m_KeyIncludesFormName;
	private String m_KeyScope;
	private String m_KeyString;
	private String m_LaunchModeIfFound;
	private String m_Location;
	private String m_OperationName;
	private String m_OperationType;
	private String[] m_OutputDataModelNames;
	private RequestMapItemVo[] m_RequestMapItems;
	private Boolean m_SkipInitialLoad;
	private Boolean m_SkipShow;
	private String m_TargetPanelName;

	public void setBackendId(String backendId)
	{
		m_BackendId = backendId;
	}

	public void setCopyAll(Boolean copyAll)
	{
		m_CopyAll = copyAll;
	}

	public void setCopyAll(boolean copyAll)
	{
		m_CopyAll = Boolean.valueOf(copyAll);
	}

	public void setDescriptorData(Object descriptorData)
	{
		m_DescriptorData = descriptorData;
	}

	public void setDescriptorType(String descriptorType)
	{
		m_DescriptorType = descriptorType;
	}

	public void setExistingActions(ActionDescriptorVo[] existingActions)
	{
		m_ExistingActions = existingActions;
	}

	public void setInputDataModelNames(String[] inputDataModelNames)
	{
		m_InputDataModelNames = inputDataModelNames;
	}

	public void setKeyDataModelName(String keyDataModelName)
	{
		m_KeyDataModelName = keyDataModelName;
	}

	public void setKeyIncludesFormName(Boolean keyIncludesFormName)
	{
		m_KeyIncludesFormName = keyIncludesFormName;
	}

	public void setKeyScope(String keyScope)
	{
		m_KeyScope = keyScope;
	}

	public void setKeyString(String keyString)
	{
		m_KeyString = keyString;
	}

	public void setLaunchModeIfFound(String launchModeIfFound)
	{
		m_LaunchModeIfFound = launchModeIfFound;
	}

	public void setLocation(String location)
	{
		m_Location = location;
	}

	public void setOperationName(String operationName)
	{
		m_OperationName = operationName;
	}

	public void setOperationType(String operationType)
	{
		m_OperationType = operationType;
	}

	public void setOutputDataModelNames(String[] outputDataModelNames)
	{
		m_OutputDataModelNames = outputDataModelNames;
	}

	public void setRequestMapItems(RequestMapItemVo[] requestMapItems)
	{
		m_RequestMapItems = requestMapItems;
	}

	public void setSkipInitialLoad(Boolean skipInitialLoad)
	{
		m_SkipInitialLoad = skipInitialLoad;
	}

	public void setSkipShow(Boolean skipShow)
	{
		m_SkipShow = skipShow;
	}

	public void setTargetPanelName(String targetPanelName)
	{
		m_TargetPanelName = targetPanelName;
	}

	public String getBackendId()
	{
		return m_BackendId;
	}

	public String getLocation()
	{
		return m_Location;
	}

	public String getOperationName()
	{
		return m_OperationName;
	}

	public String getOperationType()
	{
		return m_OperationType;
	}

	public RequestMapItemVo[] getRequestMapItems()
	{
		return m_RequestMapItems;
	}

	public String getTargetPanelName()
	{
		return m_TargetPanelName;
	}
}
