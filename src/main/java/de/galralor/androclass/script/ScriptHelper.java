/*
 * Finds and loads scripts kept as .spt files in the scripts directory given by StorageUtil.
 * getScriptNames lists them without their extension. readScript takes such a name, adds the
 * extension back and returns the file's text.
 */
package de.galralor.androclass.script;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import unnamed.StorageUtil;
import unnamed.StorageUtil2;

public class ScriptHelper {
	 // names of the .spt scripts in the script directory
	 public static List<String> getScriptNames(){
		    List<String> files = new ArrayList<String>();
		    
		    File dir = new File(StorageUtil.getScriptsDirPath());
			File[] children = dir.listFiles();
			// listFiles returns null when the directory is missing or unreadable, which yields an
			// empty list.
			if (children != null) {
			    for (File file : children) {
			    	if (!file.isDirectory()){
			    		String fName = file.getName();
			    		if (fName.endsWith(".spt")){
				    		// The name is cut at the last dot, e.g. "grades.spt" lists as
				    		// "grades".
				    		files.add(fName.substring(0,file.getName().lastIndexOf(".")));
			    		}
			    	}
			    }
		  }
		return files;
	}
	 
	 public static  String readScript(String name){
			BufferedReader r = null;
			 try{
				// Lines are rejoined with '\n', so every line ending in the file becomes '\n' and
				// a non-empty result ends with one. A missing file also lands in the catch below.
				r = new BufferedReader(new InputStreamReader(new FileInputStream(new File(StorageUtil.getScriptsDirPath(), name+".spt")), StorageUtil2.importCharset));
				StringBuilder total = new StringBuilder();
		         String line;
		         while ((line = r.readLine()) != null) {
		             total.append(line).append('\n');
		         }
		         return total.toString();
		         
			 } catch(IOException e){
				 // an unreadable script yields an empty text
			 }finally{
				 StorageUtil.closeQuietly(r); 
			 }

		 return "";
	 }

}
