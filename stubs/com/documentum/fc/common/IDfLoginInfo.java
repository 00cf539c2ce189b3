// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.common;

/**
 * Credentials for a docbase. Sign-in is not rebuilt: the password is never checked.
 */
public interface IDfLoginInfo
{
	void setUser(String pStrUser);

	void setPassword(String pStrPassword);

	void setDomain(String pStrDomain);

	String getUser();
}
