// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public class DfClient implements IDfClient
{
	/**
	 * The message id of a module that the registry does not hold.
	 */
	static final String NOT_FOUND = "DFC_BOF_CANNOT_FIND_OBJECT";

	public IDfSessionManager newSessionManager()
	{
		return new DfSessionManager(this);
	}

	public void newService(String pStrModuleName, IDfSessionManager pDfSessionManager)
		throws DfException
	{
		DfSessionManager manager = (DfSessionManager) pDfSessionManager;
		for (String strDocbase : manager.getIdentityDocbases())
		{
			if (!manager.getDocbase(strDocbase).find("dmc_module", "object_name", pStrModuleName).isEmpty())
				return;
		}
		throw new DfServiceException(NOT_FOUND,
			"No module " + pStrModuleName + " in the global registry");
	}
}
