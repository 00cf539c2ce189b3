// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfId;

/**
 * A docbase object. An attribute that was never set reads as the empty string.
 */
public interface IDfSysObject
{
	IDfId getObjectId();

	String getObjectName();

	void setObjectName(String pStrName);

	String getString(String pStrAttr);

	void setString(String pStrAttr, String pStrValue);

	void setInt(String pStrAttr, int pValue);

	void setRepeatingString(String pStrAttr, int pIndex, String pStrValue);

	int getValueCount(String pStrAttr);

	/**
	 * @return the index of the first value equal to the given one, or -1.
	 */
	int findString(String pStrAttr, String pStrValue);

	void remove(String pStrAttr, int pIndex);

	/**
	 * Links the object into the folder at the path.
	 */
	void link(String pStrFolderPath) throws DfException;

	void setACL(IDfACL pAcl);

	/**
	 * Takes the bytes of the local file; save() stores them as the object's content.
	 */
	void setFileEx(String pStrFileName, String pStrFormat, int pPage, String pStrOtherFile)
		throws DfException;

	/**
	 * Writes the content to the local path and returns that path.
	 */
	String getFile(String pStrPath) throws DfException;

	void checkout() throws DfException;

	void cancelCheckout() throws DfException;

	void save() throws DfException;

	void destroyAllVersions() throws DfException;

	void appendPart(IDfId pComponentId, String pStrVersionLabel, boolean pUseNodeVerLabel,
		boolean pFollowAssembly, int pCopyChild) throws DfException;

	IDfVirtualDocument asVirtualDocument(String pStrVersionLabel, boolean pIncludeBrokenBindings)
		throws DfException;

	void addChildRelative(String pStrRelationName, IDfId pChildId, String pStrChildLabel,
		boolean pPermanent, String pStrDescription) throws DfException;

	/**
	 * Removes the object's relations of that name, to any child when pChildId is null.
	 */
	void removeChildRelative(String pStrRelationName, IDfId pChildId, String pStrChildLabel)
		throws DfException;
}
