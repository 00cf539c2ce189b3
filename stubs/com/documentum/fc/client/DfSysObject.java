// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.IDfId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Any docbase object, a folder and an ACL too: a copy of its attributes, each a list of values,
 * that save() writes back.
 */
class DfSysObject implements IDfFolder, IDfACL
{
	/**
	 * The ids that appendPart gave the object, read by its virtual document.
	 */
	static final String COMPONENTS = "i_component_id";

	final DfSession m_session;
	final Map<String, List<String>> m_record;
	/**
	 * Bytes from setFileEx that save() has not stored yet.
	 */
	private byte[] m_content = null;

	DfSysObject(DfSession pSession, Map<String, List<String>> pRecord)
	{
		m_session = pSession;
		m_record = pRecord;
	}

	private List<String> values(String pStrAttr)
	{
		return m_record.computeIfAbsent(pStrAttr, k -> new ArrayList<>());
	}

	public IDfId getObjectId()
	{
		return new DfId(getString("r_object_id"));
	}

	public String getObjectName()
	{
		return getString("object_name");
	}

	public void setObjectName(String pStrName)
	{
		setString("object_name", pStrName);
	}

	public String getString(String pStrAttr)
	{
		return DfDocbase.first(m_record, pStrAttr);
	}

	public void setString(String pStrAttr, String pStrValue)
	{
		values(pStrAttr).clear();
		values(pStrAttr).add(pStrValue == null ? "" : pStrValue);
	}

	public void setInt(String pStrAttr, int pValue)
	{
		setString(pStrAttr, String.valueOf(pValue));
	}

	/**
	 * An index equal to the value count appends.
	 */
	public void setRepeatingString(String pStrAttr, int pIndex, String pStrValue)
	{
		if (pIndex == values(pStrAttr).size())
			values(pStrAttr).add(pStrValue);
		else
			values(pStrAttr).set(pIndex, pStrValue);
	}

	public int getValueCount(String pStrAttr)
	{
		return values(pStrAttr).size();
	}

	public int findString(String pStrAttr, String pStrValue)
	{
		return values(pStrAttr).indexOf(pStrValue);
	}

	public void remove(String pStrAttr, int pIndex)
	{
		values(pStrAttr).remove(pIndex);
	}

	public void link(String pStrFolderPath) throws DfException
	{
		IDfFolder folder = m_session.getFolderByPath(pStrFolderPath);
		if (folder == null)
			throw new DfException("No folder " + pStrFolderPath);
		values("i_folder_id").add(folder.getObjectId().getId());
	}

	public void setACL(IDfACL pAcl)
	{
		setString("acl_domain", ((DfSysObject) pAcl).getString("owner_name"));
		setString("acl_name", ((DfSysObject) pAcl).getObjectName());
	}

	public void setFileEx(String pStrFileName, String pStrFormat, int pPage, String pStrOtherFile)
		throws DfException
	{
		try
		{
			m_content = Files.readAllBytes(Paths.get(pStrFileName));
		}
		catch (IOException e)
		{
			throw DfDocbase.failure(e);
		}
		setString("a_content_type", pStrFormat);
	}

	public String getFile(String pStrPath) throws DfException
	{
		byte[] content = m_session.m_docbase.readContent(getObjectId().getId());
		if (content == null)
			throw new DfException("Object " + getObjectId().getId() + " has no content");
		try
		{
			Files.write(Paths.get(pStrPath), content);
		}
		catch (IOException e)
		{
			throw DfDocbase.failure(e);
		}
		return pStrPath;
	}

	/**
	 * Locks the object in the docbase at once; save() or cancelCheckout() releases the lock.
	 */
	public void checkout() throws DfException
	{
		setString("r_lock_owner", m_session.getLoginInfo().getUser());
		storeLock(m_session.getLoginInfo().getUser());
	}

	/**
	 * Releases the lock; changes made since checkout are not saved.
	 */
	public void cancelCheckout() throws DfException
	{
		m_record.remove("r_lock_owner");
		storeLock(null);
	}

	/**
	 * Sets the stored object's lock owner, or removes it when pStrOwner is null.
	 */
	private void storeLock(String pStrOwner) throws DfException
	{
		Map<String, List<String>> stored = m_session.m_docbase.read(getObjectId().getId());
		if (pStrOwner == null)
			stored.remove("r_lock_owner");
		else
			stored.put("r_lock_owner", new ArrayList<>(List.of(pStrOwner)));
		m_session.m_docbase.write(getObjectId().getId(), stored, null);
	}

	public void save() throws DfException
	{
		m_record.remove("r_lock_owner");
		m_session.m_docbase.write(getObjectId().getId(), m_record, m_content);
		m_content = null;
	}

	public void destroyAllVersions()
	{
		m_session.m_docbase.destroy(getObjectId().getId());
	}

	public void appendPart(IDfId pComponentId, String pStrVersionLabel, boolean pUseNodeVerLabel,
		boolean pFollowAssembly, int pCopyChild) throws DfException
	{
		// Fails, as getObject does, when no object has the id.
		m_session.getObject(pComponentId);
		values(COMPONENTS).add(pComponentId.getId());
	}

	public IDfVirtualDocument asVirtualDocument(String pStrVersionLabel, boolean pIncludeBrokenBindings)
	{
		return new DfVirtualDocument(this);
	}

	/**
	 * Saves a dm_relation from this object to the child at once, as its own object.
	 */
	public void addChildRelative(String pStrRelationName, IDfId pChildId, String pStrChildLabel,
		boolean pPermanent, String pStrDescription) throws DfException
	{
		IDfSysObject relation = m_session.newObject("dm_relation");
		relation.setString("relation_name", pStrRelationName);
		relation.setString("parent_id", getObjectId().getId());
		relation.setString("child_id", pChildId.getId());
		relation.save();
	}

	public void removeChildRelative(String pStrRelationName, IDfId pChildId, String pStrChildLabel)
		throws DfException
	{
		for (DfSysObject relation : m_session.wrap(
			m_session.m_docbase.find("dm_relation", "parent_id", getObjectId().getId())))
		{
			if (relation.getString("relation_name").equals(pStrRelationName)
				&& (pChildId == null || relation.getString("child_id").equals(pChildId.getId())))
				relation.destroyAllVersions();
		}
	}

	public IDfCollection getContents(String pStrAttrNames) throws DfException
	{
		List<DfSysObject> contents = new ArrayList<>();
		for (DfSysObject object : m_session.wrap(m_session.m_docbase.readAll()))
		{
			if (object.values("i_folder_id").contains(getObjectId().getId()))
				contents.add(object);
		}
		return new DfCollection(contents);
	}
}
