/*
 * Copies everything readable from an input stream into a file whose path is the folder path joined
 * directly to the file name, creating the folder first and replacing any file already there.
 * Failures are only printed, never thrown, so a caller cannot tell whether the file was written.
 */
package com.belvezo.measymenu;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SaveXML2SDcard {
	public static void write2SDFromInput(String destinationPath,String filename,InputStream inputStream) {
		// No separator is inserted, so destinationPath must already end with one or the file lands
		// beside the folder under a merged name.
		String apkPath= destinationPath+filename;
		File destinationFile = new File(apkPath);
		OutputStream fos = null;
	        try {
	        	File destinationPathFolder = new File(destinationPath);
	        	if (!destinationPathFolder.exists()){
	        		destinationPathFolder.mkdirs();
	        	}
	        	if (!destinationFile.exists()) {
	        		destinationFile.createNewFile();
	        	}else{
	        		destinationFile.delete();
	        		destinationFile.createNewFile();
	        	}
	
	            fos = new FileOutputStream(destinationFile);          
	            byte[] buffer = new byte[1024];
				int bytesRead;
				// read returns -1 at end of stream, which ends the loop; a read of zero bytes
				// would also stop it early.
				while((bytesRead=inputStream.read(buffer))>0){
					fos.write(buffer,0,bytesRead);
				}            
	            fos.flush();
	            fos.close();
	            inputStream.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally{
	        	try {
	        		if (fos != null) {
						fos.close();
	        		}
	        		inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	}
}
