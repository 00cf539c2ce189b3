// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfClient
{
	IDfSessionManager newSessionManager();

	/**
	 * Looks the module up in the global registry, that is in the docbases the manager has an
	 * identity for. The module's own classes are not loaded.
	 * @throws DfServiceException with the message id DFC_BOF_CANNOT_FIND_OBJECT when no
	 * dmc_module has this name.
	 */
	void newService(String pStrModuleName, IDfSessionManager pDfSessionManager) throws DfException;
}
