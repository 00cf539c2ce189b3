package com.taltenor.exec;

import com.taltenor.depl.T65EWebServiceDeployer;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * Deploys a Module as a web service application.
 */
public class T65EDeployWarModule {
	
	/**
	 * Shared by all instances and set once in the static block below.
	 */
	private static Logger logger;

	private IDfSessionManager m_dfSessionManager = null;
	private IDfSession m_dfSession = null;

	static {
		logger = Logger.getLogger(T65EDeployWarModule.class.getName());
	}
	
	/**
	 * Constructor to create the DFC session manager.
	 * 
	 * @param pStrDocbase
	 * @param pStrUser
	 * @param pStrPwd
	 * @throws DfException
	 */
	public T65EDeployWarModule(String pStrDocbase, String pStrUser, String pStrPwd) 
			throws DfException {
		
		// No session is opened here. m_dfSession stays null until beginSession runs.
		this.m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);
	}
	
	/**
	 * Creates the DFC sessionManager with the specified identity.
	 * 
	 * @param pStrDocbase: Documentum repository name.
	 * @param pStrUser: username to log in.
	 * @param pStrPwd: password to log in.
	 * @return <code>IDfSessionManager</code> instance.
	 * @throws DfException
	 */
	private IDfSessionManager createSessionManager(String pStrDocbase, 
												   String pStrUser, 
												   String pStrPwd) 
			throws DfException { 

		IDfSessionManager dfSessionManager = null;

		IDfClientX clientx = new DfClientX(); 
		final IDfClient client = clientx.getLocalClient(); 
		dfSessionManager = client.newSessionManager();

		IDfLoginInfo loginInfoObj = clientx.getLoginInfo(); 
		loginInfoObj.setUser(pStrUser); 
		loginInfoObj.setPassword(pStrPwd);
		loginInfoObj.setDomain(null);

		// The identity is stored under this repository name, so beginSession must be given the
		// same name for this login to apply.
		dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);

		return dfSessionManager;
	}
	
	/**
	 * Creates a new DFC session according to the specified document base.
	 * 
	 * @param pStrDocbase: Documentum repository name.
	 * @throws DfException
	 */
	protected void beginSession(String pStrDocbase) throws DfException {
		// Any session held before is replaced without being released. getSession returns this one.
		m_dfSession = this.m_dfSessionManager.newSession(pStrDocbase);
	}
	
	/**
	 * Releases the given DFC session if it is connected.
	 * 
	 * @param pDfSession: session to release.
	 */
	public void releaseSession(IDfSession pDfSession) {
		// Exceptions are swallowed so that releasing during cleanup cannot replace the error that
		// ended the run. A null or disconnected session is skipped, so this may be called before
		// beginSession.
		try {
			if (pDfSession != null) {
				if (pDfSession.isConnected())
					pDfSession.getSessionManager().release(pDfSession);
			}
		} catch (Exception e) {}
	}

	/**
	 * Checks entry parameters.
	 * Parameters: 
	 *   + Docbase
	 *   + User
	 *   + Password
	 *   + Module
	 *   + War
	 *   + Shared path
	 *   + Devws path
	 *   + Logs path
	 * @throws Exception
	 * @returns int
	 */
	public static int checkEntryParams(String args[]) 
			throws Exception {

		int iLength = args.length;

		// Eight arguments are required, in the order listed above. Any after the eighth are
		// accepted and ignored.
		if (iLength < 8) {
			throw new Exception("ERROR: Required params not found: \n"+
					"\tDocbase\n"+
					"\tUser\n" + 
					"\tPassword\n" +
					"\tModule\n" +
					"\tWar\n" +
					"\tShared path\n" +
					"\tDevws path\n" +
					"\tLogs path\n");
		}
		
		logger.info("Execution parameters: ");
		logger.info("\tDocbase: " + args[0]);
		logger.info("\tUser: " + args[1]);
		// args[2] is masked so the password never reaches the log.
		logger.info("\tPassword: " + "*******");
		logger.info("\tModule: " + args[3]);
		logger.info("\tWar: " + args[4]);
		logger.info("\tShared path: " + args[5]);
		logger.info("\tDevws path: " + args[6]);
		logger.info("\tLogs path: " + args[7]);
		
		return iLength;
	}
	
	/**
	 * After checking and setting parameters properly, it creates
	 * a Deployer and calls to deploy the module as ws application.
	 * Finally, releases the session and exits.
	 * @param args
	 */
	public static void main(String[] args) {

		T65EDeployWarModule deployUtil = null;
		T65EWebServiceDeployer mdleWSDeployer = null;
		
		String strDocbase = null;
		String strUser = null;
		String strPwd = null;
		String strModule = null;
		String strWarName = null;
		String strDctmSharedPath = null;
		String strDctmDevwsPath = null;
		String strLogsPath = null;
		
        try {
        	logger.info("****** DEPLOY MODULE AS WS APP. STARTED ******");

        	checkEntryParams(args);

        	strDocbase = args[0];
    		strUser = args[1]; 
    		strPwd = args[2];
    		strModule = args[3]; 
    		strWarName = args[4]; 
    		strDctmSharedPath = args[5]; 
    		strDctmDevwsPath = args[6]; 
    		strLogsPath = args[7]; 
    		
        	deployUtil = new T65EDeployWarModule(strDocbase, strUser, strPwd);
            
            // The session must exist before the deployer is built, because the deployer receives
            // it through getSession.
            deployUtil.beginSession(strDocbase);

            mdleWSDeployer = new T65EWebServiceDeployer(strModule, strWarName, strDctmSharedPath, strDctmDevwsPath, strLogsPath, deployUtil.getSession());
            
            mdleWSDeployer.deployModule();
            
    		logger.info("Module " + strModule + " succesfully deployed as Web Service.");
        }
        catch (ArrayIndexOutOfBoundsException oif) {
    		logger.severe("ERROR APP: " + oif.toString());
    		oif.printStackTrace();
			// On POSIX systems the caller sees only the low 8 bits of this status, so 1000 arrives
			// as 232.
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
    			deployUtil.releaseSession(deployUtil.getSession());
    			logger.info("Session succesfully released.");
    		}
    		else
    		{
    			logger.severe("Session could not be released as 'deployUtil' has null value.");
    		}
    	}
	}

	/**
	 * @return <code>IDfSession</code>
	 */
	public IDfSession getSession() {
		return m_dfSession;
	}

	/**
	 * @param session
	 */
	public void setM_dfSession(IDfSession session) {
		this.m_dfSession = session;
	}
}
