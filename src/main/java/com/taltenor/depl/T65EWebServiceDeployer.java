/*
 * Deploys a named module as an SBO web service through the BOF packaging Ant task, reusing the
 * session, paths and logs folder held by the parent deployer. The constructor hands everything
 * except the WAR name to the parent and keeps that name for deployModule. deployModule looks the
 * module up by object name, fills an Ant project with session and path properties, configures the
 * packaging task for web-service output into the given WAR, and runs it. A missing module raises
 * an exception before any packaging starts.
 */
package com.taltenor.depl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.bof.ant.BOFPackaging;
import com.documentum.bof.ant.types.AddToPackage;
import com.documentum.bof.ant.types.NamedDataType;
import com.documentum.bof.ant.types.RemoveFromPackage;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;

import java.util.logging.Logger;

import org.apache.tools.ant.Project;

/**
 * This class contains functionality for automating module deployment
 * through BOF 2 deployment manager.
 */
public class T65EWebServiceDeployer extends T65EModuleDeployer
{
    
	/**
	 * Logs under this class's own name, apart from the parent's logger.
	 */
	private static Logger logger = Logger.getLogger(T65EWebServiceDeployer.class.getName());
	
	/**
	 * Name of the WAR where the SBO should be deployed.
	 */
	private String m_strWarName = null;
	
	/**
	 * Creates a ModuleDeployer instance.
	 * @throws DfException 
	 */
	public T65EWebServiceDeployer(String pStrModuleName, String pStrWarName, 
		String pStrSharedPath, String pStrDevwsPath, String pStrLogsPath,		
		IDfSession pDfSession) throws DfException
	{
		// The parent stores the session, module name and paths, and sets its SBO flag from the
		// name suffix; this subclass never reads that flag.
		super(pStrModuleName, pStrSharedPath, 
			pStrDevwsPath, pStrLogsPath, pDfSession);
		logger.info("Module will be deployed as Web Service");		
		m_strWarName = pStrWarName;
	}
	
	/**
	 * Deploys TBO/SBO modules.
	 * @throws Exception.
	 */
	public void deployModule() throws Exception
	{				
		// Create the query for obtaining the specific module.
		IDfSysObject dfModule = (IDfSysObject) m_dfSession.getObjectByQualification(
				new StringBuffer()
				.append(T65EAttributes.TYPE_MODULE)
				.append(" where ").append(T65EAttributes.ATTR_OBJECT_NAME)
				.append(" = '")
				.append(m_strModuleName.replace("'", "''"))
				.append("'")
				.toString());
		Project project = null;
		BOFPackaging packaging = null;
		NamedDataType dataType = null;
		AddToPackage addToPackage = null;
		RemoveFromPackage fromPackage = null;
		
		// A null lookup result means no module has that name, so the else branch throws instead of
		// deploying.
		if (dfModule != null)
		{
			 packaging = new BOFPackaging(); 
			 project = new Project();
			 project.setBasedir(T65EStringRes.DOT);
			 project.setDefault(T65EStringRes.PRJ_DEFAULT);
			 project.setName(T65EStringRes.PRJ_NAME);
			 // For a logs path of "/tmp/logs" this gives "/tmp/logs/bof.log"; a null path becomes
			 // "null/bof.log" through String.valueOf.
			 project.setProperty(T65EStringRes.PRJ_KEY_LOGFILE, 
			 	new StringBuffer(String.valueOf(m_strLogsPath))
			 	.append(T65EStringRes.SLASH)
			 	.append(T65EStringRes.BOF_LOG_FILE)
			 	.toString());
			 project.setProperty(T65EStringRes.PRJ_KEY_DOCBASE, 
			 	m_dfSession.getDocbaseName());
		 	 // The packaging task gets the session's user and login ticket rather than a password.
		 	 project.setProperty(T65EStringRes.PRJ_KEY_USER, 
		 		m_dfSession.getLoginInfo().getUser());
			 project.setProperty(T65EStringRes.PRJ_KEY_TICKET, 
			 	m_dfSession.getLoginTicket());
			 project.setProperty(T65EStringRes.PRJ_KEY_SHARED, 
			 	m_strDctmSharedPath);
			 project.setProperty(T65EStringRes.PRJ_KEY_DEVWS, 
			 	m_strDctmDevwsPath);
		 	 // getJavaHome throws if java.home is unset and trims a trailing "/jre", so
		 	 // "/opt/jdk/jre" becomes "/opt/jdk".
		 	 project.setProperty(T65EStringRes.PRJ_KEY_JDK_HOME, getJavaHome());
		 
		 packaging.setProject(project);
		 // The project is attached before init, so init runs with the properties set above.
		 packaging.init();
		 packaging.setContactInfo(T65EStringRes.BLANK);      
		 packaging.setDescription(T65EStringRes.BLANK);      
		 packaging.setMinVMVersion(T65EStringRes.BLANK);
		 // Unlike the parent, web-service generation is on and the stored WAR name is the target.
		 packaging.setGenerateWebService(true);
		 packaging.setTargetWARs(m_strWarName);   
		 packaging.setNamespace(T65EStringRes.BOF_URL_NAMESPACE);
		 // The type is always SBO, even for a module name ending in the state suffix.
		 packaging.setModuleType(T65EStringRes.SBO_MODULE);      
		 packaging.setModuleName(dfModule.getObjectName());      
		 dataType = packaging.createPrimaryClass();
		 dataType.setName(dfModule.getString(T65EAttributes.ATTR_PRIMARY_CLASS));
		 addToPackage = packaging.createAddToPackage();
		 addToPackage.setVersionPolicy(T65EStringRes.VERSION_MINOR);
		 fromPackage = packaging.createRemoveFromPackage();
		 // The object spec is set on every run, not only for SBO-named modules as in the parent.
		 fromPackage.setObjSpec(T65EStringRes.BOF_OBJ_SPEC);
		 packaging.execute();      			
		}			
		else
		{
			// no module is found in the docbase, so throw exception 				
			throw new Exception(
				new StringBuffer("Module ")
				.append(m_strModuleName)
				.append(" cannot be deployed as it does not exist in docbase.")
				.toString());
		}			
	}		
	
}
