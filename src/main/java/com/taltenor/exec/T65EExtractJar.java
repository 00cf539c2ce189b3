package com.taltenor.exec;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Class that extracts files from a zipped structured folder
 * 
 */
public class T65EExtractJar
{
	private static Logger logger;

	static {
		logger = Logger.getLogger(T65EExtractJar.class.getName());
	}

	/**
	 * Prints the first zip entry whose name contains the module name,
	 * converted to a dotted class name.
	 * 
	 * @param pFile: zip file to search.
	 * @param pStrModuleName: text to look for in entry names.
	 */
	public static void controlZipTest( File pFile, String pStrModuleName ) throws Exception
	{
		ZipFile zipFile = null;
		try 
		{
			zipFile = new ZipFile(pFile);

			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) 
			{
				ZipEntry entry = (ZipEntry) e.nextElement();

				String strAuxContent = entry.getName();
				
				// This is a plain substring test, and only the first matching entry is reported.
				if (strAuxContent.indexOf(pStrModuleName) >= 0)
				{
					// Drops a six-character suffix such as ".class". With the next line,
					// "com/x/Foo.class" becomes "com.x.Foo". A matching name shorter than six
					// characters throws StringIndexOutOfBoundsException.
					strAuxContent = strAuxContent.substring(0, strAuxContent.length() - 6);
					strAuxContent = strAuxContent.replace('/', '.');
					System.out.println("ENCONTRADO: " + strAuxContent);
					break;
				}
				
			}
		}
		catch (ZipException e) 
		{
			throw e;
		}
		catch (IOException e1) 
		{
			throw e1;
		}
		finally
		{
			if (zipFile != null)
			{
				zipFile.close();
			}
		}
	}	

	/**
	 * Extracts a single entry of a zip file to the given output file.
	 * 
	 * @param f: zip file.
	 * @param entry: name of the entry to extract.
	 * @param output: path of the output file.
	 */
	public static void controlZip( File f, String entry, String output ) throws Exception
	{
		ZipFile zipFile = null;
		InputStream is = null;
		DataOutputStream os = null;
		try 
		{
			zipFile = new ZipFile(f);
			// getEntry returns null when no entry has exactly this name, and the stream call below
			// then fails.
			ZipEntry zipEntry = zipFile.getEntry(entry);
			is = zipFile.getInputStream(zipEntry);
			
			File file = new File(output); 
			os = new DataOutputStream(new FileOutputStream(file));
			// read returns one byte as 0..255, or -1 at the end of the stream.
			for ( int b = is.read(); b != -1; b = is.read() )
			{
				os.write( b ); 
			}
		}
		catch (ZipException e) 
		{
			throw e;
		}
		catch (IOException e1) 
		{
			throw e1;
		}
		finally
		{
			if (os != null)
			{
				os.close();
			}
			if (is != null)
			{
				is.close();
			}
			if (zipFile != null)
			{
				zipFile.close();
			}
		}
	}	

	/**
	 * Checks entry parameters.
	 * @throws Exception
	 */
	private static int checkEntryParams(String args[]) 
			throws Exception {

		int iLength = args.length;

		// Three arguments are required: zip file, entry name, output path. Extras are ignored.
		if (iLength < 3) {
			throw new Exception("ERROR: Required params not found: \n"+
					"\tFile\n"+
					"\tExtract\n" + 
					"\tOutput\n");
		}
		
		logger.info("\tParameters: ");
		logger.info("\tFile: " + args[0]);
		logger.info("\tExtract: " + args[1]);
		logger.info("\tOutput: " + args[2]);
		
		return iLength;
	}

	/**
	 * Main execution code.
	 * @param args
	 */
	public static void main(String[] args) {

		logger.info("Extracting SBO jar...");
		
		File file = null;
		String strFile = null;
		String strExtract = null;
		String strOutput = null;

		try {

			checkEntryParams(args);
			
    		strFile = args[0];
        	strExtract = args[1];
        	strOutput = args[2];
			file = new File(strFile);
        	controlZip(file, strExtract, strOutput);
        	
		}
		catch (Exception e) {
            e.printStackTrace();
            // On POSIX systems the caller sees 3000 as 184.
            System.exit(3000);
		}
        
        logger.info("SBO jar successfully extracted.");
	}
}
