package taldanex.dani.main;

import android.os.Environment;
import android.util.Log;

import talmetec.GLPolygon;
import talmetec.Point;

import java.io.File;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/***************************************************************************************
* The class handles the configuration variables and the background drawing            * 
****************************************************************************************/




public class MTCF_preferences {
	// Ports and IP address

		// Incoming port				(when data is received)
		public static int incoming_port = 1234;

		// Outgoing port				(when data is sent)
		public static int outgoing_port = 1235;

		// IP address of the OSC Server.
		public static String IP_addr = "127.0.0.1";
		
		
		// Show visual feedback with the finger
		public static boolean finger_feedback = true;
		
		// Show the debug text
		public static boolean debug_text = true;
		
		// It will use a background image insted of a background color.
		public static boolean use_image_as_background = false;
		
		// Stores default background color
		public static int bg_red = 0;
		public static int bg_blue = 0;
		public static int bg_green = 0;
		
		// Stores default background image path
		public static String bg_image_path= "";
		
		// Sets if an Open Sound Control client is enabled
		public static int is_osc_Enabled = 1;
	
		// The absolute path where the 'main.pd' file is located.
		public static String Path_patch = "none";

		// List of patch files and respective background images
		public static File [] patch_files = null;
		public static File [] background_files = null;
		
		// Finger Color
		public static int f_red = 255;
		public static int f_green = 0;
		public static int f_blue = 0;
		public static boolean finger_color = false;
		
		public  static boolean use_old_core = false;
		
		public static float textSize = 1.0f;
		
		public static int invertY = 0;

		public static boolean resurface = false;
		//Upadtes all the background files at the sdcard directory
		public static void UpdateBackgroundFiles()
		{
			// Get the text file
			String patch_path = Environment.getExternalStorageDirectory().getPath();
						
			// Backgrounds come from mtcf_patches/backgrounds on external storage. If that folder
			// is missing or unreadable, listFiles returns null and the method returns, leaving
			// background_files as it was.
			patch_path = patch_path + "/mtcf_patches/backgrounds";

			File file = new File(patch_path); 
			File[] files = file.listFiles(); 
						
			Vector <File> images = new Vector<File> ();

					
			   if (files != null)
			   { 
				   for(int i=0; i < files.length; i++) 
				   {
					   String filename = files[i].getName();
					   filename= filename.toLowerCase();
					   
					   // This is a substring test on the lowercased name, so "A.PNG" matches, and
					   // so does "a.png.old".
					   if( filename.contains(".png") || filename.contains(".jpg") || filename.contains(".gif") || filename.contains(".bmp"))
					   {
						   images.add(files[i]);
					   }
				   }
				   			 				   	 				   
			   }
			   else
			   {
				   return;
			   }
				// With no matching image, background_files keeps its previous array, which may
				// still be null.
				if(images.size() > 0)
				{
					background_files = new File[images.size()];
				   
					for(int i=0; i < images.size(); i++)
						   background_files[i] = images.elementAt(i);
				   				  				   
				}
				else
				   return;
			
		}
		//Upadtes all the pd patches files at the sdcard directory
		public static void UpdatePatchFiles()
		{
			//----------------------------------------------------
			//Get the main.pd files in the Examples directory
			//----------------------------------------------------
			// Get the text file
			
			String patch_path = Environment.getExternalStorageDirectory().getPath();
			patch_path = patch_path + "/mtcf_patches/Examples";
						
			// Examples entries go into patch_files before the top-level ones, so index positions
			// in patch_files follow this order.
			Vector<File> dir_examples = UpdatePatchFiles(patch_path);
			
			//----------------------------------------------------
			//Get the main.pd files in the main directory
			//----------------------------------------------------
			
			patch_path = Environment.getExternalStorageDirectory().getPath();
						
			// This scan also visits the Examples folder itself, but only adds it if Examples
			// directly contains main.pd.
			patch_path = patch_path + "/mtcf_patches/";
			
			Vector<File> dir_main = UpdatePatchFiles(patch_path);
			
			//----------------------------------------------------
			//Put all the files together
			//----------------------------------------------------
			if(dir_examples.size() > 0  || dir_main.size() > 0)
			{
				if(dir_examples.size() >0  || dir_main.size() > 0)
				{
					// patch_files is replaced only when at least one folder was found. Otherwise
					// the previous array, possibly null, stays.
					patch_files = new File[dir_examples.size() + dir_main.size()];
					
					int k =0;
					for(int i=0; i < dir_examples.size(); i++)
					{
						patch_files[k] = dir_examples.elementAt(i);
						k++;
					}
					
					for(int i=0; i < dir_main.size(); i++)
					{
						patch_files[k] = dir_main.elementAt(i);
						k++;
					}
				}
			}
			
		}
		//Returns the subdirectories of the given path that contain a 'main.pd' file
		private static Vector<File> UpdatePatchFiles(String patch_path)
		{
			File file = new File(patch_path); 
			File[] files = file.listFiles(); 
			String patch = "main.pd";
			Vector <File> directories = new Vector<File> ();
			boolean valid = false;
			   
			   if (files != null)
			   { 
				   for(int i=0; i < files.length; i++) 
				   {
					   // listFiles returns null for plain files and unreadable folders, so those
					   // entries are never added.
					   File[] sub_files = files[i].listFiles(); 
					   valid = false;
											   
					   if (sub_files != null)
					   {
						   for(int j=0; j < sub_files.length; j++)
						   {
							   // The name must match "main.pd" exactly, including case.
							   if(sub_files[j].getName().compareTo(patch) == 0)
								   valid = true;
						   }
					   } 
					   
					   if(valid)
					   {					   				   			   				   
						   directories.add(files[i]);
					   }
				   }
				   			 
				   return  directories;
				   
			   }
			   else
				   return directories;
		}
		
		//-------------------------------------------------------------------------------
		// Graphic elements
		//-------------------------------------------------------------------------------

		
		private static GLPolygon background;
		/**
		 * These are bg_red/green/blue scaled to 0..1. They change only in UpdateBGColors, so call
		 * it after editing the bg_ fields.
		 */
		private static float normalizedRed, normalizedGreen, normalizedBlue;

		
		public static void InitBG(float x, float y)
		{

			
			background = new GLPolygon();
			
			// The quad spans 0..x by 0..y in the order top left, top right, bottom right, bottom
			// left.
			background.AddVertex(new Point(0,0));	// top left
			background.AddVertex(new Point(x,0)); // top rigth
			background.AddVertex(new Point(x,y)); //bot rigth
			background.AddVertex(new Point(0,y)); //bot left
			
			if(use_image_as_background)
			 background.SetTexture(bg_image_path);
			
			// InitBG must run before DrawBG or UpdateBGColors have any effect, because both do
			// nothing while background is null.
			UpdateBGColors();
			Log.i("bg", "x "+x + "  y "+y);
			
		}
		
		public static void DrawBG(GL10 gl)
		{
			if(background != null)
			{
				
				gl.glPushMatrix();

							
				if(use_image_as_background)
				{
					// White leaves the texture colors unchanged under GL's default modulate mode.
					gl.glColor4f(1f,1f,1f , 1.0f);
				}
				else
				{
					gl.glColor4f(normalizedRed, normalizedGreen, normalizedBlue, 1.0f);
				}
				
					background.Draw(gl);
					
					
					gl.glPopMatrix();
				
			}
		}		
		
		
		 public static void UpdateBGColors()
		 {
			 if(background != null)
			 {
				 Log.i("bg", "updatedcolors");
				 if(use_image_as_background)
				 {
					 background.SetTexture(bg_image_path);
				 }
				 else 
					 background.SetTexture("none");
				 
				 // For example, 128 gives 128/255 ≈ 0.502. Values outside 0..255 give results
				 // outside 0..1.
				 normalizedRed = bg_red/255.0f;
				 normalizedGreen = bg_green/255.0f;
				 normalizedBlue= bg_blue/255.0f;
			 }
		}
}
