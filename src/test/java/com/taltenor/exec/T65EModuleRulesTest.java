/*
 * Checks rules that the module tools rely on. A State module is filed directly under
 * /System/Modules with its library and is packaged with an empty type and spec. A name containing
 * a quote survives create, deploy and delete. T65EApplication adds and removes virtual references
 * and unlocks the application when that fails. T65EModule.isModuleRemovedFromRegistry reports
 * removal only for the registry's not-found message id. The tools run in their own JVMs, while the
 * last three tests work in process on a session over the same copy.
 */
package com.taltenor.exec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.documentum.fc.client.DfServiceException;
import com.documentum.fc.client.IDfClient;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfVirtualDocumentNode;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.taltenor.appl.T65EApplication;
import com.taltenor.mdle.T65EModule;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the tools rest on: SBO and State modules, quotes in names, virtual references and the
 * registry's answers.
 */
class T65EModuleRulesTest
{
	@TempDir
	Path tmp;

	ToolFixture fixture;

	@BeforeEach
	void copySeed() throws Exception
	{
		fixture = new ToolFixture(tmp);
	}

	@Test
	void stateModuleGoesUnderModulesAndIsPackagedWithNoTypeOrSpec() throws Exception
	{
		// writeJars gives the names OrderStateInt.jar, OrderStateImp.jar and OrderStateLib.jar,
		// each jar holding one class.
		fixture.writeJars("OrderState", "v1");

		assertTrue(fixture.create("OrderState").startsWith("0\n"));
		assertTrue(fixture.deploy("OrderState").startsWith("0\n"));

		IDfSession session = fixture.session();
		// Unlike Billing, nothing goes under the SBO folder, and the library sits beside the jars
		// in the module folder instead of under /System/Java Libraries.
		assertNull(session.getFolderByPath("/System/Modules/SBO/OrderState"));
		assertNotNull(session.getFolderByPath("/System/Modules/OrderState/OrderStateInt.jar"));
		assertNotNull(session.getFolderByPath("/System/Modules/OrderState/OrderStateImp.jar"));
		assertNotNull(session.getFolderByPath("/System/Modules/OrderState/OrderStateLib"));
		// The stub writes "" for a value that was never set, so the empty moduleType and objSpec
		// mean the tool passed neither.
		assertEquals(List.of("docbase=devbase user=dmadmin module=OrderState moduleType= primaryClass=com.acme.OrderStateImpl"
			+ " versionPolicy=minor objSpec="), Files.readAllLines(fixture.logs.resolve("bof.log")));
	}

	@Test
	void namesWithAQuoteAreCreatedDeployedAndDeleted() throws Exception
	{
		fixture.writeJars("O'Neil", "v1");

		assertTrue(fixture.create("O'Neil").startsWith("0\n"));
		assertTrue(fixture.deploy("O'Neil").startsWith("0\n"));
		String strResult = fixture.run(T65EDeleteModule.class, "devbase", "dmadmin", "secret", "DevApp", "O'Neil");

		assertTrue(strResult.startsWith("0\n"), strResult);
		// The trailing space shows that the whole name was logged, not a version cut off at the
		// quote.
		assertTrue(Files.readString(fixture.logs.resolve("bof.log")).contains("module=O'Neil "));
		IDfSession session = fixture.session();
		// In a DQL string literal a quote is written twice, so 'O''Neil' matches O'Neil; null
		// means the object is gone.
		assertNull(session.getObjectByQualification("dmc_module WHERE object_name = 'O''Neil'"));
		assertNull(session.getObjectByQualification("dmc_jar WHERE object_name = 'O''NeilLib.jar'"));
	}

	@Test
	void removeVirtualReferencesDropsOnlyTheGivenOnes() throws Exception
	{
		IDfSession session = fixture.session();
		T65EApplication application = new T65EApplication("DevApp", session);
		// Each reference is linked and saved before it is added, so it already has an object id to
		// hand over.
		for (String strTarget : new String[] {"0900000000000a01", "0900000000000a02", "0900000000000a03"})
		{
			IDfSysObject reference = session.newObject("dm_app_ref");
			reference.setString("app_obj_id", strTarget);
			reference.link("/System/Applications/_references");
			reference.save();
			// The application is given the id of the reference object, not the id of its target.
			application.addVirtualReference(reference.getObjectId().getId());
		}

		application.removeVirtualReferences(new String[] {"0900000000000a02"});

		// Each child of the CURRENT virtual document's root resolves to a reference, and its
		// app_obj_id is read so the result can be compared with the targets.
		IDfVirtualDocumentNode root = session.getObject(new DfId(application.getApplicationId()))
			.asVirtualDocument("CURRENT", false).getRootNode();
		List<String> left = new ArrayList<>();
		for (int i = 0; i < root.getChildCount(); i++)
			left.add(root.getChild(i).getSelectedObject().getString("app_obj_id"));
		// Only a02 is dropped, and a01 and a03 keep their order.
		assertEquals(List.of("0900000000000a01", "0900000000000a03"), left);
	}

	@Test
	void aFailedReferenceChangeLeavesTheApplicationUnlocked() throws Exception
	{
		IDfSession session = fixture.session();
		T65EApplication application = new T65EApplication("DevApp", session);
		DfId appId = new DfId(application.getApplicationId());

		// The call is expected to fail for an id with no object behind it, and an empty
		// r_lock_owner afterwards shows that the application was not left checked out.
		assertThrows(DfException.class, () -> application.addVirtualReference("0900000000000fff"));
		assertEquals("", session.getObject(appId).getString("r_lock_owner"));

		IDfSysObject reference = session.newObject("dm_app_ref");
		reference.setString("app_obj_id", "0900000000000a01");
		reference.save();
		application.addVirtualReference(reference.getObjectId().getId());
		// Destroying the reference after adding it leaves the application pointing at a missing
		// object, so the removal fails part way.
		reference.destroyAllVersions();
		assertThrows(DfException.class, () -> application.removeVirtualReferences(new String[] {"0900000000000a01"}));
		assertEquals("", session.getObject(appId).getString("r_lock_owner"));
	}

	@Test
	void onlyTheNotFoundMessageIdCountsAsRemovedFromRegistry() throws Exception
	{
		IDfSession session = fixture.session();
		T65EModule module = new T65EModule("Billing", session);
		// The fresh seed holds no Billing module, so the stub registry answers with its not-found
		// id and the method reports the module as removed.
		assertTrue(module.isModuleRemovedFromRegistry("Billing"));

		// This client fails every call with a service error whose message id is not the not-found
		// one.
		IDfClient failing = (IDfClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDfClient.class},
			(proxy, method, args) -> { throw new DfServiceException("DFC_BOF_CANNOT_CONNECT", "registry down"); });
		// Every call passes through to the real session except getClient, which hands out the
		// failing client.
		IDfSession failingSession = (IDfSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IDfSession.class},
			(proxy, method, args) -> method.getName().equals("getClient") ? failing : method.invoke(session, args));
		// The private field is swapped by reflection, so renaming m_dfSession breaks this test.
		Field sessionField = T65EModule.class.getDeclaredField("m_dfSession");
		sessionField.setAccessible(true);
		sessionField.set(module, failingSession);

		// A registry that cannot be reached must not count as removal.
		assertFalse(module.isModuleRemovedFromRegistry("Billing"));
	}
}
