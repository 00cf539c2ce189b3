package com.taltenor.appl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocument;
import com.documentum.fc.client.IDfVirtualDocumentNode;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

/**
 * This class represents an application. No creation is allowed via this class.
 * Only virtual references could be assigned or removed from this class.
 * Virtual references are done on the CURRENT version of the application. Using
 * this API, it is possible to assign/remove references from CURRENT version and
 * create a new version.
 */
public class T65EApplication
{		
	/**
	 * The current DFC session. 
	 */
	private IDfSession m_dfSession;	
	
	// The id of the application binded to this instance
	private String m_strAppId;
		

    /**
     * Creates the object.
     * @param pStrApplication is the name of the application. 
     * @param pDfSession is the existing DFC session
     * @throws DfException
     */
    public T65EApplication(String pStrApplication, IDfSession pDfSession)
		throws DfException
	{			
		m_dfSession = pDfSession; 
		// The lookup runs once, here. If no application has this name, m_strAppId stays null;
		// isExistingApplication reports that, and the other methods build a DfId from it.
		m_strAppId = getApplicationIdByQualification(pStrApplication);		
	}
		
	/**
     * Returns the id of the binded application.
     * @return the application id.
    */
    public String getApplicationId()
	{
		return m_strAppId;
	}

	/**
     * Gets the docbase id of the application identified by the its qualification.
     * @param pStrAppName is the name of the application.
     * @return the object id.
     * @throws DfException
     */
	private String getApplicationIdByQualification(String pStrAppName)
		throws DfException
	{
		String strQuery = null;
		String strResult = null;
		IDfCollection idfColl = null;

		try
		{
			// Single quotes in the name are doubled below so the name stays one DQL string
			// literal. A null name is appended as the text "null" and matched literally.
			IDfQuery dfQuery = new DfQuery();

			// Prepare the DQL for finding the application by name
			strQuery = new StringBuffer(" SELECT ")
				.append(T65EAttributes.ATTR_R_OBJECT_ID)
				.append(" FROM ")
				.append(T65EAttributes.TYPE_APPLICATION)
				.append(" WHERE ")
				.append(T65EAttributes.ATTR_OBJECT_NAME)
				.append(" = '")
				.append(pStrAppName == null ? null : pStrAppName.replace("'", "''"))
				.append("'")
				.toString();

			// Assign DQL
			dfQuery.setDQL(strQuery);
		
			// Execute query
			idfColl = dfQuery.execute(m_dfSession, 1);
		
			// Get collection objects
			if (idfColl.next())
			{
				// Only the first row is read. If several applications share the name, the id
				// returned depends on result order. With no rows the method returns null.
				strResult = idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID);
			}			 
		}
		finally
		{			
			// Close idfColl
			try 
			{
				// Close failures are swallowed so they cannot replace the query's own exception or
				// the id already read.
				if (idfColl != null)
				{
					idfColl.close();						
				}				
			}
			catch (Exception e)
			{
				// avoid exception throwing
			}
		}

		return strResult;
	}
	
	/**
     * Add the given module to the Application list.
     * @param pStrComponentId is the docbase id of the SBO to be added to
     * the Application list.
     * @throws DfException  if the reference does not exist in the application.
     */
    public void addVirtualReference(String pStrComponentId) 
		throws DfException
	{			
		// Add components to application
		IDfSysObject dfApplication = (IDfSysObject)m_dfSession.getObject(
			new DfId(m_strAppId));		
		
		// The application is checked out before its parts are changed, and save() then persists
		// the change.
		dfApplication.checkout();
		try
		{
			// The component is bound to the version labelled CURRENT, so the reference follows
			// whichever version carries that label.
			dfApplication.appendPart(
				new DfId(pStrComponentId),
				T65EStringRes.VERSION_CURRENT,
				false,
				false,
				1);			
			dfApplication.save();
		}
		catch (DfException e)
		{
			// A failed change releases the lock, so the application is not left checked out.
			dfApplication.cancelCheckout();
			throw e;
		}
	}

	/**
     * Checks if the application exists in the docbase.
     * @return true if the reference document exists. 
     */
    public boolean isExistingApplication()
	{			
		// True only when the constructor's query found a row.
		if(m_strAppId != null)
		{
			return true;
		}
		return false;		
	}		
		
    /**
     * Removes the references on the given object ids from the virtual-document hierachy.
     * @param pStrComponentIds contains the Id's of the SBO/TBO to be removed.
     * @throws DfException if the given objects does not exist in application.
     * For example if a TBO reference is tried to be removed from a 
     * Java services library.
     */
    public void removeVirtualReferences(String[] pStrComponentIds)
      throws DfException
    {
    	IDfSysObject dfApplication = (IDfSysObject)
    		m_dfSession.getObject(new DfId(m_strAppId));
    	
    	// Nodes are removed through this view of the CURRENT version and committed by the save of
    	// dfApplication below.
    	IDfVirtualDocument dfVirtualDocument = 
    		dfApplication.asVirtualDocument(
        		T65EStringRes.VERSION_CURRENT, false);
    	IDfVirtualDocumentNode dfVirtualNode = dfVirtualDocument.getRootNode();

    	// Uses the virtual-node hierarchy
    	dfApplication.checkout();
    	try
    	{
	    	// An empty array still checks out and saves the application.
	    	for (int j = 0; j < pStrComponentIds.length; j++)
	    	{
	    		// Every child is checked, as one id may be referenced by more than one child.
	    		for (int i = 0; i < dfVirtualNode.getChildCount(); i++)
	    		{
	    			IDfVirtualDocumentNode child = dfVirtualNode.getChild(i);				
					// A child matches on its ATTR_APP_OBJ_ID attribute value, not on its own object
					// id.
					IDfSysObject dfSysObject = (IDfSysObject) m_dfSession.getObject
						(child.getSelectedObject().getObjectId());				
			
					// Si lo encuentra lo borra
					if(dfSysObject.getString(T65EAttributes.ATTR_APP_OBJ_ID)
						.equals(pStrComponentIds[j]))
					{
						dfVirtualDocument.removeNode(child);
						// The next child has moved into this index.
						i--;
					}    			
				}
	    	}
			
			// Ahora que removi todas las referencias
			// guarda los cambios
			dfApplication.save();
    	}
    	catch (DfException e)
    	{
    		// A failed change releases the lock, so the application is not left checked out.
    		dfApplication.cancelCheckout();
    		throw e;
    	}
    }		
    
}
