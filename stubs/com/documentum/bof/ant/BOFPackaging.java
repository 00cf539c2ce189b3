// Plain stand-in for the BOF packaging Ant task of Documentum's deployment tooling: see README, "Stand-ins".
// It packages nothing; it checks what it was given and appends a record of it to the bof.log file.
package com.documentum.bof.ant;

import com.documentum.bof.ant.types.AddToPackage;
import com.documentum.bof.ant.types.NamedDataType;
import com.documentum.bof.ant.types.RemoveFromPackage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class BOFPackaging extends Task
{
	private String m_strModuleName = null;
	private String m_strModuleType = null;
	private boolean m_bGenerateWebService = false;
	private String m_strTargetWARs = null;
	private String m_strNamespace = null;
	private final NamedDataType m_primaryClass = new NamedDataType();
	private final AddToPackage m_addToPackage = new AddToPackage();
	private final RemoveFromPackage m_removeFromPackage = new RemoveFromPackage();

	public void setContactInfo(String pStrContactInfo)
	{
	}

	public void setMinVMVersion(String pStrMinVMVersion)
	{
	}

	public void setGenerateWebService(boolean pGenerateWebService)
	{
		m_bGenerateWebService = pGenerateWebService;
	}

	public void setTargetWARs(String pStrTargetWARs)
	{
		m_strTargetWARs = pStrTargetWARs;
	}

	public void setNamespace(String pStrNamespace)
	{
		m_strNamespace = pStrNamespace;
	}

	public void setModuleType(String pStrModuleType)
	{
		m_strModuleType = pStrModuleType;
	}

	public void setModuleName(String pStrModuleName)
	{
		m_strModuleName = pStrModuleName;
	}

	public NamedDataType createPrimaryClass()
	{
		return m_primaryClass;
	}

	public AddToPackage createAddToPackage()
	{
		return m_addToPackage;
	}

	public RemoveFromPackage createRemoveFromPackage()
	{
		return m_removeFromPackage;
	}

	/**
	 * Appends one line to the file named by the project property bof.logfile, and logs it.
	 */
	public void execute() throws BuildException
	{
		if (isBlank(m_strModuleName))
			throw new BuildException("No module name to package");
		if (isBlank(m_primaryClass.toString()))
			throw new BuildException("No primary class for module " + m_strModuleName);
		StringBuilder record = new StringBuilder()
			.append("docbase=").append(getProject().getProperty("dctm.docbaseName"))
			.append(" user=").append(getProject().getProperty("dctm.userName"))
			.append(" module=").append(m_strModuleName)
			.append(" moduleType=").append(text(m_strModuleType))
			.append(" primaryClass=").append(m_primaryClass)
			.append(" versionPolicy=").append(text(m_addToPackage.toString()))
			.append(" objSpec=").append(text(m_removeFromPackage.toString()));
		if (m_bGenerateWebService)
			record.append(" webService=true targetWARs=").append(text(m_strTargetWARs))
				.append(" namespace=").append(text(m_strNamespace));
		File logFile = new File(String.valueOf(getProject().getProperty("bof.logfile")));
		if (!logFile.getAbsoluteFile().getParentFile().isDirectory())
			throw new BuildException("No logs folder " + logFile.getAbsoluteFile().getParent());
		try
		{
			Files.write(logFile.toPath(), (record + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		catch (IOException e)
		{
			throw new BuildException(e);
		}
		log(record.toString());
	}

	private static boolean isBlank(String pStrValue)
	{
		return pStrValue == null || pStrValue.trim().isEmpty();
	}

	private static String text(String pStrValue)
	{
		return pStrValue == null ? "" : pStrValue;
	}
}
