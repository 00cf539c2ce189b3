// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

class DfSessionManager implements IDfSessionManager
{
	private final IDfClient m_client;
	private final Map<String, IDfLoginInfo> m_identities = new LinkedHashMap<>();
	/**
	 * The docbases its sessions opened, each with the writes held for it.
	 */
	private final Map<String, DfDocbase> m_docbases = new HashMap<>();
	private boolean m_bTransaction = false;

	DfSessionManager(IDfClient pClient)
	{
		m_client = pClient;
	}

	public void setIdentity(String pStrDocbase, IDfLoginInfo pLoginInfo)
	{
		m_identities.put(pStrDocbase, pLoginInfo);
	}

	public IDfSession newSession(String pStrDocbase) throws DfException
	{
		IDfLoginInfo loginInfo = m_identities.get(pStrDocbase);
		if (loginInfo == null)
			throw new DfException("No identity for docbase " + pStrDocbase);
		// No sign-in happens and the password is never checked, unlike DFC, where opening a
		// session authenticates the identity with the docbase and fails on bad credentials.
		return new DfSession(this, getDocbase(pStrDocbase), loginInfo);
	}

	public void beginTransaction()
	{
		m_bTransaction = true;
		for (DfDocbase docbase : m_docbases.values())
			docbase.beginTransaction();
	}

	public void commitTransaction() throws DfException
	{
		m_bTransaction = false;
		for (DfDocbase docbase : m_docbases.values())
			docbase.commitTransaction();
	}

	public void abortTransaction()
	{
		m_bTransaction = false;
		for (DfDocbase docbase : m_docbases.values())
			docbase.abortTransaction();
	}

	public void release(IDfSession pDfSession)
	{
		((DfSession) pDfSession).disconnect();
	}

	IDfClient getClient()
	{
		return m_client;
	}

	Set<String> getIdentityDocbases()
	{
		return m_identities.keySet();
	}

	DfDocbase getDocbase(String pStrDocbase) throws DfException
	{
		DfDocbase docbase = m_docbases.get(pStrDocbase);
		if (docbase == null)
		{
			docbase = new DfDocbase(pStrDocbase);
			if (m_bTransaction)
				docbase.beginTransaction();
			m_docbases.put(pStrDocbase, docbase);
		}
		return docbase;
	}
}
