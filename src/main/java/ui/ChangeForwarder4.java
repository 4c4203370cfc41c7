package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards slider change events to OptionsFrame.gridJSliderStateChanged.
 */
final class ChangeForwarder4 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder4(OptionsFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(ChangeEvent e) {
        frame.gridJSliderStateChanged(e);
    }
}
