package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards slider change events to OptionsFrame.patchJSliderStateChanged.
 */
final class ChangeForwarder3 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder3(OptionsFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(ChangeEvent e) {
        frame.patchJSliderStateChanged(e);
    }
}
