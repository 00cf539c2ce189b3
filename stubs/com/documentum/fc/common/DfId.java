// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.common;

public class DfId implements IDfId
{
	private final String m_strId;

	public DfId(String pStrId)
	{
		m_strId = pStrId;
	}

	public String getId()
	{
		return m_strId;
	}
}
