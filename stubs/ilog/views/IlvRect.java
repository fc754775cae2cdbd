/* Stand-in for the JViews renderer (ilog.views): a rectangle. */
package ilog.views;

public class IlvRect
{
	public int x;
	public int y;
	public int width;
	public int height;

	public IlvRect(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The smallest rectangle holding both. */
	public IlvRect union(IlvRect r)
	{
		int x1 = Math.min(x, r.x);
		int y1 = Math.min(y, r.y);
		return new IlvRect(x1, y1, Math.max(x + width, r.x + r.width) - x1, Math.max(y + height, r.y + r.height) - y1);
	}
}
