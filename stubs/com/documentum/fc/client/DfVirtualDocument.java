// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

/**
 * The root node's children are the components that appendPart gave the object, in order.
 */
class DfVirtualDocument implements IDfVirtualDocument
{
	private final DfSysObject m_root;

	DfVirtualDocument(DfSysObject pRoot)
	{
		m_root = pRoot;
	}

	public IDfVirtualDocumentNode getRootNode()
	{
		return new Node(m_root);
	}

	public void removeNode(IDfVirtualDocumentNode pNode)
	{
		m_root.remove(DfSysObject.COMPONENTS,
			m_root.findString(DfSysObject.COMPONENTS, ((Node) pNode).m_object.getObjectId().getId()));
	}

	private static class Node implements IDfVirtualDocumentNode
	{
		private final DfSysObject m_object;

		Node(DfSysObject pObject)
		{
			m_object = pObject;
		}

		public int getChildCount()
		{
			return m_object.getValueCount(DfSysObject.COMPONENTS);
		}

		public IDfVirtualDocumentNode getChild(int pIndex) throws DfException
		{
			String strId = m_object.m_record.get(DfSysObject.COMPONENTS).get(pIndex);
			return new Node((DfSysObject) m_object.m_session.getObject(new DfId(strId)));
		}

		public IDfSysObject getSelectedObject()
		{
			return m_object;
		}
	}
}
