/*
 * Undecorated Swing window reporting a long job: a step label and progress bar, JVM heap usage
 * with a status message, a read-only log pane, and an Exit button. The caller supplies the Exit
 * behavior through the constructor and writes log text through the public logPane. Each call to
 * update sets the progress fraction and step text and re-reads the heap figures. The default close
 * operation exits the JVM.
 */
package ui;

import java.awt.SystemColor;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;

public final class ProgressFrame extends JFrame {

    /**
     * Set at the end of the constructor and read by update for the heap totals.
     */
    private Runtime runtime;

    /**
     * Public so callers can write log text; setEditable below blocks only the user, not code.
     */
    public final JTextPane logPane;

    private JButton exitButton;
    private JLabel memoryLabel;
    private JLabel memoryStatusLabel;
    private JProgressBar memoryBar;
    private JLabel stepLabel;
    private JScrollPane scrollPane;
    private JProgressBar progressBar;

    public ProgressFrame( ActionListener exitListener ) {

        logPane = new JTextPane();

        progressBar = new JProgressBar();
        stepLabel = new JLabel();
        exitButton = new JButton();
        memoryLabel = new JLabel();
        memoryBar = new JProgressBar();
        memoryStatusLabel = new JLabel();
        scrollPane = new JScrollPane();

        setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
        setTitle( "SCG Progress" );
        setUndecorated( true );

        // 10000 steps give the fraction passed to update a resolution of 0.0001, e.g. 0.25 becomes
        // value 2500, painted as 25%.
        progressBar.setMaximum( 10000 );
        progressBar.setStringPainted( true );

        stepLabel.setText( "Current step" );

        exitButton.setText( "Exit" );

        memoryLabel.setText( "Memory consumption" );

        // Left at the default range 0 to 100, which matches the whole-number percentage update
        // writes.
        memoryBar.setStringPainted( true );

        memoryStatusLabel.setHorizontalAlignment( SwingConstants.CENTER );
        // Placeholder text; the first update replaces it.
        memoryStatusLabel.setText( "SCG has enough memory" );

        logPane.setBackground( SystemColor.inactiveCaptionBorder );
        logPane.setEditable( false );

        scrollPane.setViewportView( logPane );

        // Horizontally every component shares one column between container gaps; the log pane,
        // both bars, the status label and the button stretch from a preferred width of 420, while
        // the two top labels keep their natural width.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );

        layout.setHorizontalGroup( layout.createParallelGroup( org.jdesktop.layout.GroupLayout.LEADING )
                .add( org.jdesktop.layout.GroupLayout.TRAILING,
                        layout.createSequentialGroup()
                                .addContainerGap()
                                .add( layout.createParallelGroup( org.jdesktop.layout.GroupLayout.TRAILING )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, stepLabel )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, memoryLabel )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, memoryBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, memoryStatusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE )
                                        .add( org.jdesktop.layout.GroupLayout.LEADING, exitButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 420, Short.MAX_VALUE )
                                )
                                .addContainerGap()
                )
        );

        // Vertically the components stack in order, with a larger unrelated gap before the button;
        // only the log pane, preferred 145 high, grows when the window does.
        layout.setVerticalGroup(
                layout.createParallelGroup( org.jdesktop.layout.GroupLayout.LEADING )
                .add( layout.createSequentialGroup()
                        .addContainerGap()
                        .add( stepLabel )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED )
                        .add( progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED )
                        .add( memoryLabel )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED )
                        .add( memoryBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED )
                        .add( memoryStatusLabel )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.RELATED )
                        .add( scrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE )
                        .addPreferredGap( org.jdesktop.layout.LayoutStyle.UNRELATED )
                        .add( exitButton )
                        .addContainerGap()
                )
        );

        // Sizes the window to the preferred sizes set by the layout above.
        pack();

        runtime = Runtime.getRuntime();

        // The frame adds no exit behavior of its own; whatever the listener does runs on a click.
        exitButton.addActionListener( exitListener );
    }

    /**
     * progress is a fraction mapped onto the bar's 0 to 10000 range, e.g. 0.5 gives 5000; the
     * bar's model clamps values outside that range.
     */
    public void update( float progress, String step ) {
        progressBar.setValue( Math.round( 10000.0f * progress ) );
        stepLabel.setText( step );

        // totalMemory is the heap currently reserved, not the most the JVM may grow to, so pct can
        // drop again after the heap grows. Example: 256 MB total and 64 MB free give 192 MB used
        // and pct 75.
        float totalMem = runtime.totalMemory() / 1024.0F / 1024.0F;
        float usedMem = totalMem - runtime.freeMemory() / 1024.0F / 1024.0F;
        // The cast truncates to a whole percent, so 94.9 counts as 94 and still reads as ok.
        int pct = (int)( usedMem / totalMem * 100.0F );
        memoryBar.setValue( pct );

        // Both figures are truncated, so 191.8 MB shows as 191.
        memoryLabel.setText( "Memory consumption " + (int)usedMem + " MB / " + (int)totalMem + " MB");

        String memStatus = null;

        // Below 95 is ok, 95 to 98 is low, and 99 or above shows the crash warning.
        if ( pct < 95 ) {
            memStatus = "Memory ok";
        } else if ( pct < 99 ) {
            memStatus = "Memory low";
        } else {
            memStatus = "Memory too low! If can't allocate more, SCG may crash";
        }

        memoryStatusLabel.setText( memStatus );
    }
}
