/*
 * Provides plain text read and write helpers, one pair for a file-system path and one pair for
 * files in the app's private storage opened through a Context. The read helpers return the text,
 * and the write helpers report success as a boolean.
 */
package afzkl.development.mVideoPlayer;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.apache.commons.io.IOUtils;

class Class_ReadWrite {

	public String ReadFromSD(String Path)throws IOException {
	  StringBuilder contents = new StringBuilder();

	  // A missing file throws here, before the try block, and reaches the caller as the declared
	  // IOException.
	  BufferedReader input =  new BufferedReader(new FileReader(new File(Path)));;
	  String line = null;

	  try {
	  while (( line = input.readLine()) != null){
	   // Every line gets a "\n" appended, so the result ends with a newline even when the file
	   // does not, and "\r\n" endings become "\n".
	   contents.append(line + "\n");
	  }
	  } finally {
	   try {input.close();} catch (IOException e) {e.printStackTrace();}
	  }
	   return contents.toString();
	}
	/**
	 * Replaces any existing file content. Any exception is printed and makes the method return
	 * false.
	 */
	public boolean WriteToSD(String Path, String TextToWrite){
		  boolean Done = false;
		  try{
		   File file = new File(Path);
		   FileWriter fileW = new FileWriter(file);
		   BufferedWriter out = new BufferedWriter(fileW);
		   try {
		   out.write(TextToWrite);
		   } finally {
		   out.close();
		   }
		   // Reached only after both the write and the close succeed.
		   Done = true;
		  }catch(Exception e){
		   e.printStackTrace();
		  }
		  return Done;
		 }
	public String ReadFromData(Context context, String fileName){
		FileInputStream fileInputStream = null;
		InputStreamReader inputStreamReader = null;
		// Stays null when opening or reading fails, so callers receive null rather than an
		// exception.
		String data = null;
		try{
		 	// The whole file is read; trim removes white space at its ends.
		 	fileInputStream = context.openFileInput(fileName);
		 	inputStreamReader = new InputStreamReader(fileInputStream);
		 	data = IOUtils.toString(inputStreamReader).trim();
		 	
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try {
				if (inputStreamReader != null) inputStreamReader.close();
				if (fileInputStream != null) fileInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
	public boolean WriteToData(Context context, String fileName, String TextToWrite){
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try{
			// MODE_PRIVATE replaces an existing file of that name rather than appending to it.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream);
			outputStreamWriter.write(TextToWrite);
			outputStreamWriter.flush();
		}catch(Exception e){
			// The finally block still runs before false is returned, so the streams get closed.
			return false;
		}finally{
			try {
				if (outputStreamWriter != null) outputStreamWriter.close();
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
}
