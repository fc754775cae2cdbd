/* Stand-in for the vendor platform's data paths (mellano.core.datapath.CoreDataPath): a path names
 * data members token by token, each ended by ':' ("result:voList:vo:"); the last ':' may be left out. */
package mellano.core.datapath;

public class CoreDataPath
{
	public static boolean isSingleTokenPath(String path)
	{
		int i = path.indexOf(':');
		return i < 0 || i == path.length() - 1;
	}
}
