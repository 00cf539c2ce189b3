// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DfSession implements IDfSession
{
	private static final String LITERAL = "\\s*=\\s*'((?:[^']|'')*)'\\s*";
	private static final Pattern SELECT = Pattern.compile(
		"\\s*SELECT\\s+\\w+\\s+FROM\\s+(\\w+)\\s+WHERE\\s+(\\w+)" + LITERAL, Pattern.CASE_INSENSITIVE);
	private static final Pattern QUALIFICATION = Pattern.compile(
		"\\s*(\\w+)\\s+WHERE\\s+(\\w+)" + LITERAL, Pattern.CASE_INSENSITIVE);

	private final DfSessionManager m_manager;
	final DfDocbase m_docbase;
	private final IDfLoginInfo m_loginInfo;
	private boolean m_bConnected = true;

	DfSession(DfSessionManager pManager, DfDocbase pDocbase, IDfLoginInfo pLoginInfo)
	{
		m_manager = pManager;
		m_docbase = pDocbase;
		m_loginInfo = pLoginInfo;
	}

	public IDfSysObject getObject(IDfId pId) throws DfException
	{
		Map<String, List<String>> record = m_docbase.read(pId.getId());
		if (record == null)
			throw new DfException("No object " + pId.getId() + " in docbase " + getDocbaseName());
		return new DfSysObject(this, record);
	}

	public IDfSysObject getObjectByQualification(String pStrQualification) throws DfException
	{
		List<DfSysObject> found = select(QUALIFICATION, pStrQualification);
		return found.isEmpty() ? null : found.get(0);
	}

	IDfCollection query(String pStrDql) throws DfException
	{
		return new DfCollection(select(SELECT, pStrDql));
	}

	private List<DfSysObject> select(Pattern pPattern, String pStrQuery) throws DfException
	{
		// Only the single-condition form with one quoted literal is matched, and anything else
		// throws, unlike DFC, which hands the whole DQL or qualification to the server.
		Matcher matcher = pPattern.matcher(String.valueOf(pStrQuery));
		if (!matcher.matches())
			throw new DfException("Query not understood: " + pStrQuery);
		return wrap(m_docbase.find(matcher.group(1), matcher.group(2),
			matcher.group(3).replace("''", "'")));
	}

	List<DfSysObject> wrap(List<Map<String, List<String>>> pRecords)
	{
		List<DfSysObject> result = new ArrayList<>();
		for (Map<String, List<String>> record : pRecords)
			result.add(new DfSysObject(this, record));
		return result;
	}

	public IDfSysObject newObject(String pStrType)
	{
		Map<String, List<String>> record = new LinkedHashMap<>();
		record.put("r_object_id", new ArrayList<>(List.of(m_docbase.newId())));
		record.put("r_object_type", new ArrayList<>(List.of(pStrType)));
		return new DfSysObject(this, record);
	}

	public IDfACL getACL(String pStrDomain, String pStrName) throws DfException
	{
		for (DfSysObject acl : wrap(m_docbase.find("dm_acl", "object_name", pStrName)))
		{
			if (acl.getString("owner_name").equals(pStrDomain))
				return acl;
		}
		throw new DfException("No ACL " + pStrName + " of " + pStrDomain);
	}

	/**
	 * Walks the path from a dm_cabinet down, one object_name a step, through the objects linked
	 * in the one before.
	 */
	public IDfFolder getFolderByPath(String pStrPath) throws DfException
	{
		List<Map<String, List<String>>> records = m_docbase.readAll();
		Map<String, List<String>> found = null;
		for (String strName : pStrPath.replaceFirst("^/", "").split("/"))
		{
			String strParentId = found == null ? null : DfDocbase.first(found, "r_object_id");
			found = null;
			for (Map<String, List<String>> record : records)
			{
				List<String> folderIds = record.getOrDefault("i_folder_id", List.of());
				if (strName.equals(DfDocbase.first(record, "object_name")) && (strParentId == null
					? "dm_cabinet".equals(DfDocbase.first(record, "r_object_type"))
					: folderIds.contains(strParentId)))
				{
					found = record;
					break;
				}
			}
			if (found == null)
				return null;
		}
		return new DfSysObject(this, found);
	}

	public String getDocbaseName()
	{
		return m_docbase.getName();
	}

	public IDfLoginInfo getLoginInfo()
	{
		return m_loginInfo;
	}

	public String getLoginTicket()
	{
		// A random UUID, unlike DFC, where the server issues a ticket that can stand in for the
		// user's password when signing in.
		return UUID.randomUUID().toString();
	}

	public IDfClient getClient()
	{
		return m_manager.getClient();
	}

	public IDfSessionManager getSessionManager()
	{
		return m_manager;
	}

	public boolean isConnected()
	{
		return m_bConnected;
	}

	void disconnect()
	{
		m_bConnected = false;
	}
}
