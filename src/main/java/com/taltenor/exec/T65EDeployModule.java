/*
 * Deploys a module that already exists in the docbase, using a plain session with no transaction,
 * and is run from the command line with seven arguments. main validates the arguments, builds a
 * session manager with the given credentials, opens one session and passes it, together with the
 * module name and the shared, devws and logs paths, to T65EModuleDeployer, whose deployModule does
 * the deployment. Any exception is logged and ends the process with status 1000, and nothing is
 * rolled back.
 */
package com.taltenor.exec;

import com.taltenor.depl.T65EModuleDeployer;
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
 * <b>Clase de despliegue en WDK Home de un módulo pre-creado en Docbase.<b>
 */
public class T65EDeployModule {
    /**
     * Static because the static checkEntryParams and main log through it as well as instances.
     */
    private static Logger logger = Logger.getLogger(T65EDeployModule.class.getName());
    
    /**
     * Set once in the constructor and used only to open the session in beginSession.
     */
    private IDfSessionManager m_dfSessionManager = null;
    /**
     * Null until beginSession, which main calls right after construction.
     */
    private IDfSession m_dfSession = null;
    
    /**
     * 
     * @param pStrDocbase
     * @param pStrUser
     * @param pStrPwd
     * @throws DfException 
     */
    public T65EDeployModule(String pStrDocbase, String pStrUser, String pStrPwd) throws DfException {
        // Only binds the credentials; no connection is attempted until beginSession.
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
                
        // The local client creates the session manager, and clientx provides the login info object
        // filled below.
        clientx      = new DfClientX() ;
        client       = clientx.getLocalClient();
        dfSessionManager = client.newSessionManager();
        loginInfoObj = clientx.getLoginInfo();
            
        loginInfoObj.setUser(pStrUser);
        loginInfoObj.setPassword(pStrPwd);
        loginInfoObj.setDomain(null);
            
        // After this, newSession for this docbase logs in with the user and password set above and
        // a null domain.
        dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);    

        return dfSessionManager;
    }    
    
    /**
     * Establish a non-transactional session.
     *
     * @param pStrDocbase
     * @throws DfException 
     */
    protected void beginSession(String pStrDocbase) throws DfException {         
        // Unlike the create tool, no transaction is begun, so whatever deployModule changes is not
        // undone when a later step fails.
        m_dfSession = m_dfSessionManager.newSession(pStrDocbase);
    }
    
    /**
     * Releases the session used within the utility
     * 
     * @param pDfSession Session to be released
     */
    public void releaseSession(IDfSession pDfSession) {
        try{
            if (pDfSession != null) {
                if (pDfSession.isConnected()) {    
                    // The session is returned through its own session manager and only while it is
                    // still connected; null sessions and any exception are ignored.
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
     *  - Module:  module that must be deployed
     *  - Shared path
     *  - Devws path
     *  - Logs path
     * 
     * @param args
     * @return
     * @throws Exception
     */
    public static int checkEntryParams(String[] args) throws Exception {
        int iLength = args.length;
        
        // Seven is the minimum count; six arguments throw, and extra arguments are accepted and
        // only counted in the return value.
        if (iLength < 7) {
            throw new Exception("ERROR: Required params not found: \n\t" + 
                                "Docbase\n\t" + 
                                "User\n\t" + 
                                "Password\n\t" + 
                                "Module\n\t" +
                                "Shared path\n\t" +
                                "Devws path\n\t" +
                                "Logs path\n"
            );
        }
        
        logger.info("Execution parameters: ");
        logger.info("\tDocbase: " + args[0]);
        logger.info("\tUser: " + args[1]);
        // args[2] is the password, so only a mask is logged.
        logger.info("\tPassword: *******");
        logger.info("\tModule: " + args[3]);
        logger.info("\tShared path: " + args[4]);
        logger.info("\tDevws path: " + args[5]);
        logger.info("\tLogs path: " + args[6]);
        
        return iLength;
    }
        
    /**
     *     Entry point:
     *     - checks entry parameters
     *     - deploys the module
     * 
     * @param args
     */
    public static void main(String[] args) {
        T65EDeployModule   deployUtil    = null;
        T65EModuleDeployer mdleDeployer  = null;
        
        String strDocbase        = null;
        String strUser           = null;
        String strPwd            = null;
        String strModule         = null;
        String strDctmSharedPath = null;
        String strDctmDevwsPath  = null;
        String strLogsPath       = null;

        try {                
            logger.info("****** DEPLOY MODULE APP. STARTED ******");
            // The returned count is ignored; the call matters for the exception it throws when
            // arguments are missing.
            checkEntryParams(args);
        
            strDocbase        = args[0];
            strUser           = args[1];
            strPwd            = args[2];
            strModule         = args[3];
            strDctmSharedPath = args[4];
            strDctmDevwsPath  = args[5];
            strLogsPath       = args[6];
            
            //init objects
            deployUtil    = new T65EDeployModule(strDocbase, strUser, strPwd);
            // The session must exist before the deployer is built, since getSession is read when
            // the deployer is constructed.
            deployUtil.beginSession(strDocbase);
            
            // All deployment work uses the session passed here; this class only supplies the
            // connection and the paths.
            mdleDeployer = new T65EModuleDeployer ( strModule
                                                    , strDctmSharedPath
                                                    , strDctmDevwsPath
                                                    , strLogsPath
                                                    , deployUtil.getSession());

            mdleDeployer.deployModule();

            logger.info("Module successfully deployed");
        } 
        //indicated parameters not found
        catch (ArrayIndexOutOfBoundsException oif) {
            logger.severe("ERROR APP: " + oif.toString());
            oif.printStackTrace();
            // System.exit does not return, so on every error path the JVM stops before the finally
            // block runs and the session is not released.
            System.exit(1000);
        }
        catch (DfException dfe) {
            logger.severe("ERROR DFC: " + dfe.toString());
            dfe.printStackTrace();
            System.exit(1000);
        }
        catch (Exception e) {
            logger.severe("ERROR: " + e.toString());
            e.printStackTrace();
            System.exit(1000);
        }
        finally {
            if (deployUtil != null) {
                // Reached on success, and also when deployModule throws something outside
                // Exception; getSession may be null if beginSession was never reached.
                deployUtil.releaseSession(deployUtil.getSession());
                logger.info("Session succesfully released.");
            }
            else {
                logger.severe("Session could not be released as 'mdleDeployer' has null value.");
            }
        }
    }    

    /**
     * Returns the session opened by beginSession, or null before it.
     */
    public IDfSession getSession() {
        return m_dfSession;
    }

    public void setM_dfSession(IDfSession session) {
        m_dfSession = session;
    }
}
