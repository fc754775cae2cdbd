/* Stand-in for the vendor's process manager client (mellano.bpm.ui.DriverStatus): where a driven process
 * instance stands; value names it. */
package mellano.bpm.ui;

public class DriverStatus
{
	/** A step shows a page and waits for the user. */
	public static final DriverStatus showpageCN = new DriverStatus("showpage");
	/** The process has ended. */
	public static final DriverStatus completeCN = new DriverStatus("complete");
	/** The process goes on without the user. */
	public static final DriverStatus backgroundCN = new DriverStatus("background");
	/** The last call failed. */
	public static final DriverStatus faultCN = new DriverStatus("fault");
	/** The process was cancelled. */
	public static final DriverStatus cancelledCN = new DriverStatus("cancelled");
	/** The driver has not run a process yet. */
	public static final DriverStatus idleCN = new DriverStatus("idle");

	public final String value;

	private DriverStatus(String value)
	{
		this.value = value;
	}
}
