package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards checkbox actions to OptionsFrame.optionCheckActionPerformed.
 */
final class ActionForwarder4 implements ActionListener {

    private OptionsFrame frame;

    ActionForwarder4( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e ) {
        frame.optionCheckActionPerformed( e );
    }
}
