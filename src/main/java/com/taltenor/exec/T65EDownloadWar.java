/*
 * Command-line tool that signs in to a repository with the given credentials, finds a document
 * whose object name equals the WAR name, and writes its content into a local directory. main
 * checks five arguments, builds the instance (which binds the identity to a session manager),
 * opens a session, then downloads. The session field links beginSession and downloadWarModule, so
 * the session must be opened before the download. A failure in any step is logged and the process
 * exits with status 4000.
 */
package com.taltenor.exec;

import com.taltenor.cons.T65EAttributes;
import com.taltenor.cons.T65EStringRes;
import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.IDfLoginInfo;

import java.util.logging.Logger;

/**
 * Downloads a WAR document from the docbase to a local path.
 * 
 */
public class T65EDownloadWar
{
	private static Logger logger;

	private IDfSessionManager m_dfSessionManager = null;
	private IDfSession m_dfSession = null;

	private String m_strWarName = null;
	private String m_strDownloadPath = null;

	static {
		logger = Logger.getLogger(T65EDownloadWar.class.getName());
	}
	
	/**
	 * Stores the WAR name and target directory and prepares the session manager; no session is
	 * opened here, so m_dfSession stays null until beginSession runs.
	 */
	private T65EDownloadWar(String pStrDocbase,
							String pStrUser, 
							String pStrPwd,
							String pStrWarName,
							String pStrDownloadPath)
			throws DfException 
	{
		// The identity is registered under the docbase name, and beginSession later asks for a
		// session with that same name.
		this.m_dfSessionManager = createSessionManager(pStrDocbase, pStrUser, pStrPwd);
		this.m_dfSession = null;
		this.m_strWarName = pStrWarName;
		this.m_strDownloadPath = pStrDownloadPath;
	}
	
	// ---------------------------------------------
	// Session & JAR Utils
	// ---------------------------------------------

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

		dfSessionManager.setIdentity(pStrDocbase, loginInfoObj);

		return dfSessionManager;
	}

	private void beginSession(String pStrDocbase) throws DfException {

		this.m_dfSession = this.m_dfSessionManager.newSession(pStrDocbase);
	}

	/**
	 * Hands a connected session back to its own manager; a null or disconnected session is
	 * skipped, and any exception is swallowed so that cleanup in main's finally block cannot
	 * throw.
	 */
	private void releaseSession(IDfSession pDfSession) {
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
	 * Builds a qualification of the form "<type> WHERE <name attribute> = '<escaped name>'",
	 * fetches the matching object through the open session, and writes its content to
	 * downloadPath/warName. For example, the name O'Brien.war is matched as 'O''Brien.war', but
	 * the local file is still named O'Brien.war.
	 */
	private void downloadWarModule () throws DfException {
		IDfSysObject dfSysObject = null;
		
		// Quotes are doubled so the name stays a DQL string literal
		String strEscapedWarName = this.m_strWarName == null
				? null
				: this.m_strWarName.replace("'", "''");
		
		String strQualification = 
				T65EAttributes.TYPE_DOCUMENT +
				" WHERE " +
				T65EAttributes.ATTR_OBJECT_NAME +
				" = '" +
				strEscapedWarName +
				"'";
		
		// The unescaped name is used here because doubled quotes only matter inside the DQL
		// literal, not in the file system path.
		String strDownloadPath = this.m_strDownloadPath +
								 T65EStringRes.SLASH +
								 this.m_strWarName;
		
		dfSysObject = (IDfSysObject)	this.m_dfSession
										.getObjectByQualification(strQualification);
		
		logger.info("Download path: " + strDownloadPath);
		// getFile writes the object's content to the local path built above.
		dfSysObject.getFile(strDownloadPath);
	}
	
	/**
	 * Checks entry parameters.
	 * Parameters: 
	 *   + Docbase
	 *   + User
	 *   + Password
	 *   + War name
	 *   + Download path
	 * @throws Exception
	 * @returns int
	 */
	private static int checkEntryParams(String args[]) 
			throws Exception {

		// Needs at least five arguments; any extra ones are ignored. Index 2 is the password, so
		// its value is masked in the log.
		int iLength = args.length;

		if (iLength < 5) {
			throw new Exception("ERROR: Required params not found: \n"+
					"\tDocbase\n"+
					"\tUser\n" + 
					"\tPassword\n" +
					"\tWar name\n" +
					"\tDownload path\n");
		}
		
		logger.info("\tParameters: ");
		logger.info("\tDocbase: " + args[0]);
		logger.info("\tUser: " + args[1]);
		logger.info("\tPassword: " + "*******");
		logger.info("\tWar name: " + args[3]);
		logger.info("\tDownload path: " + args[4]);
		
		return iLength;
	}
	
	/**
	 * Main execution code.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		T65EDownloadWar docappUtil = null;

		try {
            logger.info("****** DOWNLOAD WAR APP. STARTED ******");
            // Validation runs before args is indexed, so a short argument list produces the
            // descriptive message listing the required parameters.
            checkEntryParams(args);
        	
        	docappUtil = new T65EDownloadWar(	args[0],
        										args[1], 
        										args[2],
        										args[3],
        										args[4]);
            
            // Must precede downloadWarModule, which reads m_dfSession.
            docappUtil.beginSession(args[0]);

            docappUtil.downloadWarModule();

			logger.info("****** WAR DOWNLOADED SUCCESSFULLY ******");
        }
		catch (ArrayIndexOutOfBoundsException oif) {
    		logger.severe("ERROR APP: " + oif.toString());
    		oif.printStackTrace();
			// Exit status 4000 is shared by all three failure branches. The other launchers use
			// 1000 and 3000.
			System.exit(4000);
		}
		catch (DfException dfe) {
    		logger.severe("ERROR DFC: " + dfe.toString());
    		dfe.printStackTrace();
			System.exit(4000);
		}
		catch (Exception e) {
    		logger.severe("ERROR: " + e.toString());
    		e.printStackTrace();
			System.exit(4000);
		}
    	finally {
    		if (docappUtil != null)
    		{
        		docappUtil.releaseSession(docappUtil.getSession());
    		}
    		else
    		{
    			logger.severe("Session could not be released as 'docappUtil' " +
    						  "has null value."); 
    		}
    	}
	}

    public IDfSession getSession() {
        return this.m_dfSession;
    }

    public void setM_dfSession(IDfSession session) {
        this.m_dfSession = session;
    }
}
