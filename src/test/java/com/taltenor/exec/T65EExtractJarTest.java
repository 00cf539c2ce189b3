/*
 * Tests T65EExtractJar in two ways: main copies one named entry out of a zip into a file, and
 * controlZipTest prints the first class entry whose path contains a module name. The first two
 * tests call the tool inside the test JVM. The last one runs it through ToolFixture in a JVM of
 * its own, so that the exit status of a failed extraction can be read.
 */
package com.taltenor.exec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class T65EExtractJarTest
{
	@TempDir
	Path tmp;

	@Test
	void mainExtractsTheNamedEntryByteForByte() throws Exception
	{
		// With 300 values cast to byte, every one of the 256 byte values occurs, wrapping after
		// 255, so any charset or line-end conversion during extraction would change the output.
		byte[] bytes = new byte[300];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		Path zip = tmp.resolve("services.war");
		try (OutputStream out = Files.newOutputStream(zip); ZipOutputStream zipOut = new ZipOutputStream(out))
		{
			// A wanted entry that is not the first one shows that main searches for the named
			// entry instead of taking whatever comes first.
			zipOut.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
			zipOut.write("<web-app/>".getBytes());
			zipOut.putNextEntry(new ZipEntry("WEB-INF/lib/billing-ws.jar"));
			zipOut.write(bytes);
		}
		Path out = tmp.resolve("billing-ws.jar");

		T65EExtractJar.main(new String[] {zip.toString(), "WEB-INF/lib/billing-ws.jar", out.toString()});

		assertArrayEquals(bytes, Files.readAllBytes(out));
	}

	@Test
	void controlZipTestPrintsTheFirstClassEntryContainingTheModuleName() throws Exception
	{
		Path jar = tmp.resolve("BillingImp.jar");
		try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zipOut = new ZipOutputStream(out))
		{
			// Both class entries contain "Billing", and BillingImpl comes first, so the expected
			// output proves the first match wins; the entries carry no data.
			for (String strEntry : new String[] {"META-INF/MANIFEST.MF", "com/acme/BillingImpl.class", "com/acme/BillingUtil.class"})
				zipOut.putNextEntry(new ZipEntry(strEntry));
		}
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Output is captured in a buffer, and the real stream is restored in finally so that a
		// failure does not leave later tests writing into the buffer.
		System.setOut(new PrintStream(printed, true));
		try
		{
			T65EExtractJar.controlZipTest(jar.toFile(), "Billing");
		}
		finally
		{
			System.setOut(stdout);
		}
		// The expected class name uses dots instead of slashes and has no .class suffix.
		assertEquals("ENCONTRADO: com.acme.BillingImpl", printed.toString().trim());
	}

	@Test
	void mainExitsWithAnErrorWhenTheEntryIsMissing() throws Exception
	{
		Path zip = tmp.resolve("empty.zip");
		// The archive holds only META-INF/MANIFEST.MF and a.txt, so the requested entry is not
		// there.
		ToolFixture.zip(zip, "a.txt", "a");
		Path out = tmp.resolve("out");

		String strResult = new ToolFixture(tmp).run(T65EExtractJar.class, zip.toString(), "missing.jar", out.toString());

		assertTrue(strResult.startsWith("184\n"), strResult);
		// Besides the status of 184, the success message must not have been printed.
		assertFalse(strResult.contains("successfully extracted"), strResult);
	}
}
