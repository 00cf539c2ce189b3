// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.com;

import com.documentum.fc.client.IDfClient;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

/**
 * Entry point that hands out the local client and login infos.
 */
public interface IDfClientX
{
	IDfClient getLocalClient() throws DfException;

	IDfLoginInfo getLoginInfo();
}
