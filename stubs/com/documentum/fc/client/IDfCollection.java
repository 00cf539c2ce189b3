// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

public interface IDfCollection
{
	boolean next() throws DfException;

	String getString(String pStrAttr) throws DfException;

	void close() throws DfException;
}
