/*
 * Writes and reads zip backups of the player's data. createBackup saves the SQLite database file
 * under database/, poster images for ids listed in table_movie_info under posters/, and every
 * plain file of the subtitle and bookmark directories under their own folders. The zip gets a
 * timestamped name on external storage. restoreBackup accepts only a zip holding the database/
 * entry and copies each section back, database first. Neither public method throws; a failure is
 * stored in lastError, which callers read through hasError and getError.
 */
package afzkl.development.mVideoPlayer.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import afzkl.development.mVideoPlayer.database.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Helper methods to create and restore backups of the application data.
 */
public class BackupManager
{

	private Context context;
	private DatabaseHelper databaseHelper;
	/**
	 * Opened lazily by ensureDatabaseOpen; only the poster backup queries it.
	 */
	private SQLiteDatabase database;
	private SimpleDateFormat dateFormat = new SimpleDateFormat();
	
	/**
	 * Set by the catch blocks of restoreBackup and createBackup; a later successful call does not
	 * reset it.
	 */
	private Exception lastError;

	public BackupManager(Context context)
	{
		this.context = context;
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	// Restore

	public void restoreBackup(File backupFile)
	{

		// A missing file returns quietly without setting lastError, so hasError reports nothing
		// for this case.
		if (!backupFile.exists())
		{
			return;
		}

		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(backupFile);
			// Check if this is a valid backup file.
			if (!isValidBackup(zipFile))
			{
				// Caught below like any other failure, so it reaches callers only through
				// lastError.
				throw new IllegalArgumentException("This is not a valid backup file!");
			}	

			// Sections run in this order. An IOException in one section skips the later sections,
			// and the files already copied stay in place.
			restoreDatabase(zipFile);
			restorePosters(zipFile);
			restoreSubtitles(zipFile);
			restoreBookmarks(zipFile);

		}
		catch (Exception e)
		{
			lastError = e;
			e.printStackTrace();
		}
		finally
		{
			try
			{
				zipFile.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	private boolean isValidBackup(ZipFile zipFile)
	{
		// Only the directory marker is checked. createBackup writes it first even when no database
		// file exists.
		return (zipFile.getEntry("database/") != null);
	}

	private void restoreDatabase(ZipFile zipfile) throws IOException
	{
		ZipEntry zipEntry = zipfile.getEntry("database/mvp_database.db");
		if (zipEntry != null)
		{
			byte[] buffer = new byte[1024];
			int length = 0;

			// Closes the helper's connections before the database file under them is overwritten.
			databaseHelper.close();

			InputStream inputStream = zipfile.getInputStream(zipEntry);

			FileOutputStream outputStream = null;

			try
			{
				outputStream = new FileOutputStream(context.getDatabasePath("mvp_database.db"));

				while ((length = inputStream.read(buffer)) > 0)
				{
					outputStream.write(buffer, 0, length);
				}
			}
			finally
			{
				try
				{
					if (outputStream != null)
					{
						outputStream.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					inputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			// Opens the restored file through the helper and closes it again; ensureDatabaseOpen
			// opens it anew when needed.
			databaseHelper.getWritableDatabase().close();
		}
	}

	private void restorePosters(ZipFile zipFile) throws IOException
	{
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		File posterDir = Directories.getExternalDir(context, Directories.posterDir);
		// If the poster directory is not writable, the section is skipped without recording an
		// error.
		if (posterDir.canWrite())
		{
			byte[] buffer = new byte[1024];
			int length = 0;
			while (entries.hasMoreElements())
			{
				ZipEntry zipEntry = entries.nextElement();
				// The whole zip is scanned because entries of all sections are mixed; bare
				// directory entries such as posters/ are skipped.
				if (zipEntry.getName().startsWith("posters/") && !zipEntry.isDirectory())
				{
					// Keeps the text from the last slash on, so posters/tt1.jpg becomes /tt1.jpg,
					// which File places directly under posterDir. Any deeper folders in the entry
					// name are dropped.
					File outFile = new File(posterDir, zipEntry.getName().substring(zipEntry.getName().lastIndexOf("/")));
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					try
					{
						FileOutputStream outputStream = new FileOutputStream(outFile);
						try
						{
							while ((length = inputStream.read(buffer)) > 0)
							{
								outputStream.write(buffer, 0, length);
							}
						}
						finally
						{
							outputStream.close();
						}
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	/**
	 * Same copy rule as restorePosters, but filtered on the subtitles/ prefix and written to the
	 * subtitle directory.
	 */
	private void restoreSubtitles(ZipFile zipFile) throws IOException
	{
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		File subDir = Directories.getExternalDir(context, Directories.subtitlesDir);
		if (subDir.canWrite())
		{
			byte[] buffer = new byte[1024];
			int length = 0;
			while (entries.hasMoreElements())
			{
				ZipEntry zipEntry = entries.nextElement();
				if (zipEntry.getName().startsWith("subtitles/") && !zipEntry.isDirectory())
				{
					File outFile = new File(subDir, zipEntry.getName().substring(zipEntry.getName().lastIndexOf("/")));
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					try
					{
						FileOutputStream outputStream = new FileOutputStream(outFile);
						try
						{
							while ((length = inputStream.read(buffer)) > 0)
							{
								outputStream.write(buffer, 0, length);
							}
						}
						finally
						{
							outputStream.close();
						}
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	/**
	 * Same copy rule as restorePosters, but filtered on the bookmarks/ prefix and written to the
	 * bookmark directory.
	 */
	private void restoreBookmarks(ZipFile zipFile) throws IOException
	{
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		File bookmarkDir = Directories.getExternalDir(context, Directories.bookmarksDir);
		if (bookmarkDir.canWrite())
		{
			byte[] buffer = new byte[1024];
			int length = 0;
			while (entries.hasMoreElements())
			{
				ZipEntry zipEntry = entries.nextElement();
				if (zipEntry.getName().startsWith("bookmarks/") && !zipEntry.isDirectory())
				{
					File outFile = new File(bookmarkDir, zipEntry.getName().substring(zipEntry.getName().lastIndexOf("/")));
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					try
					{
						FileOutputStream outputStream = new FileOutputStream(outFile);
						try
						{
							while ((length = inputStream.read(buffer)) > 0)
							{
								outputStream.write(buffer, 0, length);
							}
						}
						finally
						{
							outputStream.close();
						}
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	// Backup

	public String createBackup()
	{
		// The name has minute resolution, so a second backup within the same minute truncates and
		// rewrites the same file.
		File backupFile = createBackupFile();
		ZipOutputStream outputStream = null;
		try
		{
			outputStream = new ZipOutputStream(new FileOutputStream(backupFile));

			// Each section gets an empty directory entry before its files; restoreBackup checks
			// for database/ to accept the zip.
			outputStream.putNextEntry(new ZipEntry("database/"));
			outputStream.closeEntry();
			backupDatabase(outputStream);

			outputStream.putNextEntry(new ZipEntry("posters/"));
			outputStream.closeEntry();
			backupPosters(outputStream);

			outputStream.putNextEntry(new ZipEntry("subtitles/"));
			outputStream.closeEntry();
			backupSubtitles(outputStream);

			outputStream.putNextEntry(new ZipEntry("bookmarks/"));
			outputStream.closeEntry();
			backupBookmarks(outputStream);

			// Closing inside the try writes the zip's central directory, so a failure while
			// finishing is recorded in lastError. The finally block covers the exception path.
			outputStream.close();

		}
		catch (Exception e)
		{
			lastError = e;
			e.printStackTrace();			
		}
		finally
		{
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// Returned even when writing failed, so callers should check hasError before using the
		// file.
		return backupFile.getPath();
	}

	private void backupDatabase(ZipOutputStream zipStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int length = 0;

		File databaseFile = context.getDatabasePath("mvp_database.db");
		// Without a database file, only the database/ marker is written for this section.
		if (databaseFile.exists())
		{
			zipStream.putNextEntry(new ZipEntry("database/mvp_database.db"));

			FileInputStream inStream = new FileInputStream(databaseFile);
			try
			{
				while ((length = inStream.read(buffer)) > 0)
				{
					zipStream.write(buffer, 0, length);
				}
				zipStream.closeEntry();
			}
			finally
			{
				inStream.close();
			}
		}
	}

	private void backupPosters(ZipOutputStream zipStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int length = 0;

		ensureDatabaseOpen();
		// Only posters named after an imdb_id in table_movie_info are saved; other images in the
		// poster directory are left out.
		Cursor c = database.query("table_movie_info", new String[] { "imdb_id" }, null, null, null, null, null);
		ArrayList<String> idList = new ArrayList<String>();

		if (c != null && c.getCount() > 0)
		{
			while (c.moveToNext())
			{
				String id = c.getString(0);
				// Null and empty ids are skipped; an empty id would name a bare .jpg file.
				if (id != null && !id.equals(""))
				{
					idList.add(id);
				}
			}
		}

		if (c != null)
		{
			c.close();
		}

		if (idList.size() > 0)
		{
			File posterDir = Directories.getExternalDir(context, Directories.posterDir);
			for (String id : idList)
			{
				File posterFile = new File(posterDir, id + ".jpg");
				if (posterFile.exists())
				{
					zipStream.putNextEntry(new ZipEntry("posters/" + posterFile.getName()));					
					FileInputStream inputStream = new FileInputStream(posterFile);
					try
					{
						while ((length = inputStream.read(buffer)) > 0)
						{
							zipStream.write(buffer, 0, length);
						}
						zipStream.closeEntry();
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	private void backupSubtitles(ZipOutputStream zipStream) throws IOException
	{
		File subDir = Directories.getExternalDir(context, Directories.subtitlesDir);
		// listFiles gives null when the directory is missing or cannot be read, which leaves the
		// section empty.
		File[] subFiles = subDir.listFiles();

		if (subFiles != null)
		{
			byte[] buffer = new byte[1024];
			int length = 0;
			for (File file : subFiles)
			{
				// Subfolders are skipped; only top-level plain files are saved.
				if (file.isFile())
				{
					zipStream.putNextEntry(new ZipEntry("subtitles/" + file.getName()));
					FileInputStream inputStream = new FileInputStream(file);
					try
					{
						while ((length = inputStream.read(buffer)) > 0)
						{
							zipStream.write(buffer, 0, length);
						}
						zipStream.closeEntry();
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	private void backupBookmarks(ZipOutputStream zipStream) throws IOException
	{
		File bmDir = Directories.getExternalDir(context, Directories.bookmarksDir);
		File[] bmFiles = bmDir.listFiles();

		// Same null handling as backupSubtitles: a missing directory leaves the bookmarks section
		// empty.
		if (bmFiles != null)
		{
			byte[] buffer = new byte[1024];
			int length = 0;
			for (File file : bmFiles)
			{
				if (file.isFile())
				{
					zipStream.putNextEntry(new ZipEntry("bookmarks/" + file.getName()));
					FileInputStream inputStream = new FileInputStream(file);
					try
					{
						while ((length = inputStream.read(buffer)) > 0)
						{
							zipStream.write(buffer, 0, length);
						}
						zipStream.closeEntry();
					}
					finally
					{
						inputStream.close();
					}
				}
			}
		}
	}

	private File createBackupFile()
	{
		// The pattern uses dots and an underscore instead of colons and spaces, so the result is
		// usable in a file name.
		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyy-MM-dd_HH.mm");
		String formattedDate = dateFormat.format(System.currentTimeMillis());
		String fileName = "mvp_backup_" + formattedDate;
		return new File(Environment.getExternalStorageDirectory(), fileName + ".zip");
	}

	private void ensureDatabaseOpen()
	{
		// Reopens when the database was never opened or is no longer open.
		if (database == null || !database.isOpen())
		{
			database = databaseHelper.getWritableDatabase();
		}
	}

	public boolean hasError(){
		return (lastError != null);
	}
	
	public Exception getError(){
		return lastError;
	}
}
