/*
 * Runs the create, update, delete and download tools, each as its own process, on a fresh copy of
 * the seed docbase; Billing's three jars are written before each test. A session opened on the
 * copy afterwards checks the objects, contents and references the tools left behind. The last test
 * compares snapshots of every docbase file to show that failed runs write nothing and that a
 * duplicate create changes nothing.
 */
package com.taltenor.exec;

import static com.taltenor.exec.ToolFixture.assertContent;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.documentum.fc.client.IDfCollection;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Create, update, delete and download, each through its tool's main on a copy of the seed.
 */
class T65EModuleToolsTest
{
	/**
	 * The seed's DevApp application object, which the tools run with "DevApp" update.
	 */
	static final String APP_ID = "0800000000000008";

	@TempDir
	Path tmp;

	ToolFixture fixture;

	@BeforeEach
	void copySeed() throws Exception
	{
		fixture = new ToolFixture(tmp);
		fixture.writeJars("Billing", "v1");
	}

	/**
	 * Counts rows by advancing to the end, so the collection cannot be read again afterwards.
	 */
	static int count(IDfCollection pCollection) throws Exception
	{
		int iRows = 0;
		while (pCollection.next())
			iRows++;
		return iRows;
	}

	@Test
	void createMakesModuleJarsLibraryAndReferences() throws Exception
	{
		String strResult = fixture.create("Billing");

		assertTrue(strResult.startsWith("0\n") && strResult.contains("Module registered in Global Registry"), strResult);
		IDfSession session = fixture.session();
		// The module folder is itself a dmc_module, and the same object is also linked under the
		// application's folder.
		IDfSysObject module = session.getFolderByPath("/System/Modules/SBO/Billing");
		assertEquals("dmc_module", module.getString("r_object_type"));
		assertEquals("SBO", module.getString("module_type"));
		assertEquals("com.acme.BillingImpl", module.getString("primary_class"));
		assertEquals(module.getObjectId().getId(),
			session.getFolderByPath("/System/Applications/DevApp/Billing").getObjectId().getId());
		// assertContent fetches the stored content into tmp and compares it byte for byte with the
		// local jar.
		assertContent(fixture.jars.resolve("BillingInt.jar"), session.getFolderByPath("/System/Modules/SBO/Billing/BillingInt.jar"), tmp);
		assertContent(fixture.jars.resolve("BillingImp.jar"), session.getFolderByPath("/System/Modules/SBO/Billing/BillingImp.jar"), tmp);
		IDfSysObject library = session.getFolderByPath("/System/Java Libraries/BillingLib");
		assertContent(fixture.jars.resolve("BillingLib.jar"), session.getFolderByPath("/System/Java Libraries/BillingLib/BillingLib.jar"), tmp);
		// Two dm_app_ref objects are expected, one for the module and one for the library.
		assertEquals(2, count(session.getFolderByPath("/System/Applications/_references").getContents("r_object_id")));

		IDfSysObject application = session.getObject(new DfId(APP_ID));
		assertEquals(2, application.getValueCount("application_object_id"));
		// findString gives the index of the value, so the module must be listed first and the
		// library second.
		assertEquals(0, application.findString("application_object_id", module.getObjectId().getId()));
		assertEquals(1, application.findString("application_object_id", library.getObjectId().getId()));
		// The virtual document gets one child for each of the two references.
		assertEquals(2, application.asVirtualDocument("CURRENT", false).getRootNode().getChildCount());
	}

	@Test
	void updateReplacesTheBytesOfAllThreeJars() throws Exception
	{
		fixture.create("Billing");
		// Writing "v2" changes the bytes of all three jars, so any jar that update skipped would
		// still hold v1.
		fixture.writeJars("Billing", "v2");

		String strResult = fixture.run(T65EUpdateModule.class, "devbase", "dmadmin", "secret", "DevApp", "Billing", fixture.jars.toString());

		assertTrue(strResult.startsWith("0\n"), strResult);
		IDfSession session = fixture.session();
		assertContent(fixture.jars.resolve("BillingInt.jar"), session.getObjectByQualification("dmc_jar WHERE object_name = 'BillingInt.jar'"), tmp);
		assertContent(fixture.jars.resolve("BillingImp.jar"), session.getObjectByQualification("dmc_jar WHERE object_name = 'BillingImp.jar'"), tmp);
		assertContent(fixture.jars.resolve("BillingLib.jar"), session.getObjectByQualification("dmc_jar WHERE object_name = 'BillingLib.jar'"), tmp);
	}

	@Test
	void deleteRemovesWhatCreateMadeAndTheWebServiceFolders() throws Exception
	{
		fixture.create("Billing");
		IDfSession session = fixture.session();
		// A Web Service folder holding Billing.wsdl is added under both the application folder and
		// the module folder, and delete is expected to remove these as well.
		for (String strParent : new String[] {"/System/Applications/DevApp/Billing", "/System/Modules/SBO/Billing"})
		{
			IDfSysObject folder = session.newObject("dm_folder");
			folder.setObjectName("Web Service");
			folder.link(strParent);
			folder.save();
			IDfSysObject wsdl = session.newObject("dm_document");
			wsdl.setObjectName("Billing.wsdl");
			wsdl.link(strParent + "/Web Service");
			wsdl.save();
		}

		String strResult = fixture.run(T65EDeleteModule.class, "devbase", "dmadmin", "secret", "DevApp", "Billing");

		// The expected message must match the tool's output exactly, letter for letter.
		assertTrue(strResult.startsWith("0\n") && strResult.contains("Module succesfully unregistered from Global Registry."), strResult);
		session = fixture.session();
		for (String strType : new String[] {"dmc_module", "dmc_java_library", "dmc_jar", "dm_relation"})
			assertNull(session.getObjectByQualification(strType + " where r_object_type = '" + strType + "'"), strType);
		assertNull(session.getObjectByQualification("dm_folder WHERE object_name = 'Web Service'"));
		assertNull(session.getObjectByQualification("dm_document WHERE object_name = 'Billing.wsdl'"));
		IDfSysObject application = session.getObject(new DfId(APP_ID));
		// Delete must also clear the repeating ids and the virtual document children that create
		// added.
		assertEquals(0, application.getValueCount("application_object_id"));
		assertEquals(0, application.asVirtualDocument("CURRENT", false).getRootNode().getChildCount());
	}

	@Test
	void downloadWritesTheSeedWarByteForByte() throws Exception
	{
		// Arguments: docbase, user, password, name of the WAR document, and the folder it is
		// written into under the same name.
		String strResult = fixture.run(T65EDownloadWar.class, "devbase", "dmadmin", "secret", "services.war", tmp.toString());

		assertTrue(strResult.startsWith("0\n"), strResult);
		// The seed object 090000000000000b holds the WAR, and its content file is the expected
		// bytes.
		assertArrayEquals(Files.readAllBytes(ToolFixture.SEED.resolve("devbase/090000000000000b.content")),
			Files.readAllBytes(tmp.resolve("services.war")));
	}

	@Test
	void mistakesEndWithAnErrorAndWriteNothing() throws Exception
	{
		// Taken before the failing runs, so that the comparison further down covers all of them.
		Map<String, String> seed = fixture.snapshot();
		assertTrue(fixture.run(T65ECreateModule.class, "devbase", "dmadmin", "secret", "NoApp", "Billing", fixture.jars.toString())
			.contains("No application found."));
		// Update and delete fail here because Billing has not been created yet in this copy.
		assertTrue(fixture.run(T65EUpdateModule.class, "devbase", "dmadmin", "secret", "DevApp", "Billing", fixture.jars.toString())
			.contains("Module cannot be modified as it does not exists in docbase."));
		assertTrue(fixture.run(T65EDeleteModule.class, "devbase", "dmadmin", "secret", "DevApp", "Billing")
			.contains("Module cannot be removed from docbase since it doesn't exist"));
		assertTrue(fixture.run(T65EDownloadWar.class, "devbase", "dmadmin", "secret", "missing.war", tmp.toString())
			.startsWith("160\n"));
		// Without the library jar, create ends with status 232 and names the missing file; the
		// snapshot comparison shows that nothing it did reached the docbase files.
		Files.delete(fixture.jars.resolve("BillingLib.jar"));
		String strResult = fixture.create("Billing");
		assertTrue(strResult.startsWith("232\n") && strResult.contains("BillingLib.jar"), strResult);
		assertEquals(seed, fixture.snapshot());

		// Rewriting the jars restores the deleted library jar before a real create.
		fixture.writeJars("Billing", "v1");
		fixture.create("Billing");
		Map<String, String> created = fixture.snapshot();
		// A second create of the same module is refused and leaves every file as it was.
		assertTrue(fixture.create("Billing").contains("Module already exists in docbase"));
		assertEquals(created, fixture.snapshot());
	}
}
