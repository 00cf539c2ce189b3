// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ThreadLocalRandom;

/**
 * One docbase, as one session manager sees it: the folder named after the docbase under the
 * folder that the system property dfc.docbase.root names. Each object is the plain text file
 * &lt;r_object_id&gt;.obj, one "attribute=value" line a value (a repeating attribute has a line
 * for each of its values); its content is the file &lt;r_object_id&gt;.content beside it.
 * While a transaction is open the writes are held here, and reads see them.
 */
class DfDocbase
{
	static final String ROOT_PROPERTY = "dfc.docbase.root";

	private final String m_strName;
	private final File m_dir;

	/**
	 * Held writes by id, a null record for a destroyed object; null while no transaction is open.
	 */
	private Map<String, Map<String, List<String>>> m_heldObjects = null;
	private Map<String, byte[]> m_heldContents = null;

	DfDocbase(String pStrName) throws DfException
	{
		m_strName = pStrName;
		m_dir = new File(System.getProperty(ROOT_PROPERTY, "."), pStrName);
		if (!m_dir.isDirectory())
			throw new DfException("No docbase " + pStrName + " in "
				+ m_dir.getAbsoluteFile().getParent());
	}

	String getName()
	{
		return m_strName;
	}

	void beginTransaction()
	{
		m_heldObjects = new LinkedHashMap<>();
		m_heldContents = new HashMap<>();
	}

	void abortTransaction()
	{
		m_heldObjects = null;
		m_heldContents = null;
	}

	void commitTransaction() throws DfException
	{
		Map<String, Map<String, List<String>>> heldObjects = m_heldObjects;
		Map<String, byte[]> heldContents = m_heldContents;
		abortTransaction();
		if (heldObjects == null)
			return;
		for (Map.Entry<String, Map<String, List<String>>> held : heldObjects.entrySet())
		{
			if (held.getValue() == null)
				destroy(held.getKey());
			else
				write(held.getKey(), held.getValue(), heldContents.get(held.getKey()));
		}
	}

	/**
	 * @return a copy of the object's attributes, or null when there is no such object.
	 */
	Map<String, List<String>> read(String pStrId) throws DfException
	{
		if (m_heldObjects != null && m_heldObjects.containsKey(pStrId))
			return copy(m_heldObjects.get(pStrId));
		File file = file(pStrId, ".obj");
		if (!file.isFile())
			return null;
		Map<String, List<String>> record = new LinkedHashMap<>();
		try
		{
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			{
				int iEquals = line.indexOf('=');
				if (iEquals > 0)
					record.computeIfAbsent(line.substring(0, iEquals), k -> new ArrayList<>())
						.add(unescape(line.substring(iEquals + 1)));
			}
		}
		catch (IOException e)
		{
			throw failure(e);
		}
		return record;
	}

	/**
	 * @return the content bytes, or null when the object has none.
	 */
	byte[] readContent(String pStrId) throws DfException
	{
		if (m_heldObjects != null && m_heldObjects.containsKey(pStrId))
		{
			if (m_heldContents.containsKey(pStrId))
				return m_heldContents.get(pStrId);
			if (m_heldObjects.get(pStrId) == null)
				return null;
		}
		File file = file(pStrId, ".content");
		try
		{
			return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		}
		catch (IOException e)
		{
			throw failure(e);
		}
	}

	/**
	 * Writes the object, and its content when pContent is not null.
	 */
	void write(String pStrId, Map<String, List<String>> pRecord, byte[] pContent) throws DfException
	{
		if (m_heldObjects != null)
		{
			m_heldObjects.put(pStrId, copy(pRecord));
			if (pContent != null)
				m_heldContents.put(pStrId, pContent);
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, List<String>> attr : pRecord.entrySet())
			for (String strValue : attr.getValue())
				text.append(attr.getKey()).append('=').append(escape(strValue)).append('\n');
		try
		{
			Files.write(file(pStrId, ".obj").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
			if (pContent != null)
				Files.write(file(pStrId, ".content").toPath(), pContent);
		}
		catch (IOException e)
		{
			throw failure(e);
		}
	}

	/**
	 * Removes the object and its content.
	 */
	void destroy(String pStrId)
	{
		if (m_heldObjects != null)
		{
			m_heldObjects.put(pStrId, null);
			m_heldContents.remove(pStrId);
			return;
		}
		file(pStrId, ".obj").delete();
		file(pStrId, ".content").delete();
	}

	/**
	 * @return the objects of the type whose attribute's first value is the given one, in id order.
	 */
	List<Map<String, List<String>>> find(String pStrType, String pStrAttr, String pStrValue)
		throws DfException
	{
		List<Map<String, List<String>>> result = new ArrayList<>();
		for (Map<String, List<String>> record : readAll())
		{
			if (pStrType.equals(first(record, "r_object_type"))
				&& pStrValue.equals(first(record, pStrAttr)))
				result.add(record);
		}
		return result;
	}

	/**
	 * @return every object, in id order.
	 */
	List<Map<String, List<String>>> readAll() throws DfException
	{
		TreeSet<String> ids = new TreeSet<>();
		String[] names = m_dir.list();
		for (String strName : names == null ? new String[0] : names)
		{
			if (strName.endsWith(".obj"))
				ids.add(strName.substring(0, strName.length() - 4));
		}
		if (m_heldObjects != null)
			ids.addAll(m_heldObjects.keySet());
		List<Map<String, List<String>>> result = new ArrayList<>();
		for (String strId : ids)
		{
			Map<String, List<String>> record = read(strId);
			if (record != null)
				result.add(record);
		}
		return result;
	}

	/**
	 * @return a 16-hex-digit id that no object of the docbase has.
	 */
	String newId()
	{
		String strId;
		do
		{
			strId = String.format("%016x", ThreadLocalRandom.current().nextLong());
		}
		while (file(strId, ".obj").exists()
			|| (m_heldObjects != null && m_heldObjects.containsKey(strId)));
		return strId;
	}

	static String first(Map<String, List<String>> pRecord, String pStrAttr)
	{
		List<String> values = pRecord.get(pStrAttr);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	private File file(String pStrId, String pStrSuffix)
	{
		return new File(m_dir, pStrId + pStrSuffix);
	}

	private static Map<String, List<String>> copy(Map<String, List<String>> pRecord)
	{
		if (pRecord == null)
			return null;
		Map<String, List<String>> copy = new LinkedHashMap<>();
		pRecord.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
		return copy;
	}

	private static String escape(String pStrValue)
	{
		return pStrValue.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String pStrValue)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < pStrValue.length(); i++)
		{
			char c = pStrValue.charAt(i);
			if (c == '\\' && i + 1 < pStrValue.length())
			{
				c = pStrValue.charAt(++i);
				c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
			}
			result.append(c);
		}
		return result.toString();
	}

	static DfException failure(IOException pCause)
	{
		DfException dfe = new DfException(pCause.toString());
		dfe.initCause(pCause);
		return dfe;
	}
}
