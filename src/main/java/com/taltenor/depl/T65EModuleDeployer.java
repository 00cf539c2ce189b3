package com.taltenor.depl;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.taltenor.exec.T65EDeployModule;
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
public class T65EModuleDeployer
{
    
	/**
	 * This logger is named after T65EDeployModule, so messages appear under that logger's name and
	 * configuration.
	 */
	private static Logger logger = Logger.getLogger(
		T65EDeployModule.class.getName());
	
	/**
	 * The current docbase session.
	 */
	protected IDfSession m_dfSession = null;  
	
	/**
	 * Name of the module to be deployed.
	 */
	protected String m_strModuleName = null;
	
	/**
	 * Path to logs directory.
	 */
	protected String m_strLogsPath = null;
	
	/**
	 * Path the docbase devws path.
	 */
	protected String m_strDctmDevwsPath = null;

	/**
	 * Path to the docbase shared path.
	 */
	protected String m_strDctmSharedPath = null;
	/**
	 * True for SBO modules; modules whose name ends with the state suffix are
	 * deployed as TBO modules.
	 */
	private boolean m_bSBOModule = false;
	
	/**
	 * Class Constructor.
	 */
	public T65EModuleDeployer()
	{   			
	}
	
	/**
	 * Creates a ModuleDeployer instance.
	 * @throws DfException 
	 */
	public T65EModuleDeployer(String pStrModuleName, String pStrSharedPath, 
		String pStrDevwsPath, String pStrLogsPath, IDfSession pDfSession) 
		throws DfException
	{
		logger.info("Initializing module deployer...");
		m_dfSession = pDfSession;
		m_strModuleName = pStrModuleName;
		m_strLogsPath = pStrLogsPath;
		m_strDctmSharedPath = pStrSharedPath;
		m_strDctmDevwsPath = pStrDevwsPath;	
		// A name ending with SUFIX_STATE, such as "OrderState", is deployed as non-SBO. Every
		// other name is deployed as SBO, including one that only contains the suffix elsewhere.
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
			
			// getObjectByQualification returns null when no dmc_module has this name. Quotes in
			// the name were doubled above so it stays one literal.
			if (dfModule != null)
			{
				 packaging = new BOFPackaging(); 
				 project = new Project();
				 project.setBasedir(T65EStringRes.DOT);
				 project.setDefault(T65EStringRes.PRJ_DEFAULT);
				 project.setName(T65EStringRes.PRJ_NAME);
				 // String.valueOf turns a null logs path into "null/bof.log" instead of failing.
				 // "/tmp/logs" gives "/tmp/logs/bof.log".
				 project.setProperty(T65EStringRes.PRJ_KEY_LOGFILE, 
					new StringBuffer(String.valueOf(m_strLogsPath))
					.append(T65EStringRes.SLASH)
					.append(T65EStringRes.BOF_LOG_FILE)
					.toString());
				 project.setProperty(T65EStringRes.PRJ_KEY_DOCBASE, 
					m_dfSession.getDocbaseName());
			 	 project.setProperty(T65EStringRes.PRJ_KEY_USER, 
					m_dfSession.getLoginInfo().getUser());
				 // The session's login ticket is passed as the credential under PRJ_KEY_TICKET.
				 project.setProperty(T65EStringRes.PRJ_KEY_TICKET, 
					m_dfSession.getLoginTicket());
				 project.setProperty(T65EStringRes.PRJ_KEY_SHARED, 
					m_strDctmSharedPath);
				 project.setProperty(T65EStringRes.PRJ_KEY_DEVWS, 
					m_strDctmDevwsPath);
			 	 project.setProperty(T65EStringRes.PRJ_KEY_JDK_HOME, getJavaHome());
			 
			 // The project is attached before init(), as with any Ant task created outside a build
			 // file.
			 packaging.setProject(project);
			 packaging.init();
			 packaging.setContactInfo(T65EStringRes.BLANK);      
			 packaging.setDescription(T65EStringRes.BLANK);      
			 packaging.setMinVMVersion(T65EStringRes.BLANK);
			 packaging.setGenerateWebService(false);
			 packaging.setNamespace(T65EStringRes.BOF_URL_NAMESPACE);
			 if (m_bSBOModule)
			 {
				 packaging.setModuleType(T65EStringRes.SBO_MODULE);      				 				 
			 }
			 else
			 {
				 // A null module type is used for names ending with SUFIX_STATE.
				 packaging.setModuleType(null); 				 				 
			 }
			 
			 packaging.setModuleName(dfModule.getObjectName());      
			 dataType = packaging.createPrimaryClass();
			 dataType.setName(dfModule.getString(T65EAttributes.ATTR_PRIMARY_CLASS));
			 addToPackage = packaging.createAddToPackage();
			 addToPackage.setVersionPolicy(T65EStringRes.VERSION_MINOR);
			 fromPackage = packaging.createRemoveFromPackage();
			 // The object spec is set only for SBO modules.
			 if (m_bSBOModule)
			 {
				 fromPackage.setObjSpec(T65EStringRes.BOF_OBJ_SPEC);
			 }	      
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
	
	/**
	 * Gets the Java Home.
	 * @return The Java Home.
	 * @throws Exception
	 */
	protected String getJavaHome() throws Exception
	{
		String strJavaHome = System.getProperty("java.home");
		
		// Verify that the JRE directory exists.
	    if (strJavaHome != null) 
		{
		   
			// If Java Home specifies the JRE directory, remove this directory
	        if (strJavaHome.endsWith("/jre")) 
	        {
	        	// Four is the length of "/jre", so "/opt/jdk/jre" becomes "/opt/jdk". Only a
	        	// forward-slash suffix is trimmed.
	        	strJavaHome = strJavaHome.substring(0, strJavaHome.length() - 4);
	        }    
		}
	    else
	    {
			// Reached only when the java.home system property is unset.
			throw new Exception("java.home not found!!");
	    }	    
		
		return strJavaHome;
	}
	
}
