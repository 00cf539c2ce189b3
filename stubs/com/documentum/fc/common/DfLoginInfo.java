// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.common;

/**
 * Sign-in is not rebuilt, so only the user name is kept.
 */
public class DfLoginInfo implements IDfLoginInfo
{
	private String m_strUser;

	public void setUser(String pStrUser)
	{
		m_strUser = pStrUser;
	}

	public void setPassword(String pStrPassword)
	{
	}

	public void setDomain(String pStrDomain)
	{
	}

	public String getUser()
	{
		return m_strUser;
	}
}
