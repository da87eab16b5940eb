/*
 * Resolves every path against one shared base folder set by SetBasePath. It then checks for,
 * creates, extracts zip resources into, reads the first line from, or recursively deletes entries
 * under that folder. Paths are joined by plain string concatenation, so callers pass "" for the
 * base itself or a relative path that starts with "/".
 */
package taldanex.dani.main;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.puredata.core.utils.IoUtils;

public class FileManager {
	
	private final static String PATH = "MTCF_FileManager";

	/**
	 * Shared by every method and empty until SetBasePath runs, so calls made earlier use the bare
	 * path exactly as given.
	 */
	private static String basepath = "";
	
	public static void SetBasePath(String Path)
	{
		basepath = Path;
	}
	
	// check to see if directory exists
	public static boolean isDirectory(String path)
	{
		String filepath = basepath + path;
		
		File file = new File(filepath);
		
		return file.isDirectory();
	}
	
	// create directory

	public static boolean CreateDir(String path)
	{
		boolean return_value = false;
		
		// Returns true only when the directory was absent before the call; an existing directory
		// gives false and nothing is created.
		if (isDirectory(path) == false) {
		
			String base_path = basepath + path;
			
	        File tmpfile = new File(base_path);
	        
	        tmpfile.mkdirs();
	        
	        Log.i(PATH, "Created directory " + base_path + " .");
	        
	        return_value = true;
		}
        
        return return_value;
	}
	
	// uncompress resource
	public static boolean UncompressResource(Activity act, int resource, String path)
	{
		boolean return_value = true;
		
		String filepath = basepath + path;
		
        try {
        	
			// Any exception from opening or extracting the raw resource is logged and becomes a
			// false result; nothing is rethrown to the caller.
			IoUtils.extractZipResource(act.getResources().openRawResource(resource), new File(filepath), true);
			
			Log.i(PATH, "Extracted zipfile " + filepath + " ." + resource);
			
		} catch (Exception e) {
			Log.e(PATH, "Unable to load mtcf backgrounds" + e);
			return_value = false;
		}
	    
		return return_value;
	}
	
	// read first line of file
	public static String GetFirstLineof(String path,String filename)
	{
		String return_line = "";
		
		if(isDirectory(path))
		{
			String filepath = basepath + path;
			
			File file = new File(filepath,filename);
	
			try
			{
				BufferedReader br = new BufferedReader(new FileReader(file));
				
				String s = br.readLine();
				
				br.close();
				
				// An empty file makes readLine return null, which falls through to the empty
				// string: the same result as a missing folder or a read error.
				if(s != null)
				{
					return s;
				}
			}
			catch(IOException e)
			{
				Log.e(PATH,"Unable to read line " + e);
			}
		}
		else
		{
			Log.e(PATH,"Unable to read line of " + path);
		}
		
		return return_line;
	}
	
	// delete a file or folder
	public static void Delete(String path)
	{
		String filepath = basepath + path;
		
		File file = new File(filepath);
		
		DeleteRecursive(file);
	}
	
	private static boolean DeleteRecursive(File filedirectory)
	{
	    // Children are deleted first because File.delete fails on a directory that still has
	    // entries.
	    if (filedirectory.isDirectory())
	        for (File child : filedirectory.listFiles())
	            DeleteRecursive(child);

	    return filedirectory.delete();
	}
	
}
