package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards spinner change events to OptionsFrame.jSpinnerStateChanged.
 */
final class ChangeForwarder6 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder6( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void stateChanged( ChangeEvent e ) {
        frame.jSpinnerStateChanged( e );
    }
}
