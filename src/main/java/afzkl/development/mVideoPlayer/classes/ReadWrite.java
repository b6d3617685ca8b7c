/*
 * Reads and writes whole text files, either at a given file-system path or in the app's private
 * storage through the Context. Both writers replace any existing content and report failure by
 * returning false instead of throwing. Only ReadFromSD lets a failure to open or read the file
 * reach the caller as an IOException.
 */
package afzkl.development.mVideoPlayer.classes;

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

public class ReadWrite {
	public String ReadFromSD(String Path) throws java.io.IOException {
		// ***************
		// ** Read from
		// file
		StringBuilder mBuilder = new StringBuilder();
		BufferedReader _Buffer = null;
		String sTemp = "";

		try {
			File sdCard = new File(Path);

			_Buffer = new BufferedReader(new FileReader(sdCard));

			// Each line gets "\n" appended, so "\r\n" endings become "\n" and non-empty text
			// always ends with a newline.
			while (null != (sTemp = _Buffer.readLine())) {
				mBuilder.append(sTemp + "\n");
			}
		} finally {
			// An error while closing is only printed, so it never hides the text already read or
			// an earlier exception.
			if (_Buffer != null) {
				try {
					_Buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mBuilder.toString();
	}

	public boolean WriteToSD(String Path, String TextToWrite) {
		// ********************
		// ** Write to File
		try {
			File myFile = new File(Path);
			// FileWriter replaces the file's contents; a failure to open, write or close ends in
			// the catch and returns false.
			FileWriter fileW = new FileWriter(myFile);
			BufferedWriter out = new BufferedWriter(fileW);
			try {
				out.write(TextToWrite);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public String ReadFromData(Context context, String FileName) {

		// ** Read from File from data storage
		String ret = "";
		FileInputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = context.openFileInput(FileName);
			inputStreamReader = new InputStreamReader(inputStream);
			char[] inputBuffer = new char[5000];
			// A single read of at most 5000 characters; the buffer's unfilled slots are '\0'
			// characters, which the trim at the end removes.
			inputStreamReader.read(inputBuffer);
			ret = new String(inputBuffer);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns "" when the file cannot be opened or read.
		return ret.trim();
	}

	public boolean WriteToData(Context context, String FileName, String TextToWrite) {
		// ** Write to File from data storage
		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		try {
			// MODE_PRIVATE replaces any earlier contents of the file.
			outputStream = context.openFileOutput(FileName, Context.MODE_PRIVATE);
			outputStreamWriter = new OutputStreamWriter(outputStream);
			outputStreamWriter.write(TextToWrite);
			outputStreamWriter.flush();
		} catch (Exception e) {
			// The finally block still closes both streams before false is returned.
			return false;
		} finally {
			try {
				if (outputStreamWriter != null)
					outputStreamWriter.close();
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
}
