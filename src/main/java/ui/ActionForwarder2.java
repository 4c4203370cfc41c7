package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards checkbox actions to OptionsFrame.useColorsCheckActionPerformed.
 */
final class ActionForwarder2 implements ActionListener {

    private OptionsFrame frame;

    ActionForwarder2( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e ) {
        frame.useColorsCheckActionPerformed( e );
    }
}
