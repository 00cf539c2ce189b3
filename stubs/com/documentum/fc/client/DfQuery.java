// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfQuery implements IDfQuery
{
	private String m_strDql;

	public void setDQL(String pStrDql)
	{
		m_strDql = pStrDql;
	}

	public IDfCollection execute(IDfSession pDfSession, int pQueryType) throws DfException
	{
		return ((DfSession) pDfSession).query(m_strDql);
	}
}
