package com.taltenor.libr;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.fc.client.DfQuery;
import com.documentum.fc.client.IDfACL;
import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfQuery;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;

/**  
 * Classe
 * T65_Eliminar Applications - Handler (T65EJavaLibrary)
 * 
 *@Pacote  com.taltenor.libr
 */
public class T65EJavaLibrary {
	/** Session de Conexão para consultas/pesquisas/execução */
	private IDfSession m_dfSession;
	/** Identificador único da Biblioteca de CLasses */
	private String m_strLibraryId;
	/** Identificador único do Reference da Biblioteca de Classes */
	private String m_strReferenceId;
	/** Localização dos jars da biblioteca */
	private String m_strJarsPath;
	
	/**
	 * Constructor.
	 * @throws DfException 
	 */
	public T65EJavaLibrary(String pStrLibraryName , IDfSession pDfSession) throws DfException{
		/** Set the session */
		m_dfSession = pDfSession;
		/** Set the Identifier */
		m_strLibraryId = getLibraryIdByQualification(pStrLibraryName);
	}
	    
	/**
	 * Constructor. 
	 * @throws DfException 
	 */
	public T65EJavaLibrary(String pStrLibraryName , String pStrJarsPath , IDfSession pDfSession) throws DfException{
		/** Set the session */
		m_dfSession = pDfSession;
		/** Set da Localização da Biblioteca de Classes (jars) */
		m_strJarsPath = pStrJarsPath;
		/** Set the Identifier */
		m_strLibraryId = getLibraryIdByQualification(pStrLibraryName);
	}
	    
	/**
	 * Método..: Retrieve LibraryId by Qualification
	 * Descrição.: This one returns the object id of the Java Library with the given name, or null if none exists 
	 * Parametro.: @param pStrLibraryName
	 * Retorno.: @return
	 *  - String.
	 * Throws.: @throws <br>
	 *  - DfException.
	 */
	private String getLibraryIdByQualification(String pStrLibraryName) throws DfException {
		/** result */
		String strResult = null;
		/** qualification sql */
		String strQuery = null;
		/** collection */
		IDfCollection idfColl = null;
		// Builds a DQL query that matches the library by exact object name and reads only the
		// first returned row. Single quotes in the name are doubled so they stay inside the DQL
		// string literal; for example, the name O'Neil becomes 'O''Neil' in the WHERE clause. The
		// query has no ORDER BY, so if several libraries share a name, which one's identifier is
		// kept depends on the order the rows come back. If no row matches, the result stays null.
		// The constructors store that null, and isExistingLibrary then reports false, while the
		// methods that build a DfId from the identifier expect it to be set. A DfException from
		// building or running the query reaches the caller only after the finally block has run.
		try{
		   /** Query to bring the java library identifier */
	       IDfQuery dfQuery = new DfQuery();
	       /** StringBuffer (quotes in the name are escaped for DQL) */
	       strQuery = new StringBuffer(" SELECT ").append(T65EAttributes.ATTR_R_OBJECT_ID).append(" FROM ").append(T65EAttributes.TYPE_JAVA_LIB).append(" WHERE ").append(T65EAttributes.ATTR_OBJECT_NAME).append(" = '").append(pStrLibraryName == null ? null : pStrLibraryName.replace("'", "''")).append("'" ).toString();
	       /** set the DQL */
	       dfQuery.setDQL(strQuery);
	       /** execute the query */
	       idfColl = dfQuery.execute(m_dfSession, IDfQuery.DF_QUERY);
	       /** tratar o retorno se existir */
	       if (idfColl.next()) {
	       	  /** Valor do Identificador */
	       	  strResult = idfColl.getString(T65EAttributes.ATTR_R_OBJECT_ID);
	       } /** end if */
		} finally {
		   // Closing happens in its own try so that a failure while closing cannot replace the
		   // identifier already read. It also cannot hide a DfException thrown by the query
		   // itself. Any close error is dropped on purpose, because by this point the useful work
		   // is either done or already failing. The collection is closed on every path because an
		   // open collection keeps its query open on the session, and this class shares that
		   // session with every later call it makes.
		   try {
		       // The collection is still null when execute throws before returning, so the null
		       // check keeps the cleanup from raising a NullPointerException on top of the
		       // original error.
		       if (idfColl != null) idfColl.close();
		   } catch (Exception e) { /** Reservado */ }
		}
		/** Value */
		return strResult;
	} /** end getLibraryIdByQualification */
	
	/**
	 * Método..: Verify if library exists
	 * Descrição.: This one verify if LIBRARY exist or not...
	 * Retorno.: @return 
	 *  - boolean. */
	public boolean isExistingLibrary() {
		/** Exists or not */
		if (m_strLibraryId != null ) return true;
		/** end if */
		return false;
	} /** end isExistingLibrary */
    
 
	/***
	 * Método..: Retrieve the Library identifier
	 * Descrição.: This one return the identifier of the Java Library. 
	 * Parametro.: @return
	 *  - String. */
	public String getLibraryId() {
		/** value */
		return m_strLibraryId;
	} /** end getLibraryId */
	
	/***
	 * Método..: Retrieve the Library reference
	 * Descrição.: This one return the identifier of the Library reference. 
	 * Parametro.: @return
	 *  - String. */
	public String getReferenceId() {
		/** value */
		return m_strReferenceId;
	} /** end getReferenceId */
	
	/**
	 * Método..: Create Library 
	 * Descrição.: This one create a Java Library (dm_java) 
	 * Parametro.: @param pStrAppId
	 * - AppId.
	 * @param pStrLibraryName * - Library name
	 * Throws.: @throws
	 *  - DfException.
	 */
	public void createLibrary(String pStrAppId, String pStrLibraryName ) throws DfException {
	   /** ACL - BOF */
	   IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
	   /** Application object */
	   IDfSysObject idfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
	   /** Java Library object */
	   IDfSysObject idfLibrary = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_JAVA_LIB);
	   /** Set the name of the object */
	   idfLibrary.setObjectName(pStrLibraryName);
	   /** link to libraries path */
	   idfLibrary.link(T65EStringRes.PATH_LIBRARIES);
	   /** link to application tree */
	   idfLibrary.link(new StringBuffer().append(T65EStringRes.PATH_APPLICATIONS).append(T65EStringRes.SLASH).append(idfApplication.getObjectName()).toString());
	   /** ACL */
	   idfLibrary.setACL(dfACL);	
	   /** save */
	   idfLibrary.save();
	   /** get the ID after save */
	   m_strLibraryId = idfLibrary.getObjectId().getId();
	} /** end createLibrary */
	
	/** 
	 * Método..: Create Library.jar  
	 * Descrição.: This one import the jar file to a Documentum Repository - create a dm_jar object */
	public void createLibraryJar() throws DfException {
	   /** ACL - BOF_ACL */
	   IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_BOF_DOMAIN, T65EStringRes.ACL_BOF_NAME);
	   /** Object */
       IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));      
	   /** Jar object */
	   IDfSysObject idfLibraryJar = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_JAR);
	   /** Set the name of the object */
	   idfLibraryJar.setObjectName(new StringBuffer().append(dfLibrary.getObjectName()).append(T65EStringRes.SUFIX_JAR_LIBRARY).toString());
	   /** Aspects */
	   idfLibraryJar.setRepeatingString(T65EAttributes.ATTR_R_ASPECT_NAME, 0 , T65EStringRes.VALUE_ATTR_ASPECT);
	   /** Type Library */
	   idfLibraryJar.setInt(T65EAttributes.ATTR_JAR_TYPE, 3);
	   /** link to libraries path */
	   idfLibraryJar.link(new StringBuffer().append(T65EStringRes.PATH_LIBRARIES).append(T65EStringRes.SLASH).append(dfLibrary.getObjectName()).toString());
	   /** ACL */
	   idfLibraryJar.setACL(dfACL);
	   /** set the File content to dm_jar */
	   idfLibraryJar.setFileEx(new StringBuffer().append(m_strJarsPath).append(T65EStringRes.SLASH).append(idfLibraryJar.getObjectName()).toString(), T65EStringRes.FORMAT_JAR, 0, null);
	   /** save */
	   idfLibraryJar.save();      
	} /** end createLibraryJar */

	/**
	 * Método..: Insert Library' ID in Docbase App *  
	 * Descrição.: This one create the association between the Library and the Document Application as its code based file 
	 * Link the attached Library file with a Document Application reference <br> 
	 * Parametro.: @param pStrAppId * 
	 * Throws.: @throws * - DfException.
	 */
	public void insertLibraryInDocapp(String pStrAppId) throws DfException {
	   /** Object */
	   IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
	   /** get the last position */
	   int iLastPos = dfApplication.getValueCount(T65EAttributes.ATTR_APPLICATION_OBJECT_ID);
	   /** check out the object */
	   dfApplication.checkout();
	   /** Set the repeating value at the last position */
	   dfApplication.setRepeatingString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, iLastPos, m_strLibraryId);
	   /** Save the changes to the repository */
	   dfApplication.save();
	} /** end insertLibraryInDocapp */
	
	/**
	 * Método..: Create Library - Module Rels objects  *  
	 * Descrição.: This one create Child relation ship between the Library and the Module <br> 
	 * Parametro.: @param pStrModuleId * 
	 * Throws.: @throws * - DfException.
	 */
	public void createLibraryModuleRels(String pStrModuleId) throws DfException {
	   /** Object */
	   IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));
	   /** Create the child obect */
	   dfLibrary.addChildRelative(T65EStringRes.REL_BOL_DEPENDENCIES, new DfId(pStrModuleId), null, true, null);
	} /** end createLibraryModuleRels */
	
	
	/***
	 * Método..: Link Library to Module   *  
	 * Descrição.: This links the library into the module folder, without a relationship object <br> 
	 * Parametro.: @param pStrApplicationId * 
	 * @param pStrModuleId * 
	 * Throws.: @throws * - DfException.<br>
	 */
	public void linkLibraryToModule(String pStrApplicationId , String pStrModuleId) throws DfException {
	   /** Object */
	   IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));
	   /** Module */
	   IDfSysObject dfModule = (IDfSysObject) m_dfSession.getObject(new DfId(pStrModuleId));
	   /** check out the object */
	   dfLibrary.checkout();
	   /** String Path to Module' library location */
	   String strModulePath = null;
	   /** Check for conditions */
	   String strModuleType = dfModule.getString(T65EAttributes.ATTR_MODULE_TYPE);
	   /** Checking */
	   if (strModuleType != null && strModuleType.equals(T65EStringRes.SBO_MODULE)) {
		  /** Path */
		  strModulePath = new StringBuffer().append(T65EStringRes.PATH_MODULE_SBO).append(T65EStringRes.SLASH).append(dfModule.getObjectName()).toString();
	   } else {
		   /** STR path */
	       strModulePath = new StringBuffer().append(T65EStringRes.PATH_MODULE).append(T65EStringRes.SLASH).append(dfModule.getObjectName()).toString();
	   }
	   /** Link the library to module classes */
	   dfLibrary.link(strModulePath);
	   /** Save the changes to the repository */
	   dfLibrary.save();
	} /** end linkLibraryToModule */
	
	/**
	 * Método..: Create Library Reference *  
	 * Descrição.: This one create an application reference object for the library * 
	 * Throws.: @throws * - DfException.
	 */
	public void createLibraryReference() throws DfException {
	   /** ACL - DAB */
	   IDfACL dfACL = m_dfSession.getACL(T65EStringRes.ACL_DAB_DOMAIN, T65EStringRes.ACL_DAB_NAME);
	   /** Reference object */
	   IDfSysObject idfReference = (IDfSysObject) m_dfSession.newObject(T65EAttributes.TYPE_APP_REF);
	   /** set the Identification of the object */
	   idfReference.setObjectName(new StringBuffer().append(T65EStringRes.PREFIX_REF_NAME).append(m_strLibraryId).toString());
	   /** Set the source library id */
	   idfReference.setString(T65EAttributes.ATTR_APP_OBJ_ID, m_strLibraryId);
	   /** Set the link to the path */
	   idfReference.link(T65EStringRes.PATH_REFERENCES);
	   /** ACL */
	   idfReference.setACL(dfACL);
	   /** Save */
	   idfReference.save();
	   /** get the ID after save */
	   m_strReferenceId = idfReference.getObjectId().getId();
	} /** end createLibraryReference */
	
	/**
	 * Método..: Remove Library From Docbase App * * * 
	 * Descrição.: This one remove the association between the Library and the Document Application as its code based file 
	 * Remove Library from Docbase App's repeating values list of the Docbase App <br>
	 * Parametro.: @param pStrAppId * 
	 * Throws.: @throws * - DfException.
	 */
	public void removeLibraryFromDocapp(String pStrAppId) throws DfException {
	   /** Object */
	   IDfSysObject dfApplication = (IDfSysObject) m_dfSession.getObject(new DfId(pStrAppId));
	   /** Get the First position of the Identifier */
	   int iPos = dfApplication.findString(T65EAttributes.ATTR_APPLICATION_OBJECT_ID, m_strLibraryId);
	   /** Found the position */
	   if (iPos >= 0 ) {
	   	  /** Here it exists ! */
	   	  dfApplication.checkout(); 
	   	  /** Remove the associated library with the application */
	   	  dfApplication.remove(T65EAttributes.ATTR_APPLICATION_OBJECT_ID,iPos);
	      /** Save the changes to the repository */
	   	  dfApplication.save();
	   } /** end if */
	} /** end removeLibraryFromDocapp */

	/**
	 * Método..: Remove Library from Library - Module Rels
	 * Descrição.: This one remove the Library from the Library - Module relantionship 
	 * Throws......: @throws <br>
	 *  - DfException */
	public void removeLibraryFromDocappRels() throws DfException {
	   /** Object */
	   IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));
	   /** Remove the child object */
	   dfLibrary.removeChildRelative(T65EStringRes.REL_BOL_DEPENDENCIES, null, null);
	} /** end removeLibraryFromDocappRels */

	/*** Método..: Remove Library from Docbase
	 * Descrição.: This one remove the Library Java object 
	 * Throws.: @throws <br>
	 *  - DfException */
	public void removeLibraryFromDocbase() throws DfException {
	   /** Library */
	   IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));
	   /** destroy */
	   dfLibrary.destroyAllVersions();
	} /** end removeLibraryFromDocbase*/
	
	/**
	 * Método..: Remove Library Jar from Docbase
	 * Descrição.: This one remove the Jar Library Object from the respective Repository 
	 * Throws.: @throws <br>
	 *  - DfException */
	public void removeLibraryJar() throws DfException {
	   /** Object */
	   IDfSysObject dfLibrary = (IDfSysObject) m_dfSession.getObject(new DfId(m_strLibraryId));
	   /** Library Jar Name */
	   String strLibraryJarName = new StringBuffer().append(dfLibrary.getObjectName()).append(T65EStringRes.SUFIX_JAR_LIBRARY).toString();
	   /** String Qualification (quotes in the name are escaped for DQL) */
	   String strQualLib = new StringBuffer().append(T65EAttributes.TYPE_JAR).append( " WHERE " ).append(T65EAttributes.ATTR_OBJECT_NAME).append( " = '" ).append(strLibraryJarName.replace("'", "''")).append("'").toString();
	   /** Object */
	   IDfSysObject dfLibraryJar = (IDfSysObject) m_dfSession.getObjectByQualification(strQualLib);
	   /** destroy; a library whose jar is not there has nothing to destroy */
	   if (dfLibraryJar != null) {
	      dfLibraryJar.destroyAllVersions();
	   }
	} /** end removeLibraryJar */
	
} /** end class */
