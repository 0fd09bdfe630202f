/*
 * Detects signs of a rooted or tampered device for the activity it is built with.
 * CheckRootingDevice first tries to launch su and then falls back to probing fixed file paths.
 * CheckCheatApp scans installed package names for a substring, and CheckExcuteEmulator scans
 * running tasks and services for a name built from a code table. Both of these last two need the
 * stored activity to reach system services.
 */
package com.galvano.security;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import java.io.File;
import java.util.List;

public class AndroidSecurity 
{
	/**
	 * Concatenating with the empty string turns the external storage File into its path text.
	 */
	public static final String ROOT_PATH = ""+Environment.getExternalStorageDirectory();
	
	public static final String ROOTING_PATH_1 = "/system/bin/su";
	public static final String ROOTING_PATH_2 = "/system/xbin/su";
	public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
	/**
	 * CheckRootingFiles probes these paths in order, and the first regular file found ends the
	 * search.
	 */
	public static String[] RootFilesPath = {ROOTING_PATH_1, ROOTING_PATH_2, ROOTING_PATH_3, ROOTING_PATH_4};	
	Activity activity_;
	
	public AndroidSecurity(Activity activity)
	{
		activity_ = activity;
	}
	
	public boolean CheckRootingDevice()
	{
		boolean is_rooting = false;
		
		try
		{
			// Only whether exec throws matters here: the started process is destroyed at once and
			// its output is never read.
			Runtime.getRuntime().exec("su").destroy();
			is_rooting = true;
		}
		catch(Exception e)
		{
			is_rooting = false;
		}
		
		if(is_rooting == false)
			is_rooting = CheckRootingFiles(RootFilesPath);		
		
		return is_rooting;
	}
	
	/**
	 * Returns false for an empty array, and a path that exists only as a directory does not count.
	 */
	boolean CheckRootingFiles(String[] file_paths)
	{
		boolean result = false;
		
		for(String path:file_paths)
		{
	    	File file = new File(path);
			if(file != null && file.exists() && file.isFile())
			{
				result = true;
				break;
			}
			else
				result = false;
		}
		
		return result;
	}
		
	public boolean CheckCheatApp(String cheat_app_name)
	{
		if(activity_ != null)
		{
			// Flags 0 asks for no extra metadata, since only package names are compared below.
			List<ApplicationInfo> app_list = activity_.getPackageManager().getInstalledApplications(0);
			int app_list_count = app_list.size();
			
			for(int i=0; i<app_list_count; ++i)
			{
				// This is a substring match, so a given name also matches any longer package name
				// that contains it.
				if(app_list.get(i).packageName.indexOf(cheat_app_name) != -1)
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean CheckExcuteEmulator()
	{	
	    // Unlike CheckCheatApp, this method needs activity_ to be non-null before it runs.
	    ActivityManager am = (ActivityManager) activity_.getSystemService(activity_.ACTIVITY_SERVICE);	    
	    List< ActivityManager.RunningTaskInfo > task_info = am.getRunningTasks(10);
	    String strBlockName = "";
	    
	    // Each value n is turned into the character with code 97 + n, and the characters are
	    // appended in array order.
	    int[] blockCode = { 1, 11, 20, 4, 18, 19, 0, 2, 10 };
	    for(int i = 0; i < blockCode.length; i++)
	    {
	        strBlockName += (char)(blockCode[i] + 97);
	    }
	   
	    for( ActivityManager.RunningTaskInfo info : task_info )
	    {	       
	        String baseActivityName = info.baseActivity.getClassName();
	        // Matches inside the app's own package name are ignored, so the game does not flag
	        // itself.
	        if(baseActivityName.contains(strBlockName) && !baseActivityName.contains(activity_.getPackageName()))
	        {	            
	            return true;
	        } 
	    }	    	    
	    
	    // As with the tasks above, at most 10 entries are inspected.
	    List<ActivityManager.RunningServiceInfo> service_info = am.getRunningServices(10);
	    for( ActivityManager.RunningServiceInfo info : service_info)
	    {
	        String runningService = info.process;	        
	        if(runningService.contains(strBlockName) && !runningService.contains(activity_.getPackageName()))
	        {	            
	            return true;
	        }
	    }	    
	   
	    return false;
	}
}
