// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.com;

import com.documentum.fc.client.DfClient;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.common.DfLoginInfo;
import com.documentum.fc.common.IDfLoginInfo;

public class DfClientX implements IDfClientX
{
	public IDfClient getLocalClient()
	{
		return new DfClient();
	}

	public IDfLoginInfo getLoginInfo()
	{
		return new DfLoginInfo();
	}
}
