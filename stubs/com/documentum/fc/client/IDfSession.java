// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

public interface IDfSession
{
	IDfSysObject getObject(IDfId pId) throws DfException;

	/**
	 * @param pStrQualification "&lt;type&gt; WHERE &lt;attribute&gt; = '&lt;literal&gt;'"
	 * @return the first matching object, or null.
	 */
	IDfSysObject getObjectByQualification(String pStrQualification) throws DfException;

	IDfSysObject newObject(String pStrType) throws DfException;

	IDfACL getACL(String pStrDomain, String pStrName) throws DfException;

	/**
	 * @return the object at the path, or null.
	 */
	IDfFolder getFolderByPath(String pStrPath) throws DfException;

	String getDocbaseName();

	IDfLoginInfo getLoginInfo();

	String getLoginTicket();

	IDfClient getClient();

	IDfSessionManager getSessionManager();

	boolean isConnected();
}
