// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfServiceException extends DfException
{
	private final String m_strMessageId;

	public DfServiceException(String pStrMessageId, String pStrMessage)
	{
		super(pStrMessage);
		m_strMessageId = pStrMessageId;
	}

	public String getMessageId()
	{
		return m_strMessageId;
	}
}
