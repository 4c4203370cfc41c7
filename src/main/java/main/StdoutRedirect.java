/*
 * Forwards standard output text to the monitor's log pane without highlighting, queuing each write
 * on the Swing event thread through a TextAppender so the pane is changed only from that thread.
 */
package main;

import java.io.OutputStream;

import javax.swing.SwingUtilities;

/**
 * Stdout redirection class.
 */
final class StdoutRedirect extends OutputStream
{
	private ProgressMonitor monitor;

	/**
	 * Constructor of the redirection class.
	 */
	StdoutRedirect(ProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	public final void write(int value)
	{
		SwingUtilities.invokeLater(new TextAppender(monitor, String.valueOf((char) value), false));
	}

	public final void write(byte []buffer, int offset, int length)
	{
		SwingUtilities.invokeLater(new TextAppender(monitor, new String(buffer, offset, length), false));
	}

	public final void write(byte[] b)
	{
		write(b, 0, b.length);
	}
}
