package com.taltenor.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.documentum.com.DfClientX;
import com.documentum.com.IDfClientX;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSessionManager;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.IDfLoginInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Runs the tools as a user would, in their own JVM, on a copy of the seed docbase.
 */
class ToolFixture
{
	static final Path SEED = Paths.get("stubs", "docbases");

	final Path root;
	final Path jars;
	final Path logs;

	ToolFixture(Path pTmp) throws IOException
	{
		root = pTmp.resolve("docbases");
		jars = Files.createDirectories(pTmp.resolve("jars"));
		logs = Files.createDirectories(pTmp.resolve("logs"));
		try (Stream<Path> files = Files.walk(SEED))
		{
			for (Path file : (Iterable<Path>) files::iterator)
				Files.copy(file, root.resolve(SEED.relativize(file).toString()));
		}
	}

	/**
	 * @return the exit status followed by everything the tool printed.
	 */
	String run(Class<?> pTool, String... pArgs) throws Exception
	{
		List<String> command = new ArrayList<>(List.of(
			Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
			"-Ddfc.docbase.root=" + root,
			"-cp", "target/classes" + File.pathSeparator + "target/lib/*",
			pTool.getName()));
		command.addAll(List.of(pArgs));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String strOutput = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor() + "\n" + strOutput;
	}

	String create(String pStrModule) throws Exception
	{
		return run(T65ECreateModule.class, "devbase", "dmadmin", "secret", "DevApp", pStrModule, jars.toString());
	}

	String deploy(String pStrModule) throws Exception
	{
		return run(T65EDeployModule.class, "devbase", "dmadmin", "secret", pStrModule, "shared", "devws", logs.toString());
	}

	/**
	 * Writes the module's three jars, each with one class entry holding the given text.
	 */
	void writeJars(String pStrModule, String pStrText) throws IOException
	{
		zip(jars.resolve(pStrModule + "Int.jar"), "com/acme/I" + pStrModule + ".class", pStrText);
		zip(jars.resolve(pStrModule + "Imp.jar"), "com/acme/" + pStrModule + "Impl.class", pStrText);
		zip(jars.resolve(pStrModule + "Lib.jar"), "com/acme/" + pStrModule + "Helper.class", pStrText);
	}

	static void zip(Path pZip, String pStrEntry, String pStrText) throws IOException
	{
		try (OutputStream out = Files.newOutputStream(pZip); ZipOutputStream zip = new ZipOutputStream(out))
		{
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.putNextEntry(new ZipEntry(pStrEntry));
			zip.write(pStrText.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A session on the copy, to look at what the tools left in it.
	 */
	IDfSession session() throws Exception
	{
		System.setProperty("dfc.docbase.root", root.toString());
		IDfClientX clientx = new DfClientX();
		IDfSessionManager manager = clientx.getLocalClient().newSessionManager();
		IDfLoginInfo loginInfo = clientx.getLoginInfo();
		loginInfo.setUser("dmadmin");
		manager.setIdentity("devbase", loginInfo);
		return manager.newSession("devbase");
	}

	/**
	 * The object's content is the local file's bytes.
	 */
	static void assertContent(Path pExpected, IDfSysObject pObject, Path pTmp) throws Exception
	{
		Path copy = Paths.get(pObject.getFile(pTmp.resolve("content-" + pObject.getObjectName()).toString()));
		assertArrayEquals(Files.readAllBytes(pExpected), Files.readAllBytes(copy), pObject.getObjectName());
	}

	/**
	 * Every file of the docbase copy with its bytes, to see that a failing run wrote nothing.
	 */
	Map<String, String> snapshot() throws IOException
	{
		Map<String, String> files = new TreeMap<>();
		try (Stream<Path> paths = Files.walk(root))
		{
			for (Path file : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator)
				files.put(root.relativize(file).toString(), new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
		}
		return files;
	}
}
