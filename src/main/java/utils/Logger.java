package utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.server.UID;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Class for printing messages (and sending log messages), with several level messages are ignored (info and debug).
 * 
 */
public final class Logger
{
	/**
	 * Filtering compares ordinals, so this order matters: a logger prints every message whose
	 * level is at or before its own, and reordering the constants changes what each level lets
	 * through.
	 */
	public enum LEVEL
	{
		ERROR,
		INFO,
		DEBUG
	};
	
	private LEVEL        level = LEVEL.ERROR;
	private PrintStream  out   = System.out;
	private PrintStream  err   = System.err;
	private ByteArrayOutputStream baos_out = null;
	private ByteArrayOutputStream baos_err = null;
	private Hashtable<String, Runnable> callbacks = new Hashtable<String, Runnable>();
	
	/**
	 * Logger constructor that defaults to ERROR level
	 */
	public Logger()
	{
		this.level = LEVEL.ERROR;
	}

	/**
	 * Logger constructor setting the logging level (which defines what method calls are executed)
	 * @param level - logging level {ERROR, INFO, DEBUG}
	 */
	public Logger(LEVEL level)
	{
		this.level = level;
	}
	
	/**
	 * Logger constructor setting the logging level and also output and error streams from another logger
	 * @param log Logger to copy the streams from
	 * @param level Logging level
	 */
	public Logger(Logger log, LEVEL level)
	{
		// The copy shares the same PrintStream objects but starts with no internal buffers, so its
		// internal-stream getters return null even if the source logger writes into a buffer.
		this.level = level;
		this.out   = log.out;
		this.err   = log.err;
		//Copy callbacks!
		this.callbacks.putAll(log.callbacks);
	}
	
	/**
	 * Set logger level
	 * @param level - Logging level {ERROR, INFO, DEBUG}
	 */
	public void setLevel(LEVEL level)
	{
		this.level = level;
	}

	/**
	 * Get logger level
	 * @return Logging level {ERROR, INFO, DEBUG}
	 */
	public LEVEL getLevel()
	{
		return level;
	}
	
	/**
	 * Method for testing for DEBUG logging level
	 * @return boolean with true if logging level is DEBUG
	 */
	public boolean isDebug()
	{
		// DEBUG is the last constant, so this is true only at DEBUG.
		if (level.compareTo(LEVEL.DEBUG) >= 0)
			return true;
		return false;
	}
	
	/**
	 * Method for testing for INFO logging level
	 * @return boolean with true if logging level is INFO or higher
	 */
	public boolean isInfo()
	{
		if (level.compareTo(LEVEL.INFO) >= 0)
			return true;
		return false;
	}
	
	/**
	 * Set output stream
	 * @param out - Print stream to use as output stream
	 */
	public synchronized void setOutputStream(PrintStream out)
	{
		// The logger closes the stream it replaces unless that stream is System.out, so a stream
		// handed in here belongs to the logger from then on; a logger made with the copy
		// constructor shares that same stream.
		if (this.out != System.out)
		{
			this.out.flush();
			this.out.close();
		}
		this.out     = out;
		// The new stream does not write into the old buffer, so the internal getters return null
		// until an internal stream is set again.
		this.baos_out = null;
	}
	
	/**
	 * Flush output and error streams
	 */
	public void flush()
	{
		out.flush();
		err.flush();
	}

	/**
	 * Set error stream
	 * @param err PrintStream to use as output stream
	 */
	public synchronized void setErrorStream(PrintStream err)
	{
		if (this.err != System.err)
		{
			this.err.flush();
			this.err.close();
		}
		this.err   = err;
		this.baos_err = null;
	}
	
	/**
	 * Set internal output stream
	 */
	public synchronized void setInternalOutputStream()
	{
		// Calling this again keeps the existing buffer and its contents.
		if (this.baos_out == null)
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// The output goes through a BufferedOutputStream, so text reaches b only when the
			// PrintStream flushes; call flush() before reading the buffer.
			setOutputStream(new PrintStream(new BufferedOutputStream(b)));
			// This is assigned after setOutputStream because that call clears baos_out.
			this.baos_out = b;
		}
	}
	
	/**
	 * Set internal error stream
	 */
	public synchronized void setInternalErrorStream()
	{
		if (this.baos_err == null)
		{
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			setErrorStream(new PrintStream(b));
			// Unlike the output side, error text reaches b without a separate buffer in between.
			this.baos_err = b;
		}
	}
	
	/**
	 * Set internal streams (both output and error)
	 */
	public synchronized void setInternalStreams()
	{
		setInternalOutputStream();
		setInternalErrorStream();
	}
	
	/**
	 * Reset internal output stream
	 */
	public synchronized void resetInternalOutputStream()
	{
		// This discards only what has already reached the buffer; bytes still held by the buffered
		// PrintStream arrive after the reset.
		if (this.baos_out != null)
			this.baos_out.reset();
	}
	
	/**
	 * Reset internal error stream
	 */
	public synchronized void resetInternalErrorStream()
	{
		if (this.baos_err != null)
			this.baos_err.reset();
	}
	
	/**
	 * Reset both internal streams
	 */
	public synchronized void resetInternalStreams()
	{
		resetInternalOutputStream();
		resetInternalErrorStream();
	}
	
	/**
	 * Return internal output stream as a string
	 * @return String with internal output stream messages
	 */
	public synchronized String getInternalOutputStreamAsString()
	{
		// Null means no internal stream is set, which is different from an empty buffer.
		if (baos_out != null)
			return baos_out.toString();
		return null;
	}
	
	/**
	 * Determine if internal output stream is empty
	 * @return boolean with outcome of test
	 */
	public synchronized boolean isOutputStreamEmpty()
	{
		if (baos_out != null)
		{
			if (baos_out.size() == 0)
				return true;
			else
				return false;
		}
		// With no internal stream this reports empty.
		return true;
	}
	
	/**
	 * Return internal output stream as a string, optionaly reset the internal stream
	 * @param reset - if "true" the internal stream buffer will be reset after the read
	 * @return String output stream string
	 */
	public synchronized String getInternalOutputStreamAsString(boolean reset)
	{
		String ret = null;
		if (baos_out != null)
		{
			ret = baos_out.toString();
			if (reset)
				baos_out.reset();
		}
		if (ret == null)
			return null;
		// Line endings become CRLF, e.g. "a\nb\r\n" becomes "a\r\nb\r\n"; the overload without a
		// parameter returns the text unchanged.
		return ret.replaceAll("\r?\n", "\r\n");
	}

	/**
	 * Determine if internal error stream is empty
	 * @return boolean with outcome of test
	 */
	public synchronized boolean isErrorStreamEmpty()
	{
		if (baos_err != null)
		{
			if (baos_err.size() == 0)
				return true;
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Return internal error stream as a string
	 * @return String with error stream
	 */
	public synchronized String getInternalErrorStreamAsString()
	{
		if (baos_err != null)
			return baos_err.toString();
		return null;
	}
	
	/**
	 * Return internal error stream as a string, optionaly reset the internal stream
	 * @param reset - if "true" the internal stream buffer will be reset after the read
	 * @return String error stream string
	 */
	public synchronized String getInternalErrorStreamAsString(boolean reset)
	{
		String ret = null;
		if (baos_err != null)
		{
			ret = baos_err.toString();
			if (reset)
				baos_err.reset();
		}
		if (ret == null)
			return null;
		return ret.replaceAll("\r?\n", "\r\n");
	}

	/**
	 * Add a callback to be fired when data is printed or a callback is removed,
	 * callbacks are run synchronously in the calling thread
	 * @param callback The function to be executed, runnable is used to prevent the need of an object declaration
	 * @return A callback ID for the callback, can be used for removal
	 */
	public synchronized String addCallback(Runnable callback)
	{
		// The id is a java.rmi UID string, so each call gives a different key.
		String id = (new UID()).toString();
		callbacks.put(id, callback);
		return id;
	}
	
	/**
	 * Remove a callback from the callback list
	 * @param id The callback ID that was returned when callback was added
	 */
	public synchronized void removeCallback(String id)
	{
		// Callbacks run once more, including the one being removed, after a flush, so it sees the
		// final output before removal.
		flush();
		fireCallbacks();
		callbacks.remove(id);
	}
	
	/**
	 * Run all available callbacks
	 */
	private synchronized void fireCallbacks()
	{
		// Callbacks run in the calling thread while the logger lock is held.
		for(Runnable r : callbacks.values())
		{
			try
			{
				r.run();
			}
			catch(Exception ex)
			{
				// A failing callback is reported on err without firing the callbacks again, so
				// this cannot recurse.
				err.println("Could not fire callback: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Private println method
	 */
	private synchronized void println(String s)
	{
		out.println(s);
		fireCallbacks();
	}
	
	/**
	 * Private println method
	 */
	private synchronized void println(Object ... args)
	{
		for (Object arg : args)
			out.print(arg);
		out.println();
		fireCallbacks();
	}
	
	/**
	 * Private printf method
	 */
	private synchronized void printf(String format, Object ... args)
	{
		out.printf(format, args);
		fireCallbacks();
	}
	
	/**
	 * Private printf method
	 */
	private synchronized void printf(Locale locale, String format, Object ... args)
	{
		out.printf(locale, format, args);
		fireCallbacks();
	}

	/**
	 * If level allows, print (println) String s into the output stream
	 * @param s - String to be output
	 */
	public void info(String s)
	{
		// The level is read without the logger lock; only the print itself is synchronized.
		if (level.compareTo(LEVEL.INFO) >= 0)
			println(s);
	}
	
	/**
	 * If level allows, print (println) Objects into the output stream
	 * @param args - Objects to be output
	 */
	public void info(Object ... args)
	{
		if (level.compareTo(LEVEL.INFO) >= 0)
			println(args);
	}
	
	/**
	 * If level allows, print (printf) formated String s into the output stream
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public void info(String format, Object ... args)
	{
		if (level.compareTo(LEVEL.INFO) >= 0)
			printf(format, args);
	}
	
	/**
	 * If level allows, print (printf) formated String s into the output stream
	 * @param locale - Locale
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public void info(Locale locale, String format, Object ... args)
	{
		if (level.compareTo(LEVEL.INFO) >= 0)
			printf(locale, format, args);
	}
	
	/**
	 * If level allows, print (println) String s into the output stream
	 * @param s - String to be output
	 */
	public void debug(String s)
	{
		if (level.compareTo(LEVEL.DEBUG) >= 0)
			println(s);
	}
	
	/**
	 * If level allows, print (println) Objects into the output stream
	 * @param args - Objects to print
	 */
	public void debug(Object ... args)
	{
		if (level.compareTo(LEVEL.DEBUG) >= 0)
			println(args);
	}
	
	/**
	 * If level allows, print (printf) formated String s into the output stream
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public void debug(String format, Object ... args)
	{
		if (level.compareTo(LEVEL.DEBUG) >= 0)
			printf(format, args);
	}
	
	/**
	 * If level allows, print (printf) formated String s into the output stream
	 * @param locale - Locale
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public void debug(Locale locale, String format, Object ... args)
	{
		if (level.compareTo(LEVEL.DEBUG) >= 0)
			printf(locale, format, args);
	}
	
	/**
	 * If level allows, print (println) String s into the error stream
	 * @param s - String to be output
	 */
	public synchronized void error(String s)
	{
		// ERROR is the first constant, so this check passes at every level.
		if (level.compareTo(LEVEL.ERROR) >= 0)
		{
			err.println(s);
			fireCallbacks();
		}
	}
	
	/**
	 * If level allows, print (println) Objects into the error stream
	 * @param args - Objects to print
	 */
	public synchronized void error(Object ... args)
	{
		if (level.compareTo(LEVEL.ERROR) >= 0)
		{
			for (Object arg : args)
				err.print(arg);
			err.println();
			fireCallbacks();
		}
	}
	
	/**
	 * If level allows, print (printf) formated String s into the error stream
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public synchronized void error(String format, Object ... args)
	{
		if (level.compareTo(LEVEL.ERROR) >= 0)
		{
			err.printf(format, args);
			fireCallbacks();
		}
	}
	
	/**
	 * If level allows, print (printf) formated String s into the error stream
	 * @param locale - Locale
	 * @param format - Format string
	 * @param args   - Objects to print
	 */
	public synchronized void error(Locale locale, String format, Object ... args)
	{
		if (level.compareTo(LEVEL.ERROR) >= 0)
		{
			err.printf(locale, format, args);
			fireCallbacks();
		}
	}
}
