/*
 * Copies a raw resource into the app's files directory and returns its path, builds paths under
 * that directory, and deletes a file or a whole directory tree depth-first. Copy failures are
 * logged or signalled by an empty string rather than thrown, while delete failures throw.
 */
package com.cydero.utils.io;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

public class FileUtils
{
    public static String copyRawResourceToFilesDir(Context context, int rawResourceId, String filename)
    {
        InputStream in = context.getResources().openRawResource(rawResourceId);
        String filePath = getFilesDirUrl(context, filename);
        File outputFile = new File(filePath);

        FileOutputStream out;
        try
        {
            out = new FileOutputStream(outputFile);
        }
        catch( FileNotFoundException e )
        {
            try
            {
                in.close();
            }
            catch( IOException ioe )
            {
                Timber.e(ioe, "Copy failed");
            }
            // The output could not be opened, so the input is closed and an empty string tells the
            // caller that the copy failed.
            return "";
        }

        byte[] buff = new byte[8 * 1024];
        int read;
        try
        {
            while( (read = in.read(buff)) != -1 )
            {
                out.write(buff, 0, read);
            }
        }
        catch( IOException e )
        {
            // The finally block still closes both streams before this empty result is returned,
            // and any partly written file stays on disk.
            return "";
        }
        finally
        {
            try
            {
                in.close();
                out.close();
            }
            catch( IOException e )
            {
                Timber.e(e, "Copy failed");
            }
        }

        return filePath;
    }

    public static String getFilesDirUrl(Context context, String path)
    {
        // Plain concatenation with no normalisation: a path of data/a.db gives the files directory
        // followed by /data/a.db.
        return context.getFilesDir().getAbsolutePath() + File.separator + path;
    }

    public static void delete(File file) throws IOException
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be listed; the directory is then
            // left in place and no error is raised.
            if( files == null )
            {
                return;
            }

            for( File child : files )
            {
                // Children go first because File.delete removes a directory only when it is empty;
                // a child that fails throws and stops the walk.
                delete(child);
            }
        }

        if( !file.delete())
        {
            throw new FileNotFoundException("Failed to delete file: " + file);
        }
    }
}
