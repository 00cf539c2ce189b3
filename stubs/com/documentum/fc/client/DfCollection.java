// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import java.util.Iterator;
import java.util.List;

/**
 * Rows over whole objects: any attribute of the current row can be read.
 */
class DfCollection implements IDfCollection
{
	private final Iterator<DfSysObject> m_rows;
	private DfSysObject m_current = null;

	DfCollection(List<DfSysObject> pRows)
	{
		m_rows = pRows.iterator();
	}

	public boolean next()
	{
		m_current = m_rows.hasNext() ? m_rows.next() : null;
		return m_current != null;
	}

	public String getString(String pStrAttr)
	{
		return m_current.getString(pStrAttr);
	}

	public void close()
	{
	}
}
