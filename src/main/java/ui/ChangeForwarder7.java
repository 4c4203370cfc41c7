package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards spinner change events to OptionsFrame.jSpinner2StateChanged.
 */
final class ChangeForwarder7 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder7( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void stateChanged( ChangeEvent e ) {
        frame.jSpinner2StateChanged( e );
    }
}
