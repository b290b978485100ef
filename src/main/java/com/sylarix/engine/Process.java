/*
 * Wraps a single OS child process launched from a space-separated command line, keeping the handle
 * and line readers over its standard output and error. start returns null on success or the
 * exception message on failure. Callers then poll isAlive or exitValue and pull lines with the
 * read methods. close destroys the process and clears all three fields.
 */
package com.sylarix.engine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

//! Process wrapper class
public class Process
{
    private java.lang.Process process = null;
    private BufferedReader output_reader = null;
    private BufferedReader error_reader = null;

	public String start(String commandLine)
	{
	    try
	    {
		    // Splitting on a single space does not honour quotes, and repeated spaces produce
		    // empty arguments: "ls  -l" becomes ["ls", "", "-l"].
		    List<String> commands = Arrays.asList(commandLine.split(" "));

		    ProcessBuilder builder = new ProcessBuilder();
		    builder.command(commands);

		    process = builder.start();
            output_reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            error_reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
	        return null;
	    }
	    catch (Exception e)
	    {
	        // Any readers or handle left from a failed launch are released, so isAlive reports
	        // false afterwards.
	        close();
	        return e.getMessage();
	    }
	}

	public boolean isAlive()
	{
        if (process == null) {
            return  false;
        }

        try {
            // exitValue throws IllegalThreadStateException while the child is running, and that
            // exception is what signals it is alive.
            process.exitValue();
            return false;
        }
        catch (Exception e) {
            return true;
        }
	}

	public int exitValue()
	{
	    try
	    {
	        if (process == null)
	            return -1;

	        // Returns -1 both when there is no process and while it is still running.
	        return process.exitValue();
	    }
	    catch (Exception e) {
	        return -1;
	    }
	}

	public String readOutputStream()
	{
	    return  readStream(output_reader);
	}

	public String readErrorStream()
	{
        return readStream(error_reader);
	}

	public void close()
	{
        closeStream(output_reader);
        output_reader = null;
        closeStream(error_reader);
        error_reader = null;

        if (process != null)
        {
            process.destroy();
            process = null;
        }
	}

    private static void closeStream(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            }
            catch (Exception ignored) {}
        }
    }

	private static String readStream(BufferedReader reader)
	{
	    if (reader == null) {
	        return null;
	    }

	    try
        {
            // Returns null instead of blocking when nothing is buffered, so null means "no data
            // yet". readLine can still block if only part of a line is available.
            if (!reader.ready()) {
                return null;
            }

            return reader.readLine();
        }
        catch (Exception e) {
            return null;
        }
	}
}
