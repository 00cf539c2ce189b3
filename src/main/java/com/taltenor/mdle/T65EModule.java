package com.taltenor.mdle;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.DfServiceException;
import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfFolder;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class T65EModule
{
	
	private IDfSession	m_dfSession		= null;		
	private String		m_strModuleId	= null;		
	private String		m_strReferenceId= null;		
	private String      m_strJarsPath   = null;		
	private String		m_strPrimaryClass	= null; 
	private boolean		m_bSBOModule 	= false;		
	
    //Logging facility            
    private static Logger logger = Logger.getLogger(T65EModule.class.getName());
	/**
	 * Constructor.
	 */
	public T65EModule(String pStrModuleName, IDfSession pDfSession) throws DfException
	{
		m_dfSession = pDfSession;		
		// Stays null when no module with this name exists; isExistingModule depends on that.
		m_strModuleId = getModuleIdByQualification(pStrModuleName);	
		// Only a name ending in SUFIX_STATE makes a non-SBO module; every other name, including
		// one with no suffix, is treated as SBO.
		if (pStrModuleName.endsWith(T65EStringRes.SUFIX_STATE))
		{
			m_bSBOModule = false;
			logger.info("Module is not SBO");
		}
		else
		{
			m_bSBOModule = true;
			logger.info("Module is SBO");
		}
	}
	/**
	 * Constructor.
	 */
	public T65EModule(String pStrModuleName, String pStrJarsPath, IDfSession pDfSession) throws Exception
	{
		this(pStrModuleName, pDfSession);		
		// This must be set before the next line, because getModulePrimaryClass builds the jar path
		// from m_strJarsPath.
		m_strJarsPath = pStrJarsPath;	
		m_strPrimaryClass = getModulePrimaryClass(pStrModuleName);		
		logger.info("Module primary class: " + m_strPrimaryClass);
	}
	/*--------------------------------------------------------------------------
	Ads Module to Docbase.
	Ads link to Modules Folder
	Ads Docbase Link to Application
	--------------------------------------------------------------------------*/
	public void createModule(String pStrAppId, String pStrModuleName) throws Exception
	{
		IDfACL dfACL;
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.newObject(T65EAttributes.TYPE_MODULE);		
		//Recover ACL and Module Parent Document Application				
		dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
		IDfSysObject dfApplication = (IDfSysObject)m_dfSession.getObject(new DfId(pStrAppId));		
		//Set Module Attributtes.
		dfModule.setObjectName(pStrModuleName);
		// This is null if the module came from the two-argument constructor or no jar entry
		// matched the module name.
		dfModule.setString(T65EAttributes.ATTR_PRIMARY_CLASS, m_strPrimaryClass);
		dfModule.setString(T65EAttributes.ATTR_TECHNOLOGY, T65EStringRes.VALUE_ATTR_TECHNOLOGY);
		if (m_bSBOModule)
		{
			dfModule.setString(T65EAttributes.ATTR_MODULE_TYPE, T65EStringRes.SBO_MODULE);	
			dfModule.link(T65EStringRes.PATH_MODULE_SBO);												
			dfModule.setString(T65EAttributes.ATTR_BOF_VERSION, T65EStringRes.VALUE_ATTR_BOF_VERSION);
		}
		else
		{
			// Non-SBO modules get the SPACE constant as their module type and are linked under
			// PATH_MODULE, not PATH_MODULE_SBO.
			dfModule.setString(T65EAttributes.ATTR_MODULE_TYPE, T65EStringRes.SPACE);	
			dfModule.link(T65EStringRes.PATH_MODULE);
		}		
		dfModule.setACL(dfACL);
		//Link to Application
		dfModule.link(T65EStringRes.PATH_APPLICATIONS + T65EStringRes.SLASH + dfApplication.getObjectName());		
		//Save changes.
		dfModule.save();
		//Set Module Id.
		m_strModuleId = dfModule.getObjectId().getId();
	}
	/*--------------------------------------------------------------------------
	Ads Module Jars to Docbase.
	--------------------------------------------------------------------------*/
	public void createModuleJars() throws DfException
	{
		IDfACL dfACL;		
		IDfSysObject dfModuleInt;
		IDfSysObject dfModuleImp;		
		String strModulePath = null;
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));
		//Recover ACL.
		dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
		// This choice of folder must match the folder createModule linked the module to.
		if (m_bSBOModule)		
			strModulePath = T65EStringRes.PATH_MODULE_SBO + T65EStringRes.SLASH + dfModule.getObjectName();
		else
			strModulePath = T65EStringRes.PATH_MODULE + T65EStringRes.SLASH + dfModule.getObjectName();
		//Ads Module Interface Jar to Docbase.		
		dfModuleInt = (IDfSysObject)m_dfSession.newObject(T65EAttributes.TYPE_JAR);		
		// removeModuleJars rebuilds this name from the same suffix to find the jar, so both must
		// use the same suffix.
		dfModuleInt.setObjectName(dfModule.getObjectName() + T65EStringRes.SUFIX_INT_JAR_MODULE);
		dfModuleInt.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME, 0, T65EStringRes.VALUE_ATTR_ASPECT);
		// 1 marks the interface jar here and 2 marks the implementation jar below, matching the
		// suffix in each name.
		dfModuleInt.setInt(T65EAttributes.ATTR_JAR_TYPE, 1);
		dfModuleInt.setACL(dfACL);
		dfModuleInt.link(strModulePath);
		// The content file is read from m_strJarsPath plus the object name, so the local interface
		// jar must be named exactly module name plus SUFIX_INT_JAR_MODULE. m_strJarsPath is set
		// only by the three-argument constructor.
		dfModuleInt.setFileEx(m_strJarsPath + T65EStringRes.SLASH + dfModuleInt.getObjectName(), 
								T65EStringRes.FORMAT_JAR, 0, null);
		dfModuleInt.save();
		//Ads Module Implementation Jar to Docbase.		
		dfModuleImp = (IDfSysObject)m_dfSession.newObject(T65EAttributes.TYPE_JAR);		
		dfModuleImp.setObjectName(dfModule.getObjectName() + T65EStringRes.SUFIX_IMP_JAR_MODULE);
		dfModuleImp.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME, 0, T65EStringRes.VALUE_ATTR_ASPECT);
		dfModuleImp.setInt(T65EAttributes.ATTR_JAR_TYPE, 2);
		dfModuleImp.setACL(dfACL);
		dfModuleImp.link(strModulePath);
		dfModuleImp.setFileEx(m_strJarsPath + T65EStringRes.SLASH + dfModuleImp.getObjectName(), 
 								T65EStringRes.FORMAT_JAR, 0, null);
		dfModuleImp.save();
	}
	/*--------------------------------------------------------------------------
	Ads Module to Docapp by Id.
	--------------------------------------------------------------------------*/
	public void insertModuleInDocapp(String pStrAppId) throws DfException
	{
		IDfSysObject dfApplication = (IDfSysObject)m_dfSession.getObject(new DfId(pStrAppId));		
		//Append Module Docapp Reference
		int iLastPos = dfApplication.getValueCount(T65EAttributes.ATTR_APPLICATION_OBJECT_ID);		
		//Check Out Application		
		dfApplication.checkout();		
		// The application was checked out first, so this change is saved on the checked-out
		// object.
		dfApplication.setRepeatingString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, iLastPos, m_strModuleId);
		//Modifies Docapp
		dfApplication.save();
	}	
	/*--------------------------------------------------------------------------
	Ads Module Reference to Docbase.
	 --------------------------------------------------------------------------*/
	public void createModuleReference() throws DfException
	{		
		IDfACL dfACL;		
		
		//Recover ACL				
		dfACL = m_dfSession.getACL(T65EStringRes.ACL_DAB_DOMAIN, T65EStringRes.ACL_DAB_NAME);		
		//Referencia al objeto dodapp.
		IDfSysObject idfReference = (IDfSysObject)m_dfSession.newObject(T65EAttributes.TYPE_APP_REF);							
		//Set Module Reference Attributtes.
		idfReference.setObjectName(T65EStringRes.PREFIX_REF_NAME + m_strModuleId);		
		// The reference points at m_strModuleId, so the module must exist or be created before
		// this call.
		idfReference.setString(T65EAttributes.ATTR_APP_OBJ_ID, m_strModuleId);
		//Link to References Folder
		idfReference.link(T65EStringRes.PATH_REFERENCES);		
		idfReference.setACL(dfACL);
		//Save changes.
		idfReference.save();		
		m_strReferenceId = idfReference.getObjectId().getId();		
	}	
	/*--------------------------------------------------------------------------
	Checks whether the Module is registered or not to Registry .
	--------------------------------------------------------------------------*/
	public boolean isModuleRegisteredInRegistry() throws DfException
	{
		String strModuleName = null;
		boolean bResult = false;
		
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));
		// Any DfServiceException means the module is not registered. getObject runs outside the
		// try, so its DfException propagates.
		try
		{
			//Recover Module name.
			strModuleName = dfModule.getObjectName();			
			//Try to instantiate the Module Service.
			m_dfSession.getClient().newService(strModuleName, m_dfSession.getSessionManager());
			bResult = true;
		}
		catch (DfServiceException dfse)
		{
			bResult = false;
		}
		return bResult;
	}	
	/*--------------------------------------------------------------------------
	Checks whether the Module is removed or not from Registry .
	--------------------------------------------------------------------------*/
	public boolean isModuleRemovedFromRegistry(String pStrModuleName) throws DfException
	{
		boolean bResult = true;		
		
		try
		{		
			// If the service is created, the module is still registered.
			m_dfSession.getClient().newService(pStrModuleName, m_dfSession.getSessionManager());
			bResult = false;
		}
		catch (DfServiceException dfse)
		{
			// Only the specific not-found message id counts as removed; any other service error is
			// reported as not removed.
			if (dfse.getMessageId().equals(T65EStringRes.EM_SBO_NOT_FOUND))
				bResult = true;
			else
			{
				//ERROR Inesperado, mostrar traza y suponer que el registro no ha sido borrado.
				dfse.printStackTrace();
				bResult = false;
			}
		}
		return bResult;
	}	
	/*--------------------------------------------------------------------------
	Recovers Module Id from its name if the Module exists in Docbase.
	--------------------------------------------------------------------------*/
	private String getModuleIdByQualification(String pStrModuleName) throws DfException
	{
		String strResult = null;
		String strQuery = null;
		IDfQuery dfQuery = null;
		IDfCollection idfColl = null;
		try
		{
			dfQuery = new DfQuery();
			//Build Dql query
			strQuery = " SELECT " + T65EAttributes.ATTR_R_OBJECT_ID + " FROM " + T65EAttributes.TYPE_MODULE + 
					   " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + escapeDqlLiteral(pStrModuleName) + "'"; 
			dfQuery.setDQL(strQuery);
			//Exec query
			idfColl = dfQuery.execute(m_dfSession, IDfQuery.DF_QUERY);			
			//Recover ModuleId
			if (idfColl.next())
				strResult = idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID);
		}
		finally
		{
			// Close errors are swallowed so they cannot hide an exception thrown by the query.
			try
			{
				if (idfColl!= null)
					idfColl.close();
			}
			catch (Exception e){}
		}		
		return strResult;
	}
	/*--------------------------------------------------------------------------
	Doubles single quotes so the value can be used inside a DQL string literal.
	--------------------------------------------------------------------------*/
	private static String escapeDqlLiteral(String pStrValue)
	{
		if (pStrValue == null)
			return null;
		// Doubling quotes keeps the value inside one DQL literal; for example "O'Neil" becomes
		// "O''Neil".
		return pStrValue.replace("'", "''");
	}
	/*--------------------------------------------------------------------------
	This method search in JAR files in file system for JAR containing pStrModuleName
	string in zip entries to recover Module primary class.
	--------------------------------------------------------------------------*/
	private String getModulePrimaryClass(String pStrModuleName) throws Exception
	{
		String strResult = null;	
		String					strAuxContent    = null;
		File					file = null;		
		Enumeration				enumeration = null;	
		ZipFile					zipFile = null;
		try
		{			
			file = new File(m_strJarsPath + T65EStringRes.SLASH + pStrModuleName + T65EStringRes.SUFIX_IMP_JAR_MODULE);
			logger.info("Searching module implementation jar in path " + m_strJarsPath + 
				   		 T65EStringRes.SLASH + pStrModuleName + T65EStringRes.SUFIX_IMP_JAR_MODULE);
			zipFile = new ZipFile(file);
			enumeration = zipFile.entries();	        
	        while(enumeration.hasMoreElements()) 
	        {
	            ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();            
	            //Check if the zip entry is the primary class.	            
	            strAuxContent = zipEntry.getName();
	            // Only the first entry whose path contains the module name is used. Its name is
	            // assumed to end in ".class", six characters, which the next line strips; for
	            // example "com/x/FooImpl.class" becomes "com.x.FooImpl" after the slashes turn
	            // into dots.
	            if (strAuxContent.indexOf(pStrModuleName) >= 0)
	            {
	            	//Recover Module primary class.	
	            	strAuxContent = strAuxContent.substring(0, (strAuxContent.length() - 6));
	            	strResult = strAuxContent.replace(T65EStringRes.SLASH.charAt(0), T65EStringRes.DOT.charAt(0));
	            	break;
	            }
	        }
	   	}
		catch (ZipException ze)
		{
			throw ze;
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		finally
		{
			if (zipFile != null)
			{
				zipFile.close();
			}
		}
		return strResult;
	}	
	/*--------------------------------------------------------------------------
	Getters
	--------------------------------------------------------------------------*/
	public String getModuleId()
	{
		return m_strModuleId;		
	}
	public String getReferenceId()
	{
		return m_strReferenceId;		
	}	
	/*--------------------------------------------------------------------------
	Checks whether the Module exists in Docbase.
	--------------------------------------------------------------------------*/
	public boolean isExistingModule()
	{
		// A null id means the name lookup found no module and no module has been created or set
		// since.
		if (m_strModuleId == null)
			return false;
		return true;
	}
	/*--------------------------------------------------------------------------
	Dereference Module Id in Docapp.
	--------------------------------------------------------------------------*/
	public void removeModuleFromDocapp(String pStrAppId) throws DfException
	{
		IDfSysObject dfApplication = (IDfSysObject)m_dfSession.getObject(new DfId(pStrAppId));		
		//Remove Module Docapp Reference
		int iPos = dfApplication.findString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, m_strModuleId);
		// findString gives a negative index when the id is absent; then nothing is checked out or
		// saved. Only the first occurrence is removed.
		if (iPos >= 0)
		{
			//Check Out Application		
			dfApplication.checkout();			
			//Remove Reference of Module in Docapp
			dfApplication.remove(T65EAttributes.ATTR_APPLICATION_OBJECT_ID,iPos);
			//Modifies Docapp
			dfApplication.save();
		}
	}
	/*--------------------------------------------------------------------------
	Remove Module Dependencies to Docapp.
	--------------------------------------------------------------------------*/
	public void removeModuleFromDocappRels() throws DfException
	{
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));		
		//BOL_DEPENDENCIES relationship 
		dfModule.removeChildRelative(T65EStringRes.REL_BOL_DEPENDENCIES, null, null);
	}
	/*--------------------------------------------------------------------------
	Remove Module Document.
	--------------------------------------------------------------------------*/
	public void removeModuleFromDocbase() throws DfException
	{
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));		
		//Destroy Document and its content.
		dfModule.destroyAllVersions();
	}
	/*--------------------------------------------------------------------------
	Removes Module Jars from Docbase.
	--------------------------------------------------------------------------*/
	public void removeModuleJars() throws DfException
	{									
		IDfSysObject dfModuleInt;
		IDfSysObject dfModuleImp;		
		
		IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));		
		//Create interface and implementation Jar Names.
		String strModuleIntName = dfModule.getObjectName() + T65EStringRes.SUFIX_INT_JAR_MODULE;
		String strModuleImpName = dfModule.getObjectName() + T65EStringRes.SUFIX_IMP_JAR_MODULE;
		//Remove Module Interface Jar to Docbase.
		String strQualInt = T65EAttributes.TYPE_JAR + " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + 
							escapeDqlLiteral(strModuleIntName) + "'";
		// The names are the same ones createModuleJars used, so both jars are expected to exist.
		dfModuleInt = (IDfSysObject)m_dfSession.getObjectByQualification(strQualInt);		
		dfModuleInt.destroyAllVersions();			
		//Remove Module Implementation Jar to Docbase.
		String strQualImp = T65EAttributes.TYPE_JAR + " WHERE " + T65EAttributes.ATTR_OBJECT_NAME + " = '" + 
							escapeDqlLiteral(strModuleImpName) + "'";
		dfModuleImp = (IDfSysObject)m_dfSession.getObjectByQualification(strQualImp);		
		dfModuleImp.destroyAllVersions();
	}
	/*--------------------------------------------------------------------------	
	Removes the Module WebService folders from the Application folder
    and from the SBO Module folder.
	--------------------------------------------------------------------------*/
	public void removeModuleWebService(String pStrAppId) throws DfException
	{
		String strWSPath = null;		
		IDfFolder dfFolder;
		IDfCollection idfColl = null;
		
		try
		{
			IDfSysObject dfApplication = (IDfSysObject)m_dfSession.getObject(new DfId(pStrAppId));
			IDfSysObject dfModule = (IDfSysObject)m_dfSession.getObject(new DfId(m_strModuleId));			
			//Se borra el servicio web conectado de la carpeta del Module en la Application			
			strWSPath = T65EStringRes.PATH_APPLICATIONS + T65EStringRes.SLASH +
			dfApplication.getObjectName() + T65EStringRes.SLASH +
			dfModule.getObjectName() + T65EStringRes.PATH_WEB_SERVICE;
			// Either web service folder may be absent, so each is checked for null before anything
			// is destroyed.
			dfFolder = m_dfSession.getFolderByPath(strWSPath);
			if (dfFolder != null)
			{		
				idfColl = dfFolder.getContents(T65EAttributes.ATTR_R_OBJECT_ID);				
				// The contents are destroyed before the folder so that the folder is empty when it
				// is destroyed.
				while (idfColl.next())
				{
					IDfSysObject dfSysObject = (IDfSysObject)m_dfSession.getObject(new DfId(idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID)));
					dfSysObject.destroyAllVersions();
				}			
				// Setting the collection to null after closing keeps the finally block from
				// closing it again. The second collection is closed only by the finally block.
				idfColl.close();
				idfColl = null;
				//Remove WebService Folder
				dfFolder.destroyAllVersions();
			}	
			//Se borra el servicio web conectado de la carpeta SBO del Module			
			strWSPath = T65EStringRes.PATH_MODULE_SBO + T65EStringRes.SLASH +
						dfModule.getObjectName() + T65EStringRes.PATH_WEB_SERVICE;
			// The SBO folder path is tried whatever m_bSBOModule holds.
			dfFolder = m_dfSession.getFolderByPath(strWSPath);
			if (dfFolder != null)
			{
				idfColl = dfFolder.getContents(T65EAttributes.ATTR_R_OBJECT_ID);
				while (idfColl.next())
				{
					IDfSysObject dfSysObject = (IDfSysObject)m_dfSession.getObject(new DfId(idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID)));
					dfSysObject.destroyAllVersions();
				}			
				dfFolder.destroyAllVersions();
			}
		}
		finally
		{
			try
			{
				if (idfColl != null)
					idfColl.close();
			}
			catch (Exception e){}
		}		
		
	}
	/**
	 * Overrides the id found by name; every later call that loads the module uses this value.
	 */
	public void setModuleId(String moduleId) {
	   m_strModuleId = moduleId;             
	}
}
