/* Stand-in for the JViews renderer (ilog.views.sdm): an operation the diagram does not allow. */
package ilog.views.sdm;

public class IlvSDMException extends RuntimeException
{
	public IlvSDMException(String message)
	{
		super(message);
	}
}
