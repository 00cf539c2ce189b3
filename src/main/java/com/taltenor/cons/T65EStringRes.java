package com.taltenor.cons;

/**
 * This class defines and externalizes all strings used by packager.
 * Almost all of this strings are defined as a mechanism to trace 
 * all constants on one place.
 */
public class T65EStringRes
{

	// Common strings
	public static String SLASH = "/";
	/**
	 * Passed as contact info, description and minimum VM version by both deployers.
	 */
	public static String BLANK = "";     
	public static String SPACE = " ";
	public static String DOT = ".";
	public static String FORMAT_JAR = "jar";
        
	// Strings used for naming	
	public static String SBO_MODULE = "SBO";
		
	public static String SUFIX_INT_JAR_MODULE = "Int.jar";
	public static String SUFIX_IMP_JAR_MODULE = "Imp.jar";		
	public static String SUFIX_JAR_LIBRARY = ".jar";
	/**
	 * T65EModuleDeployer treats module names ending with this as non-SBO modules.
	 */
	public static String SUFIX_STATE = "State";
	public static String PREFIX_REF_NAME = "_ref_";
	public static String SUFIX_AUX_NAME = "_aux_";
	public static String SUFIX_LIBRARY_NAME = "Lib";				
	
	/**
	 * Version label that virtual-document references are bound to in T65EApplication.
	 */
	public static String VERSION_CURRENT = "CURRENT";    
	/**
	 * Version policy given to AddToPackage by both deployers.
	 */
	public static String VERSION_MINOR = "minor";
      
	public static String PATH_LIBRARIES = "/System/Java Libraries";
	public static String PATH_APPLICATIONS = "/System/Applications";
	public static String PATH_MODULE = "/System/Modules";
	public static String PATH_MODULE_SBO ="/System/Modules/SBO";
	public static String PATH_REFERENCES = "/System/Applications/_references";
	
	// Strings used in project initialization.
	public static String PRJ_DEFAULT = "bofpack";
    public static String PRJ_NAME = "BOFPackaging";
	/**
	 * These keys are set as Ant project properties by the deployers, with values from the session
	 * and the constructor arguments.
	 */
	public static String PRJ_KEY_LOGFILE = "bof.logfile";
	public static String PRJ_KEY_DOCBASE = "dctm.docbaseName";
	public static String PRJ_KEY_USER = "dctm.userName";
	public static String PRJ_KEY_TICKET = "dctm.loginTix";
	public static String PRJ_KEY_SHARED = "dctm.shared";
	public static String PRJ_KEY_DEVWS = "dctm.devws.lib";	
	public static String PRJ_KEY_JDK_HOME = "dctm.jdk.home";
	
	public static String BOF_URL_NAMESPACE = "http://packager.example";
	
	
	/**
	 * Joined to the logs path with SLASH, so "logs" gives "logs/bof.log".
	 */
	public static String BOF_LOG_FILE = "bof.log";
	/**
	 * Object spec for RemoveFromPackage, set for SBO modules only.
	 */
	public static String BOF_OBJ_SPEC = "javadoc.zip";

	// Strings used in managers
	public static String REL_BOL_DEPENDENCIES = "dm_bof_dependencies";  
	public static String ACL_BOF_DOMAIN = "dctm";
	public static String ACL_BOF_NAME = "BOF_acl";
	public static String ACL_DAB_DOMAIN = "admin";
	public static String ACL_DAB_NAME = "Acl_DAB_AppRef";
	
	// valores del atributo en el deployment descriptor
	public static String VALUE_ATTR_ASPECT = "com.documentum.fc.bof.bootstrap.DfModuleItemChangeMonitor";
	public static String VALUE_ATTR_TECHNOLOGY = "java";
	public static String VALUE_ATTR_BOF_VERSION = "2.0";
	
	// Old tbo packaging messages    
	public static String EM_SBO_NOT_FOUND = "DFC_BOF_CANNOT_FIND_OBJECT";		
	
	// Web service strings
	public static String PATH_WEB_SERVICE = "/Web Service";
}
