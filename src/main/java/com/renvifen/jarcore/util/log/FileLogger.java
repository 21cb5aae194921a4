/*
 * A Timber tree that appends every log call, at any level, to a text file under external storage.
 * The constructor opens the file once in append mode and creates it if absent. Each level method
 * formats its message, adds the stack trace when given a throwable, and passes the result to the
 * synchronized write. That write stamps the time and flushes. Format errors are swallowed by the
 * level methods.
 */
package com.renvifen.jarcore.util.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import timber.log.Timber;

public class FileLogger implements Timber.Tree
{
	private static final String TAG = FileLogger.class.getCanonicalName();

	/**
	 * The path is joined to the external storage directory, so despite its leading slash it stays
	 * under that root.
	 */
	public static final String FILENAME = "/Download/logs.txt";

	/**
	 * Uses the default pattern. It is shared across calls and used only inside the synchronized
	 * write.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat();
	private FileWriter writer;

	public FileLogger()
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory(), FILENAME);
			if (!file.exists())
			{
				file.createNewFile();
			}
			// If opening fails, writer stays null and every later write returns at once, so the
			// logger does nothing.
			writer = new FileWriter(file, true);
		}
		catch (IOException e)
		{
			Timber.e(e, "Log output file couldn't be opened.");
		}
	}

	/**
	 * Synchronized so that concurrent log calls cannot interleave entries or use the shared date
	 * formatter at the same time.
	 */
	private synchronized void write(String tag, String str)
	{
		if (writer == null) return;

		try
		{
			if(str == null)
			{
				str = "null";
			}
			// Each entry is two lines: the time, " : " and this class's own tag, then the message.
			// The log level is not recorded.
			writer.write(formatter.format(new Date()) + " : " + tag);
			writer.write("\n");
			writer.write(str);
			writer.write("\n");
			writer.flush();
		}
		catch (IOException e)
		{
			Log.e(TAG, "exception while writing", e);
		}
	}

	@Override
	public void v(String line, Object... args)
	{
		try
		{
			// A format error, or any other exception, silently drops this entry.
			write(TAG, String.format(line, args));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void v(Throwable t, String line, Object... args)
	{
		try
		{
			// The stack trace follows the formatted message on its own line.
			write(TAG, String.format(line, args) + "\n" + Log.getStackTraceString(t));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void d(String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void d(Throwable t, String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args) + "\n" + Log.getStackTraceString(t));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void i(String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void i(Throwable t, String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args) + "\n" + Log.getStackTraceString(t));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void w(String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void w(Throwable t, String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args) + "\n" + Log.getStackTraceString(t));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void e(String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args));
		}
		catch (Exception ignored)
		{

		}
	}

	@Override
	public void e(Throwable t, String line, Object... args)
	{
		try
		{
			write(TAG, String.format(line, args) + "\n" + Log.getStackTraceString(t));
		}
		catch (Exception ignored)
		{

		}
	}
}
