package main;

import ui.ProgressFrame;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.PrintStream;
import java.util.Date;

import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Thread that updates the progress bar.
 */
final class ProgressMonitor extends Thread implements ActionListener
{
	private int sleepMillis = 33;
	private float progress;
	private ProgressTask generator;
	private int lastCount;
	private int idleMillis;
	ProgressFrame window;
	boolean failed = false;
	private boolean finished = false;

	/**
	 * Constructor of the monitor thread.
	 * @param generator task whose progress is shown
	 * @param sleepMillis not used; the refresh interval is fixed
	 */
	public ProgressMonitor(ProgressTask generator, int sleepMillis)
	{
		this.generator = generator;
	}

	public final void run()
	{
		lastCount = -1;
		// Time of the last step change, used to know if the generator is idle
		long stepStart = new Date().getTime();

		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
		}
		window = new ProgressFrame(this);
		window.setLocationRelativeTo(null);
		window.setVisible(true);
		// TextAppender looks this style up by the name "red".
		Style redStyle = window.logPane.getStyledDocument().addStyle("red",
		                 null);
		StyleConstants.setForeground(redStyle, Color.red);

		// Redirection of stdout & stderr

		StdoutRedirect sout = new StdoutRedirect(this);
		StderrRedirect serr = new StderrRedirect(this);
		// Autoflush sends everything printed from here on, including the closing messages, to the
		// log pane.
		System.setOut(new PrintStream(sout, true));
		System.setErr(new PrintStream(serr, true));

		this.generator.start();

		while (true)
		{
			boolean idle = false;

			// Reaching the last step or the generator thread ending both count as done, and the
			// current step's share is then filled.
			if (generator.getCurrentStep() >= generator.getTotalSteps()
			        || !generator.isAlive())
			{
				idle = true;
			}

			Date t1 = new Date();
			idleMillis = (int) Math.abs(t1.getTime() - stepStart);

			// Any rise in the step count restarts the in-step timer; lastCount starts at -1, so
			// the first pass always records the current step.
			if (generator.getCurrentStep() > lastCount)
			{
				idleMillis = 0;
				stepStart = new Date().getTime();
				lastCount = generator.getCurrentStep();
			}

			// Within a step, progress grows linearly for 15 s and then holds at the step's end, so
			// 7500 ms without a step change gives 0.5.
			// Progress inside the current step, estimated from the time spent in it
			float idleProgress = Math.min(1, Math.max(0, (float) idleMillis / 15000));

			// Share of the global progress taken by one step
			float globalProgress = 1.0f / generator.getTotalSteps();
			if (idle)
			{
				idleProgress = 1.0f;
			}

			// Example: step 2 of 4 with 7500 ms spent in it gives 2/4 + 0.5 * 1/4 = 0.625.
			progress = (generator.getCurrentStep() / (float) generator
			                                               .getTotalSteps())
			           + idleProgress * globalProgress;

			try
			{
				sleep(sleepMillis);
			}
			catch (InterruptedException exception)
			{
				generator.interrupt();
				break;
			}

			// interrupted() clears the flag; either exit path stops the generator first.
			if (interrupted())
			{
				generator.interrupt();
				break;
			}

			window.update(progress, generator.getStatus() + "... ");
			// finished lets the closing message print only once, while the loop keeps refreshing
			// the window.
			if (idle && !finished)
			{
				finished = true;
				if (failed)
				{
					System.out
					.println("Something went wrong. Try to fix the issue. If nothing works, check the online documentation at http://docs.example/scg");
				}
				else
				{
					System.out
					.println("SCG has finished. Close this window and Blender will load your city");
				}

			}

		}

	}

	/**
	 * Any action sent by the frame exits the JVM, which also stops the generator.
	 */
	public final void actionPerformed(ActionEvent e)
	{
		System.exit(0);
	}
}
