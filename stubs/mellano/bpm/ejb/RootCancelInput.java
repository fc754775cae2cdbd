/* Stand-in for the vendor's process manager (mellano.bpm.ejb): a cancel request (it carries no data). */
package mellano.bpm.ejb;

public class RootCancelInput
{
}
