/*
 * Writes buffered per-user performance records to the log writer of ClfyPerfManager as
 * tab-separated lines and flushes them at once. For each user, the static identity fields are
 * joined once and added to the end of every request line. A request that carries client timing
 * data also gets an indented ClientData block. That block lists each client operation whose START
 * message has a matching end entry. Requests that were already dumped and have no client data are
 * left out.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKPerfDumpFormatter;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrData;
import com.mellano.fesdk.webframework.perf.util.RequestData;

import java.util.Collection;
import java.util.Iterator;

public class ClfyPerfDumpFormatter extends SDKPerfDumpFormatter
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mellano.fesdk.webframework.SDKPerfDumpFormatter#dumpFlushedData(java.util.Collection)
	 */
	public void dumpFlushedData(Collection usdCol)
	{
		// One buffer collects the output for all users, so the log gets a single print and flush
		// at the end.
		StringBuffer strBuf = new StringBuffer();

		// iterate over the user data objects
		Iterator itr = usdCol.iterator();
		while (itr.hasNext())
		{
			PerfUsrData uspd = (PerfUsrData) itr.next();

			// create an static data string from the user data object
			String strUserId = uspd.getStaticData().getUserId();
			String strFirstName = uspd.getStaticData().getFirstName();
			String strLastName = uspd.getStaticData().getLastName();
			String strServerName = uspd.getStaticData().getServerName();
			String strClntAddress = uspd.getStaticData().getRemoteIP();
			// The string ends with a tab, so each request line closes with a tab before the line
			// separator.
			String strStaticData = strUserId + '\t' + strFirstName + '\t' + strLastName + '\t'
					+ strServerName + '\t' + strClntAddress + '\t';

			// add each entry from the server data
			Iterator itr1 = uspd.getServerData().getRequests().values().iterator();
			while (itr1.hasNext())
			{
				RequestData rd = (RequestData) itr1.next();

				// if the client didn't send performance data and
				// if this request was already dumped
				// do not display it again, just skip it.
				if ((rd.getClntData() == null) && (rd.isRequestDumped()))
				{
					continue;
				}

				String strOper = rd.getOperation();
				String strStartTime = Long.toString(rd.getStartTime());
				String strEndTime = Long.toString(rd.getEndTime());
				String strNextPage = rd.getNextPageName();

				// Each request line holds the operation, next page, start time, end time and then
				// the static fields, all separated by tabs.
				strBuf.append(strOper);
				strBuf.append('\t');
				strBuf.append(strNextPage);
				strBuf.append('\t');
				strBuf.append(strStartTime);
				strBuf.append('\t');
				strBuf.append(strEndTime);
				strBuf.append('\t');
				strBuf.append(strStaticData);
				strBuf.append(LINESEPARATOR);

				// The client data is cast to CdoCol, and the ClientData block is written only when
				// that data is present.
				CdoCol clientPerfCdoCol = (CdoCol) rd.getClntData();
				if (clientPerfCdoCol != null)
				{
					strBuf.append('\t');
					strBuf.append(this.getClientDataHeader(strUserId, strFirstName, strLastName,
							strServerName, getWindowNameFromCdoCol(clientPerfCdoCol)));
					strBuf.append(LINESEPARATOR);
					
					// Operation lines sit between the header and the closing tag, each indented by
					// two tabs.
					printProcessData(strBuf, clientPerfCdoCol);
					
					strBuf.append('\t');
					strBuf.append("[/ClientData]");
					strBuf.append(LINESEPARATOR);
				}
			}
		}

		ClfyPerfManager.getLogWriter().print(strBuf); // print immediately!
		ClfyPerfManager.getLogWriter().flush();
	}

	/**
	 * Builds a header such as ` [ClientData userid="u1" first_name="Ann" last_name="Lee"
	 * serverName="s1" windowName="w1"]`, which starts with a space and puts the values in
	 * unchanged.
	 */
	private String getClientDataHeader(String strUID, String strFName, String strLName,
			String strSName, String strWName)
	{
		String ret = "";
		ret += " [ClientData userid=\"" + strUID + "\"";
		ret += " first_name=\"" + strFName + "\"";
		ret += " last_name=\"";

		ret += strLName + "\"";
		ret += " serverName=\"" + strSName + "\"";
		ret += " windowName=\"" + strWName + "\"]";

		return ret;
	}

	/**
	 * The duration is the end time minus the start time, both parsed as longs: a start of "1000"
	 * and an end of "1250" give duration "250". Text that is not a number makes Long.valueOf throw
	 * NumberFormatException.
	 */
	private String getClientCdoData(String strFunc, String strStart, String strEnd)
	{
		String ret = "";
		long starttime = Long.valueOf(strStart).longValue();
		long endtime = Long.valueOf(strEnd).longValue();
		String strDuration = String.valueOf((endtime - starttime));

		ret += "[Operation desc=\"" + strFunc + "\"";
		ret += " start=\"" + strStart + "\"";
		ret += " end=\"" + strEnd + "\"";
		ret += " duration=\"" + strDuration + "\"/]";

		return ret;
	}

	/**
	 * Scans the collection in order and returns the first entry whose field equals the value, or
	 * null when nothing matches.
	 */
	private Cdo getCdo(String fieldname, String value, CdoCol cdocol)
	{
		for (int i = 0; i < cdocol.getCount(); i++)
		{
			if ((cdocol.get(i).getField(fieldname)).equals(value))
			{
				return cdocol.get(i);
			}
		}
		return null;
	}

	/**
	 * The window name comes from the first entry only, and an empty string is returned when the
	 * collection is null.
	 */
	private String getWindowNameFromCdoCol(CdoCol sCdoCol)
	{
		String ret = "";
		if (sCdoCol != null)
		{
			Cdo startCdo = sCdoCol.get(0);
			ret = startCdo.getField("windowName");
		}
		return ret;
	}

	/**
	 * Pairs each START entry with the entry whose startID equals its msgID. A START with no
	 * matching entry writes nothing, and each START triggers a full scan of the collection.
	 */
	private void printProcessData(StringBuffer strBuf, CdoCol sCdoCol)
	{
		if (sCdoCol != null)
		{
			int iLoop = sCdoCol.getCount();
			Cdo startCdo = null;
			Cdo endCdo = null;
			for (int i = 0; i < iLoop; i++)
			{
				startCdo = sCdoCol.get(i);
				if (startCdo != null)
				{
					// getting process entry which has start msg
					String msgid = startCdo.getField("msgID");
					// A msgID of -1 marks an entry that cannot start a pair, and it is checked
					// before msgType is read.
					if ((msgid != null)
							&& (!(Long.valueOf(msgid).longValue() == -1))
							&& (startCdo.getField("msgType").equalsIgnoreCase("START")))
					{
						// searching end message corresponding with start msg
						endCdo = this.getCdo("startID", msgid, sCdoCol);
						if (endCdo != null)
						{
							strBuf.append('\t');
							strBuf.append('\t');
							strBuf.append(this.getClientCdoData(startCdo.getField("funcName"),
									startCdo.getField("timeStamp"), endCdo.getField("timeStamp")));

							strBuf.append(LINESEPARATOR);
						}
					}
				}
			}
		}
	}
}
