// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.common;

/**
 * The r_object_id of a docbase object.
 */
public interface IDfId
{
	String getId();
}
