// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

/**
 * Hands out sessions to the docbases it has an identity for. After beginTransaction, the writes of
 * its sessions are held until commitTransaction writes them all; abortTransaction drops them.
 */
public interface IDfSessionManager
{
	void setIdentity(String pStrDocbase, IDfLoginInfo pLoginInfo);

	IDfSession newSession(String pStrDocbase) throws DfException;

	void beginTransaction() throws DfException;

	void commitTransaction() throws DfException;

	void abortTransaction() throws DfException;

	void release(IDfSession pDfSession);
}
