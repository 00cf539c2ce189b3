// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfVirtualDocumentNode
{
	int getChildCount();

	IDfVirtualDocumentNode getChild(int pIndex) throws DfException;

	IDfSysObject getSelectedObject();
}
