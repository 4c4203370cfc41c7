/*
 * Forwards standard error text to the monitor's log pane in red, queuing each write on the Swing
 * event thread, and flags the monitor as failed so its finishing message reports a problem.
 */
package main;

import java.io.OutputStream;

import javax.swing.SwingUtilities;

/**
 * Stderr redirection class.
 */
final class StderrRedirect extends OutputStream
{
	private ProgressMonitor monitor;

	/**
	 * Constructor of the redirection class.
	 */
	StderrRedirect(ProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public final void write(int value)
	{
		SwingUtilities.invokeLater(new TextAppender(monitor, String.valueOf((char) value), true));
		// Any stderr output, even a single character, counts as a failure.
		monitor.failed = true;
	}

	public final void write(byte []buffer, int offset, int length)
	{
		SwingUtilities.invokeLater(new TextAppender(monitor, new String(buffer, offset, length), true));
		monitor.failed = true;
	}

	public final void write(byte[] b)
	{
		write(b, 0, b.length);
		monitor.failed = true;
	}
}
