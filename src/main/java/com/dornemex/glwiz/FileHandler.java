/*
 * Reads, writes and deletes one text file in the app's private storage, named when the object is
 * built. Content is stored as UTF-8. write replaces the whole file, read returns an empty string
 * on any failure, and delete reports whether a file was removed.
 */
package com.dornemex.glwiz;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileHandler {
private String strFileName = "";
private Context mContext;
FileHandler(String str, Context c) {
	 strFileName = str;
	 mContext = c;
}
public boolean write(String strContent) 
{
boolean blnToRet = false;

// MODE_PRIVATE truncates an existing file, so each write replaces the previous content.
try (FileOutputStream outputStream = mContext.openFileOutput(strFileName, Context.MODE_PRIVATE))
  {
  outputStream.write(strContent.getBytes("UTF-8"));
  blnToRet = true;
  } catch (Exception e) {e.printStackTrace(); }
 return blnToRet; 
} 
public String read() 
{
String strTemp = "";
try (FileInputStream file = mContext.openFileInput(strFileName)) {
ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
int c;
while( (c = file.read()) != -1){
// The bytes are decoded together, as write() encoded them, so multi-byte characters survive.
oBytes.write(c);
}
strTemp = oBytes.toString("UTF-8");

} 

catch(Exception e) {  strTemp = ""; }

return strTemp;
}
public boolean delete() 
{
boolean blnToRet = false;
try
{
// getFilesDir is the directory that openFileOutput writes to, so this targets the same file.
File oDir = mContext.getApplicationContext().getFilesDir();
File file=new File(oDir,strFileName);
// Returns false when there was no file to delete.
blnToRet = file.delete();
}
catch(Exception ex) { ex.printStackTrace();}

return blnToRet;
}
}
