// Plain stand-in for the BOF packaging Ant task of Documentum's deployment tooling: see README, "Stand-ins".
// It packages nothing; it checks what it was given and appends a record of it to the bof.log file.
package com.documentum.bof.ant.types;

/**
 * The one value a nested element of BOFPackaging carries; toString gives it, or null when it was
 * not set.
 */
abstract class PackagingValue
{
	String m_strValue = null;

	public String toString()
	{
		return m_strValue;
	}
}
