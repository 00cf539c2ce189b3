package com.taltenor.exec;

import com.taltenor.appl.T65EApplication;
import com.taltenor.cons.T65EStringRes;
import com.taltenor.libr.T65EJavaLibrary;
import com.taltenor.mdle.T65EModule;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * <P>
 * <b>Clase en charge of managing modules removal.<b>
 * <p>The main module removal steps:
 * <li> removes java library jar from docbase
 * <li> removes java library in docapp
 * <li> removes java library references in docapp
 * <li> removes java library object from docbase
 * <li> removes modules jar objects from docbase
 * <li> removes module web services from docapp
 * <li> removes modules from docapp
 * <li> removes modules references from docapp
 * <li> removes module object from docbase
 */
public class T65EDeleteModule {
    private static Logger logger = Logger.getLogger(T65EDeleteModule.class.getName());
    
    private IDfSessionManager m_dfSessionManager = null;
    /**
     * Null until beginTransactionalSession runs.
     */
    private IDfSession m_dfSession = null;
    
    /**
     * Constructor
     * 
     * @param pStrDocbase
     * @param pStrUser
     * @param pStrPwd
     * 
     * @throws DfException 
     */
    public T65EDeleteModule(String pStrDocbase, String pStrUser, String pStrPwd) throws DfException {
        // Only prepares the manager and credentials. The session and transaction are opened later
        // in main.
        m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);
    }        
    
    /**
     * 
     * @param pStrDocbase
     * @param pStrUser
     * @param pStrPwd
     * @return
     * @throws DfException
     */
    private IDfSessionManager createSessionManager(String pStrDocbase, String pStrUser, String pStrPwd) 
                                                    throws DfException {
        IDfSessionManager dfSessionManager = null;
        IDfClientX        clientx          = null;
        IDfClient         client           = null;
        IDfLoginInfo      loginInfoObj     = null;
                
        clientx      = new DfClientX() ;
        client       = clientx.getLocalClient();
        dfSessionManager = client.newSessionManager();
        loginInfoObj = clientx.getLoginInfo();
            
        loginInfoObj.setUser(pStrUser);
        loginInfoObj.setPassword(pStrPwd);
        loginInfoObj.setDomain(null);
            
        dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);    

        return dfSessionManager;
    }    
    
    private IDfSession getSession() {
        return this.m_dfSession;
    }
    
    /**
     * Establish a transactional session.
     * 
     * @param pStrDocbase
     * @throws DfException 
     */
    protected void beginTransactionalSession(String pStrDocbase) throws DfException {         
        m_dfSessionManager.beginTransaction();
        // The session is requested after beginTransaction so that all removals below are part of
        // the same transaction.
        m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
    }
    
    /*
     *     Commit last transactional session.
     */
    protected void commitTransactionalSession() throws DfException {
        m_dfSessionManager.commitTransaction();
    }

    /*
     *     Abort last transactional session.
     */
    protected void abortTransactionalSession() {     
        try {
            // Errors are only printed, so calling this from a catch block keeps the original
            // failure as the one reported.
            m_dfSessionManager.abortTransaction();
        } 
        catch (Exception e) {
            e.printStackTrace();            
        }    
    }
    
    /**
     * Releases the session used within the utility
     */
    public void releaseSession() {
        try{
            if (m_dfSession != null) {
                if (m_dfSession.isConnected()) {    
                    // The session is released through the manager that created it. Null or
                    // disconnected sessions are skipped.
                    m_dfSessionManager.release(m_dfSession);                
                } 
            } 
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login Parameters:
     *  - Docbase: target docbase
     *  - User:    super user to login to target docbase
     *  - Pwd:     super user password
     *  - App:     existing application the module is removed from
     *  - Module:  module that must be removed
     * @param args
     * @throws Exception
     */
    public static void checkEntryParams(String[] args) throws Exception {
        int iLength = args.length;
                
        // At least five arguments are required, and extra ones are ignored. Unlike the create
        // tool, no jar path is needed.
        if (iLength < 5) {
            throw new Exception("ERROR: Required params not found: \n\t" + 
                                "Docbase\n\t" + 
                                "User\n\t" + 
                                "Password\n\t" + 
                                "Application\n\t" + 
                                "Module\n");
        }
        
        logger.info("Parameters: ");
        logger.info("Docbase: " + args[0]);
        logger.info("User: " + args[1]);
        // args[2] is the password and is kept out of the log.
        logger.info("Password: *******");
        logger.info("Application: " + args[3]);
        logger.info("Module: " + args[4]);
    }
    
    /**
     *     Entry point:
     *     - checks entry parameters
     *    - handles transaction session
     * @param args
     */
    public static void main(String[] args) {
        T65EDeleteModule moduleUtil  = null;
        T65EApplication  application = null;
        T65EModule       module      = null;
        T65EJavaLibrary  library     = null;
        
        String strDocbase    = null;
        String strUser       = null;
        String strPwd        = null;
        String strDocapp     = null;
        String strModule     = null;
        String strLibrary    = null;

        try {        
            //phase 1: handle parameters, module and connect to the docbase
            logger.info("****** DELETE MODULES APP. STARTED ******");
            checkEntryParams(args);
        
            strDocbase    = args[0];
            strUser       = args[1];
            strPwd        = args[2];
            strDocapp    = args[3];
            strModule     = args[4];
            // The name must be built exactly as the create tool builds it, or the library will not
            // be found.
            strLibrary    = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;

            //init objects
            moduleUtil         = new T65EDeleteModule (strDocbase, strUser, strPwd);
            moduleUtil.beginTransactionalSession(strDocbase);
            application        = new T65EApplication (strDocapp,  moduleUtil.getSession());            
            
            
            if (!(application.isExistingApplication())) {
                throw new DfException("ERROR: No application found.");
            }
            module       =    new T65EModule (strModule, moduleUtil.getSession());
            library      =    new T65EJavaLibrary(strLibrary, moduleUtil.getSession());
            
            //before removing a module, it must exist in docbase
            if (!module.isExistingModule()) {
                throw new DfException("Module cannot be removed from docbase since it doesn't exist");
            }
            //before removing a library, it must exist in docbase
            if (!library.isExistingLibrary()) {
                throw new DfException("Java Library cannot be removed from docbase since it doesn't exist");
            }

            // The library is removed before the module, which is the reverse of the order used
            // when they were created.
            library.removeLibraryJar();
            library.removeLibraryFromDocapp(application.getApplicationId());
            library.removeLibraryFromDocappRels();
            library.removeLibraryFromDocbase();
            logger.info("Library " + strLibrary + "  removed from doccapp and docbase.");

            module.removeModuleJars();
            module.removeModuleWebService(application.getApplicationId());
            module.removeModuleFromDocapp(application.getApplicationId());
            module.removeModuleFromDocappRels();
            module.removeModuleFromDocbase();
            logger.info("Module " + strModule + " removed from doccapp and docbase.");
            
            // remove virtual document references
            application.removeVirtualReferences(new String[]{module.getModuleId(), library.getLibraryId()});
            logger.info("Application " + strDocapp + " references succesfully updated.");            
            
            // Nothing removed above is permanent until this commit.
            moduleUtil.commitTransactionalSession();

            // phase 2: check module removal from Global Registry
            if (module.isModuleRemovedFromRegistry(strModule)) {
                logger.info("Module succesfully unregistered from Global Registry.");
            }
            else {
                logger.info("Module not unregistered from Global Registry");
            }

            logger.info("****** DELETE MODULES APP. SUCCESSFULLY FINISHED ******");            
        } 
        //indicated parameters not found
        catch (ArrayIndexOutOfBoundsException oif) {
            logger.severe("ERROR APP: " + oif.toString());
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            oif.printStackTrace();
            // System.exit does not return, so the finally block does not run after a failure.
            // Delete failures exit with 2000, while create and deploy use 1000.
            System.exit(2000);
        }
        catch (DfException dfe) {
            logger.severe("ERROR DFC: " + dfe.toString());
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            dfe.printStackTrace();
            System.exit(2000);
        }
        catch (Exception e) {
            logger.severe("ERROR: " + e.toString());
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            e.printStackTrace();
            System.exit(2000);
        }
        finally {
            if (moduleUtil != null) {
                // Safe to reach with no session open, because releaseSession checks for null
                // itself.
                moduleUtil.releaseSession();
            }
            else {
                logger.severe("Session could not be released as 'moduleUtil' has null value.");
            }
        }
    }    
}
