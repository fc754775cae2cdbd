/* Stand-in for the vendor platform's repackaged JDOM (mellano.core.jdom): the error of reading XML into JDOM. */
package mellano.core.jdom;

public class JDOMException extends RuntimeException
{
	public JDOMException(String message)
	{
		super(message);
	}
}
