/*
 * A Timber debug tree whose logging calls catch IllegalFormatException, raised when a format
 * string and its arguments don't match, and report it at error level instead of throwing. Debug
 * messages without a throwable are formatted here and split into 4000-character pieces.
 */
package com.renvifen.jarcore.util.log;

import java.util.IllegalFormatException;

import timber.log.Timber;

public class AndroidLogger extends Timber.DebugTree
{
	@Override
	public void v(String line, Object... args)
	{
		try
		{
			super.v(line, args);
		}
		catch (IllegalFormatException e)
		{
			// The unformatted line is passed with no arguments, so the exception and the original
			// text go through this class's own error overload.
			e(e, line);
		}
	}

	@Override
	public void v(Throwable t, String line, Object... args)
	{
		try
		{
			super.v(t, line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void d(String line, Object... args)
	{
		try
		{
			// Formatting is done here rather than in the parent, so the full string can be
			// measured and split.
			d(String.format(line, args), true);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void d(Throwable t, String line, Object... args)
	{
		try
		{
			super.d(t, line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void i(String line, Object... args)
	{
		try
		{
			super.i(line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}

	}

	@Override
	public void i(Throwable t, String line, Object... args)
	{
		try
		{
			super.i(t, line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}

	}

	@Override
	public void w(String line, Object... args)
	{
		try
		{
			super.w(line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void w(Throwable t, String line, Object... args)
	{
		try
		{
			super.w(t, line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void e(String line, Object... args)
	{
		try
		{
			super.e(line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	@Override
	public void e(Throwable t, String line, Object... args)
	{
		try
		{
			super.e(t, line, args);
		}
		catch (IllegalFormatException e)
		{
			e(e, line);
		}
	}

	// Splits long messages into chunks of 4000 characters
	private void d(String line, boolean firstRun)
	{
		String start;

		// A message that fits is logged without a prefix. A longer one gets "Start:" on its first
		// piece and "Cont:" on each later piece.
		if (line.length() <= 4000 && firstRun)
			start = "";
		else if (firstRun)
			start = "Start: ";
		else
			start = " Cont: ";

		if (line.length() > 4000)
		{
			super.d(start + line.substring(0, 4000));

			// Example: 9000 characters log as 4000 with "Start:", then 4000 with "Cont:", then
			// 1000 with "Cont:", recursing on the remainder each time.
			d(line.substring(4000), false);
		}
		else
		{
			super.d(start + line);
		}
	}
}
