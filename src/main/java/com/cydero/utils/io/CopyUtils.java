/*
 * Copies one byte stream to another in 1024-byte chunks through buffered wrappers, and closes both
 * streams when it is done. It can report the running byte count to a ProgressListener, either
 * directly on the copying thread or posted to a Handler. The file overloads open the streams and
 * hand them to the stream copy, and move deletes the source only after that copy returns without
 * throwing.
 */
package com.cydero.utils.io;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

public class CopyUtils
{
    private static final int BUFFER_SIZE = 1024;

    /**
     * max is passed to the listener unchanged; the overloads that take no listener pass 0.
     */
    public static void copy(InputStream input, OutputStream output, @Nullable final ProgressListener listener, @Nullable final Handler handler, final int max) throws IOException
    {
        InputStream in = new BufferedInputStream(input);
        OutputStream out = new BufferedOutputStream(output);
        byte[] buffer = new byte[BUFFER_SIZE];

        int l;
        int progress = 0;
        try
        {
        // Progress is cumulative: reads of 1024, 1024 and then 300 bytes report 1024, 2048 and
        // 2348.
        while ((l = in.read(buffer)) != -1) {
            out.write(buffer, 0, l);
            if( listener != null )
            {
                progress += l;
                // Each posted Runnable captures its own copy of the count, so an update delivered
                // later on the handler's thread still shows the value from the moment it was
                // posted.
                final int finalProgress = progress;

                if( handler == null )
                {
                    listener.onUpdate(finalProgress, max);
                }
                else
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onUpdate(finalProgress, max);
                        }
                    });
                }
            }
        }
        }
        finally
        {
            // The input is closed even if closing the output throws, and closing the buffered
            // wrappers also closes the caller's streams.
            try
            {
                out.close();
            }
            finally
            {
                in.close();
            }
        }
    }

    public static void copy(InputStream input, OutputStream output, Handler handler) throws IOException
    {
        // With no listener the handler is never used, so this overload reports no progress.
        copy(input, output, null, handler, 0);
    }

    public static void copy(InputStream input, OutputStream output) throws IOException
    {
        copy(input, output, null);
    }

    public static void copy(File source, File destination) throws IOException
    {
        FileInputStream in = new FileInputStream(source);
        FileOutputStream out;
        try
        {
            out = new FileOutputStream(destination);
        }
        catch (IOException e)
        {
            // Only the input is open at this point; once both streams are open, the stream copy
            // becomes responsible for closing them.
            in.close();
            throw e;
        }
        copy(in, out);
    }

    public static void move(File source, File destination) throws IOException
    {
        copy(source, destination);
        // Reached only when the copy returned normally; if the copy throws, the source is left in
        // place.
        source.delete();
    }


    public interface ProgressListener
    {
        void onUpdate(int current, int max);
    }
}
