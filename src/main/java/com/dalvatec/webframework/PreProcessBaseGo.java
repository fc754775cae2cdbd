package com.dalvatec.webframework;

public class PreProcessBaseGo extends GoImpl 
{
    public NextPageWBGoFactory m_factory = null;
    String m_fname = null;
    
	public PreProcessBaseGo() 
	{
		super();
	}
	
	public void setFactory(NextPageWBGoFactory goFactory)
	{
		this.m_factory = goFactory;
		
	}
	public void setDebuggFile(String goType)
	{
		m_fname = this.m_factory.getDebuggFileName();
        this.m_factory.setDebuggGo(m_fname + System.currentTimeMillis()+ goType);
	}
	@Override
	protected void exec(GoFactory goFactory) throws Exception 
	{
		NextPageWBGoFactory go = (NextPageWBGoFactory)goFactory;
		go.getObject();
		setFactory(go);
		
		// NOTE : this go does nothing .So for any pre processor get the
		// the instance of the appropriate factory and set the appropriate
		// debugg file name.
	}
}
