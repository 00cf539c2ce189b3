// Plain stand-in for the BOF packaging Ant task of Documentum's deployment tooling: see README, "Stand-ins".
// It packages nothing; it checks what it was given and appends a record of it to the bof.log file.
package com.documentum.bof.ant.types;

/**
 * Carries the object spec.
 */
public class RemoveFromPackage extends PackagingValue
{
	public void setObjSpec(String pStrObjSpec)
	{
		m_strValue = pStrObjSpec;
	}
}
