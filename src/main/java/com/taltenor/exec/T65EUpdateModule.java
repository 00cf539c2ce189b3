/*
 * Command-line tool that replaces the JARs of an existing module and of its companion Java library
 * inside one repository transaction. main checks six arguments, derives the library name from the
 * module name, opens a transactional session, and checks that the application, module and library
 * already exist. It then removes and recreates the library JAR, then the module JARs, and commits.
 * The session manager holds the transaction and the session field carries the session to the
 * helper objects, so beginTransactionalSession must run before commit or abort. Any exception
 * aborts the transaction, is logged, and ends the process with status 1000.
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
 * Reinstalls module from a specified server path.
 */
public class T65EUpdateModule {

	private static Logger logger;

	private IDfSessionManager m_dfSessionManager = null;
	private IDfSession m_dfSession = null;

	static {
		logger = Logger.getLogger(T65EUpdateModule.class.getName());
	}
	
	/**
	 * Constructor to initialize the session manager.
	 * 
	 * @throws DfException
	 */
	public T65EUpdateModule(String pStrDocbase, String pStrUser, String pStrPwd) 
			throws DfException {
		
		// No session exists yet. The session is created only by beginTransactionalSession.
		this.m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);
		this.m_dfSession = null;
		logger.info("Module succesfully initilized.");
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
	private IDfSessionManager createSessionManager(
			String pStrDocbase, 
			String pStrUser, 
			String pStrPwd) throws DfException {

		IDfSessionManager dfSessionManager = null;

		IDfClientX clientx = new DfClientX();
		final IDfClient client = clientx.getLocalClient();
		dfSessionManager = client.newSessionManager();

		IDfLoginInfo loginInfoObj = clientx.getLoginInfo();
		loginInfoObj.setUser(pStrUser);
		loginInfoObj.setPassword(pStrPwd);
		loginInfoObj.setDomain(null);

		dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);

		return dfSessionManager;
	}

	/**
	 * Creates a new DFC transactional session according to the specified document base.
	 * 
	 * @param pStrDocbase: Documentum repository name.
	 * @throws DfException
	 */
	protected void beginTransactionalSession(String pStrDocbase) throws DfException {
		// The transaction is started on the manager before the session is requested, so the
		// session is opened after the transaction begins. Commit and abort also go through the
		// manager rather than the session.
		this.m_dfSessionManager.beginTransaction();
		this.m_dfSession = this.m_dfSessionManager.newSession(pStrDocbase);
	}

	/**
	 * Commits the session transaction.
	 * 
	 * @throws DfException
	 */
	protected void commitTransactionalSession() throws DfException {
		this.m_dfSessionManager.commitTransaction();
	}

	/**
	 * Aborts the session transaction.
	 */
	protected void abortTransactionalSession() {
		// Failures during abort are only printed, so the error branches in main still reach
		// System.exit.
		try {
			this.m_dfSessionManager.abortTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes the session.
	 */
	public void releaseSession(IDfSession pDfSession) {
		try {
			if (pDfSession != null)
			{
				if (pDfSession.isConnected())
				{
					pDfSession.getSessionManager().release(pDfSession);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Checks entry parameters.
	 * Parameters: 
	 *   + Docbase
	 *   + User
	 *   + Password
	 *   + DocApp name
	 *   + Module name
	 *   + Module jars path
	 * @throws Exception
	 * @returns int
	 */
	public static int checkEntryParams(String args[]) 
			throws Exception {

		// Needs at least six arguments; extras are ignored. Index 2 is the password and is masked
		// in the log.
		int iLength = args.length;

		if (iLength < 6) {
			throw new Exception("ERROR: Required params not found: \n"+
					"\tDocbase\n"+
					"\tUser\n" + 
					"\tPassword\n" +
					"\tApplication\n" +
					"\tModule\n" +
					"\tModule Jars path\n");
		}
		
		logger.info("Execution parameters: ");
		logger.info("\tDocbase: " + args[0]);
		logger.info("\tUser: " + args[1]);
		logger.info("\tPassword: " + "*******");
		logger.info("\tApplication: " + args[3]);
		logger.info("\tModule: " + args[4]);
		logger.info("\tModule Jars path: " + args[5]);
		
		return iLength;
	}

	/**
	 * After checking and setting parameters properly, it creates
	 * the application and module objects with transactional session.
	 * Finally, commits transactions and releases the session.
	 * @param args
	 */
	public static void main(String[] args) {

		T65EUpdateModule moduleUtil = null;
		T65EApplication application = null;
		T65EModule module = null;
		T65EJavaLibrary library = null;
		
		String strDocbase = null;
		String strUser = null;
		String strPwd = null;
		String strDocapp = null;
		String strModule = null;
		String strJarsPath = null;
		String strLibrary = null;
		
        try {
        	logger.info("****** UPDATE MODULES APP. STARTED ******");

        	checkEntryParams(args);

        	strDocbase = args[0];
    		strUser = args[1]; 
    		strPwd = args[2];
    		strDocapp = args[3]; 
    		strModule = args[4]; 
    		strJarsPath = args[5]; 
    		// The library name is the module name followed by the SUFIX_LIBRARY_NAME constant;
    		// module "Foo" gives "Foo" plus that suffix.
    		strLibrary = strModule + T65EStringRes.SUFIX_LIBRARY_NAME;
    		
        	moduleUtil = new T65EUpdateModule(strDocbase, strUser, strPwd);
            
        	// Opens the session that the application, module and library objects are built with,
        	// so it must come before them.
        	moduleUtil.beginTransactionalSession(strDocbase);

            application = new T65EApplication(strDocapp, moduleUtil.getSession());

            // The module and library objects are built only when the application exists. Otherwise
            // a DfException sends control to the abort-and-exit branch.
            if (application != null && application.isExistingApplication())
            {
            	module = new T65EModule(strModule, strJarsPath, moduleUtil.getSession());
            	library = new T65EJavaLibrary(strLibrary, strJarsPath, moduleUtil.getSession());
            }
            else
            {
            	throw new DfException(
            			"ERROR: No application found.");
            }
        	
            // The tool only updates existing content, so a missing module or library stops the run
            // before anything is removed.
            if (!module.isExistingModule())
            {
            	throw new DfException(
                		"Module cannot be modified as it does not " +
                		"exists in docbase.");
            }
            
            if (!library.isExistingLibrary())
            {
            	throw new DfException(
                		"Library cannot be modified as it does not " +
                		"exists in docbase.");
            }
            
        	// The library is replaced before the module, and in each pair the remove comes before
        	// the create. If any of these four calls throws, the catch blocks call
        	// abortTransactionalSession.
        	library.removeLibraryJar();
        	library.createLibraryJar();
        	logger.info("Library " + strLibrary + " succesfully updated."); 
        	module.removeModuleJars();
        	module.createModuleJars();
    		logger.info("Module " + strModule + " succesfully updated."); 
    		
            // Commit is reached only after all four replace steps have returned.
            moduleUtil.commitTransactionalSession();
            
            //Check if the module registered
            // Runs after the commit. Its result is only logged and never fails the run.
            boolean blnRegistered = module.isModuleRegisteredInRegistry();
            logger.info(blnRegistered ? "Module registered in Global Registry" : "Module not registered in Global Registry");
            logger.info("****** UPDATE MODULES APP. SUCCESSFULLY FINISHED ******");
    		
            
        }
		catch (ArrayIndexOutOfBoundsException oif) {
    		logger.severe("ERROR APP: " + oif.toString());
    		oif.printStackTrace();
    		if (moduleUtil != null) 
    		{
    			moduleUtil.abortTransactionalSession();
    		}
			// Every failure branch aborts the transaction when the instance exists, then exits
			// with 1000. If the constructor itself failed, there is no transaction to abort.
			System.exit(1000);
		}
		catch (DfException dfe) {
    		logger.severe("ERROR DFC: " + dfe.toString());
    		dfe.printStackTrace();
    		if (moduleUtil != null) 
    		{
    			moduleUtil.abortTransactionalSession();
    		}
			System.exit(1000);
		}
		catch (Exception e) {
    		logger.severe("ERROR: " + e.toString());
    		// Unlike the other two branches, this one aborts before printing the stack trace; the
    		// outcome is the same.
    		if (moduleUtil != null) 
    		{
    			moduleUtil.abortTransactionalSession();
    		}
    		e.printStackTrace();
			System.exit(1000);
		}
    	finally {
    		if (moduleUtil != null)
    		{
    			// Reached on the success path after the commit, and returns the session to its
    			// manager.
    			moduleUtil.releaseSession(moduleUtil.getSession());
    			logger.info("Session succesfully released.");
    		}
    		else
    		{
    			logger.severe("Session could not be released as 'moduleUtil' has null value.");
    		}
    	}
    }

	/**
	 * @return <code>IDfSession</code>
	 */
    public IDfSession getSession() {
        return this.m_dfSession;
    }

    /**
     * 
     * @param session
     */
    public void setM_dfSession(IDfSession session) {
        this.m_dfSession = session;
    }
}
