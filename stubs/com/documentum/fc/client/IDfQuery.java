// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfQuery
{
	int DF_QUERY = 1;

	void setDQL(String pStrDql);

	/**
	 * Runs "SELECT &lt;attribute&gt; FROM &lt;type&gt; WHERE &lt;attribute&gt; = '&lt;literal&gt;'",
	 * the one form the tools build; every query type runs it the same way.
	 */
	IDfCollection execute(IDfSession pDfSession, int pQueryType) throws DfException;
}
