package ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards slider change events to OptionsFrame.clippingJSliderStateChanged.
 */
final class ChangeForwarder2 implements ChangeListener {

    private OptionsFrame frame;

    ChangeForwarder2(OptionsFrame frame) {
        this.frame = frame;
    }

    public void stateChanged(ChangeEvent e) {
        frame.clippingJSliderStateChanged(e);
    }
}
