// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.common;

/**
 * A docbase operation failed.
 */
public class DfException extends Exception
{
	public DfException(String pStrMessage)
	{
		super(pStrMessage);
	}
}
