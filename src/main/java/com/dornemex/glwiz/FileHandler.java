package com.dornemex.glwiz;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Writes, reads and deletes one named file in the app's private files directory.
 */
public class FileHandler {
private String strFileName = "";
private Context mContext;
FileHandler(String str, Context c) {
	 strFileName = str;
	 mContext = c;
}
public boolean write(String strContent) 
{
String filename = strFileName;
boolean blnToRet = false;
String string = strContent;
FileOutputStream outputStream;

try 
  {
  // MODE_PRIVATE replaces any existing content. Any exception makes write() return false.
  outputStream = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
  outputStream.write(string.getBytes());
  outputStream.close();
  blnToRet = true;
  } catch (Exception e) {e.printStackTrace(); }
 return blnToRet; 
} 
public String read() 
{
// A missing file or a read error yields an empty string.
String strTemp = "";
try {
FileInputStream file = mContext.openFileInput(strFileName);

int c;
while( (c = file.read()) != -1){
// Each byte becomes one char, which matches write() only for single-byte text.
strTemp = strTemp + Character.toString((char)c);
}
file.close();

} 

catch(Exception e) {  strTemp = ""; }

return strTemp;
}
public boolean delete() 
{
boolean blnToRet = false;
try
{
File oDir = mContext.getApplicationContext().getFilesDir();
File file=new File(oDir,strFileName);
boolean result=false;

// Returns false when the file does not exist.
result = file.delete();
blnToRet = result;
}
catch(Exception ex) { ex.printStackTrace();}

return blnToRet;
}
}
