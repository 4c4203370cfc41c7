package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards spinner change events to OptionsFrame.jSpinner1StateChanged.
 */
final class ChangeForwarder1 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder1(OptionsFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(ChangeEvent e) {
        frame.jSpinner1StateChanged(e);
    }
}
