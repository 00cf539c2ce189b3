// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfFolder extends IDfSysObject
{
	/**
	 * @return the objects linked directly in this one.
	 */
	IDfCollection getContents(String pStrAttrNames) throws DfException;
}
