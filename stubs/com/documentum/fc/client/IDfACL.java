// Stand-in for DFC (Documentum's client library) for these tools: see README, "Stand-ins".
package com.documentum.fc.client;

/**
 * A dm_acl, only handed to IDfSysObject.setACL.
 */
public interface IDfACL
{
}
