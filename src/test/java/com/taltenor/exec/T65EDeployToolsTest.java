/*
 * Runs the deploy tools, each in its own JVM, against a fresh copy of the seed docbase in which
 * Billing has just been created, and checks the line the packaging task appended to bof.log. The
 * log file appears only when packaging ran, so its absence shows that a run stopped before that
 * step.
 */
package com.taltenor.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deploy and deploy as web service, each through its tool's main, after create.
 */
class T65EDeployToolsTest
{
	@TempDir
	Path tmp;

	ToolFixture fixture;

	@BeforeEach
	void createModule() throws Exception
	{
		fixture = new ToolFixture(tmp);
		fixture.writeJars("Billing", "v1");
		// Deploy needs the module to exist in the docbase already; the third test shows that
		// deploying a module that was never created fails.
		fixture.create("Billing");
	}

	@Test
	void deployPackagesTheModuleAsAnSbo() throws Exception
	{
		String strResult = fixture.deploy("Billing");

		// run returns the exit status, a newline, then the output, so a "0\n" prefix means status
		// 0; passing strResult as the message shows the tool's output when the test fails.
		assertTrue(strResult.startsWith("0\n"), strResult);
		assertEquals(List.of("docbase=devbase user=dmadmin module=Billing moduleType=SBO primaryClass=com.acme.BillingImpl"
			+ " versionPolicy=minor objSpec=javadoc.zip"), Files.readAllLines(fixture.logs.resolve("bof.log")));
	}

	@Test
	void deployAsWebServiceTargetsTheWar() throws Exception
	{
		// Arguments in order: docbase, user, password, module, WAR name, two plain values, then
		// the folder that bof.log is written to.
		String strResult = fixture.run(T65EDeployWarModule.class, "devbase", "dmadmin", "secret", "Billing", "services.war",
			"shared", "devws", fixture.logs.toString());

		assertTrue(strResult.startsWith("0\n"), strResult);
		// The namespace value comes from none of the arguments, so the tool supplies it itself.
		assertEquals(List.of("docbase=devbase user=dmadmin module=Billing moduleType=SBO primaryClass=com.acme.BillingImpl"
			+ " versionPolicy=minor objSpec=javadoc.zip webService=true targetWARs=services.war namespace=http://packager.example"),
			Files.readAllLines(fixture.logs.resolve("bof.log")));
	}

	@Test
	void deployOfAModuleNotInTheDocbaseFails() throws Exception
	{
		String strResult = fixture.deploy("Shipping");

		assertTrue(strResult.startsWith("232\n")
			&& strResult.contains("Module Shipping cannot be deployed as it does not exist in docbase."), strResult);
		// No bof.log means the tool failed before it reached packaging, not during it.
		assertFalse(Files.exists(fixture.logs.resolve("bof.log")));
	}
}
