package main;

import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

/**
 * Task to append the text to the JTextPane.
 */
final class TextAppender implements Runnable
{
	private String text;
	private boolean highlight;
	private ProgressMonitor monitor;

	/**
	 * Constructor of the task.
	 * @param monitor monitor owning the log pane
	 * @param text text to append
	 * @param highlight whether the text is shown in red
	 */
	TextAppender(ProgressMonitor monitor, String text, boolean highlight)
	{
		this.monitor = monitor;
		this.text = text;
		this.highlight = highlight;
	}

	/**
	 * Runs on the Swing event thread through invokeLater, so the log pane is only changed from
	 * that thread.
	 */
	public final void run()
	{
		StyledDocument document = monitor.window.logPane.getStyledDocument();

		try
		{
			document.insertString(document.getLength(), text, null);
			if (highlight)
			{
				// The inserted text ends the document, so it starts at length minus text length.
				document.setCharacterAttributes(document.getLength() - text.length(), text.length(), document.getStyle("red"), false);
			}

		}
		catch (BadLocationException exception)
		{
		}
	}
}
