// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

/**
 * A view of an object's components; removeNode changes the object, and saving it keeps that.
 */
public interface IDfVirtualDocument
{
	IDfVirtualDocumentNode getRootNode();

	void removeNode(IDfVirtualDocumentNode pNode) throws DfException;
}
