package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to OptionsFrame.meshScaleStateChanged.
 */
final class ChangeForwarder5 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder5( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void stateChanged( ChangeEvent e ) {
        frame.meshScaleStateChanged( e );
    }
}
