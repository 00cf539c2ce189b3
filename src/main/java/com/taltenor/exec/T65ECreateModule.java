/*
 * Creates a module and its companion Java library in an existing docbase application, all inside
 * one DFC transaction, and is run from the command line with six arguments. main validates the
 * arguments, builds a session manager bound to the user's credentials, begins a transaction and
 * opens the single session that T65EApplication, T65EModule and T65EJavaLibrary all share. If
 * every create, link and reference step succeeds the transaction is committed and a registry check
 * is logged; any exception aborts the transaction and exits with status 1000.
 */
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
 * <b>Clase en charge of managing modules creation.<b>
 * <p>The main module creation steps:
 * <li> created module object
 * <li> created jar objects
 * <li> created virtual docapp refs
 * <li> created java library object
 */
public class T65ECreateModule {
    /**
     * Shared by the static checkEntryParams and main as well as by instances, so it is declared
     * static.
     */
    private static Logger logger = Logger.getLogger(T65ECreateModule.class.getName());
    
    /**
     * Created once in the constructor; it owns the transaction and hands out the session.
     */
    private IDfSessionManager m_dfSessionManager = null;
    /**
     * Null until beginTransactionalSession runs, so getSession returns null before that call.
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
    public T65ECreateModule(String pStrDocbase, String pStrUser, String pStrPwd) throws DfException {
        // Only binds the credentials to the docbase; no session is opened here, so bad credentials
        // surface later, at beginTransactionalSession.
        this.m_dfSessionManager = this.createSessionManager(pStrDocbase, pStrUser, pStrPwd);
        this.m_dfSession = null;
        logger.info("Module succesfully initilized.");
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
                
        // The local client is the factory for the session manager, and clientx also supplies the
        // login info object filled below.
        clientx      = new DfClientX() ;
        client       = clientx.getLocalClient();
        dfSessionManager = client.newSessionManager();
        loginInfoObj = clientx.getLoginInfo();
            
        loginInfoObj.setUser(pStrUser);
        loginInfoObj.setPassword(pStrPwd);
        // A null domain means the login uses only the user name and password.
        loginInfoObj.setDomain(null);
            
        // Registers these credentials for this docbase, so every later newSession on the same
        // docbase uses them without passing them again.
        dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);    

        return dfSessionManager;
    }    

    /**
     * Establish a transactional session.
     * 
     * @param pStrDocbase
     * @throws DfException 
     */
    protected void beginTransactionalSession(String pStrDocbase) throws DfException {         
        // The transaction is begun before the session is requested so that the session obtained
        // next takes part in it.
        m_dfSessionManager.beginTransaction();
        m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
    }
    
    /**
     *     Commit last transactional session.
     * @throws DfException 
     */
    protected void commitTransactionalSession() throws DfException {
        // Commits everything done through m_dfSession since beginTransactionalSession; main calls
        // it only after every create and link step has returned.
        m_dfSessionManager.commitTransaction();
    }

    /**
     * Abort last transactional session.
     */
    protected void abortTransactionalSession() {     
        try {
            // Exceptions are caught here so that calling this from main's catch blocks cannot
            // replace the error being reported.
            m_dfSessionManager.abortTransaction();
        } 
        catch (Exception e) {
            e.printStackTrace();            
        }    
    }
    
    /**
     * Releases the session used within the utility
     * 
     * @param pDfSession Session to be released
     */
    public void releaseSession(IDfSession pDfSession) {
        try{
            if (pDfSession != null) {
                // Only a connected session is handed back to its own session manager; a null or
                // disconnected one is left alone, and any failure is ignored.
                if (pDfSession.isConnected()) {    
                    pDfSession.getSessionManager().release(pDfSession);                
                } 
            } 
        } 
        catch (Exception e) {
        }
    }

    /**
     * Login Parameters:
     *  - Docbase: target docbase
     *  - User:    super user to login to target docbase
     *  - Pwd:     super user password
     *  - App:     existing application the module is added to
     *  - Module:  module that must be created
     *  - Jar Path:module jars path
     * 
     * @param args
     * @return
     * @throws Exception
     */
    public static int checkEntryParams(String[] args) throws Exception {
        // Only the count is checked, so extra arguments are accepted: eight arguments pass and 8
        // is returned, while five throw before any indexing.
        int iLength = args.length;
                
        if (iLength < 6) {
            throw new Exception("ERROR: Required params not found: \n\t" + 
                                "Docbase\n\t" + 
                                "User\n\t" + 
                                "Password\n\t" + 
                                "Application\n\t" + 
                                "Module\n\t" + 
                                "Module Jars path\n");
        }
        
        logger.info("Execution parameters: ");
        logger.info("\tDocbase: " + args[0]);
        logger.info("\tUser: " + args[1]);
        // args[2] holds the password and is masked in the log instead of printed.
        logger.info("\tPassword: *******");
        logger.info("\tApplication: " + args[3]);
        logger.info("\tModule: " + args[4]);
        logger.info("\tModule Jars path: " + args[5]);
        
        return iLength;
    }
        
    /**
     *     Entry point:
     *     - checks entry parameters
     *    - handles transaction session
     * 
     * @param args
     */
    public static void main(String[] args) {
        T65ECreateModule moduleUtil  = null;
        T65EApplication  application = null;
        T65EModule       module      = null;
        T65EJavaLibrary  library     = null;
        
        String strDocbase    = null;
        String strUser       = null;
        String strPwd        = null;
        String strDocapp     = null;
        String strModule     = null;
        String strJarsPath   = null;
        String strLibrary    = null;

        try {                
            //phase 1: handle parameters, module and connect to the docbase
            logger.info("****** CREATE MODULES APP. STARTED ******");
            // The returned count is not used; the call matters only for its exception when fewer
            // than six arguments are given.
            checkEntryParams(args);
        
            strDocbase    = args[0];
            strUser       = args[1];
            strPwd        = args[2];
            strDocapp     = args[3];
            strModule     = args[4];
            strJarsPath   = args[5];
            strLibrary    = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;

            //init objects
            moduleUtil         = new T65ECreateModule (strDocbase, strUser, strPwd);
            // The session is opened here, inside the transaction, before any domain object is
            // built, because each of them receives it through getSession.
            moduleUtil.beginTransactionalSession(strDocbase);
            application        = new T65EApplication (strDocapp,  moduleUtil.getSession());            
            
            //before creating a new module, docapp must exist in docbase            
            if (application == null || !application.isExistingApplication()) {
                // Nothing has been written yet at this point, so the abort in the catch block has
                // no changes to undo.
                throw new DfException("ERROR: No application found.");
            }
            //module must be created in docbase
            module             = new T65EModule (strModule, strJarsPath, moduleUtil.getSession());
            // The library name is the module name plus the fixed suffix, and it shares the
            // module's jar path and session.
            library            = new T65EJavaLibrary(strLibrary, strJarsPath, moduleUtil.getSession());
            
            // Both existence checks run before any creation, so an existing module or library
            // stops the run before anything is written.
            if (module.isExistingModule()) {
                throw new DfException("Module already exists in docbase");
            }
            if (library.isExistingLibrary()) {
                throw new DfException("Library already exists in docbase");
            }

            // Every create and insert step receives the application id; the module is fully
            // created and referenced before the library because the library steps below need
            // module.getModuleId().
            module.createModule(application.getApplicationId(), strModule);
            module.createModuleJars();
            
            module.insertModuleInDocapp(application.getApplicationId());
            module.createModuleReference();
            logger.info("Module " + strModule + " succesfully created.");
            
            // add module reference to application container
            application.addVirtualReference(module.getReferenceId());                       
            logger.info("Module reference added to application" + strDocapp + ".");

            library.createLibrary(application.getApplicationId(), strLibrary);
            library.createLibraryJar();
            
            library.insertLibraryInDocapp(application.getApplicationId());
            library.createLibraryReference();
            logger.info("Library " + strLibrary + " succesfully created.");

            // add module-library relationships
            library.createLibraryModuleRels(module.getModuleId());
            // link module and library
            library.linkLibraryToModule(application.getApplicationId(), module.getModuleId());
            logger.info("Library " + strLibrary + " linked to module " + strModule + ".");

            // add java library reference to application container
            application.addVirtualReference(library.getReferenceId());                       
            logger.info("Library reference added to application" + strDocapp + ".");
            
            // Only now are the module, library, links and both application references made
            // permanent together.
            moduleUtil.commitTransactionalSession();

            //phase 2: check module in Global Registry
            if (module.isModuleRegisteredInRegistry()) {
                // Runs after the commit, so its result only chooses a log message and never rolls
                // anything back or changes the exit status.
                logger.info("Module registered in Global Registry");
            }
            else {
                logger.info("Module not registered in Global Registry");        
            }
            
            logger.info("****** CREATE MODULES APP. SUCCESSFULLY FINISHED ******");
            
        } 
        //indicated parameters not found
        catch (ArrayIndexOutOfBoundsException oif) {
            logger.severe("ERROR APP: " + oif.toString());
            oif.printStackTrace();
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            // System.exit does not return, so on this and the other error paths the JVM stops
            // before the finally block releases the session; the release there happens on success.
            System.exit(1000);
        }
        catch (DfException dfe) {
            logger.severe("ERROR DFC: " + dfe.toString());
            dfe.printStackTrace();
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            System.exit(1000);
        }
        catch (Exception e) {
            logger.severe("ERROR: " + e.toString());
            if (moduleUtil != null) moduleUtil.abortTransactionalSession();
            e.printStackTrace();
            System.exit(1000);
        }
        finally {
            if (moduleUtil != null) {
                // getSession may be null if the failure came before beginTransactionalSession, and
                // releaseSession ignores a null session.
                moduleUtil.releaseSession(moduleUtil.getSession());
                logger.info("Session succesfully released.");
            }
            else {
                logger.severe("Session could not be released as 'moduleUtil' has null value.");
            }
        }
    }    

    /**
     * Exposes the shared transactional session so the application, module and library objects can
     * be built on it.
     */
    public IDfSession getSession() {
        return m_dfSession;
    }

    public void setM_dfSession(IDfSession session) {
        m_dfSession = session;
    }
}
