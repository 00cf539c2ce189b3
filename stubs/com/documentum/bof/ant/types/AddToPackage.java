// Plain stand-in for the BOF packaging Ant task of Documentum's deployment tooling: see README, "Stand-ins".
// It packages nothing; it checks what it was given and appends a record of it to the bof.log file.
package com.documentum.bof.ant.types;

/**
 * Carries the version policy.
 */
public class AddToPackage extends PackagingValue
{
	public void setVersionPolicy(String pStrVersionPolicy)
	{
		m_strValue = pStrVersionPolicy;
	}
}
