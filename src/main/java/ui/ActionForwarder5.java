package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to OptionsFrame.previewButtonActionPerformed.
 */
final class ActionForwarder5 implements ActionListener {

    private OptionsFrame frame;

    ActionForwarder5( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e ) {
        frame.previewButtonActionPerformed( e );
    }
}
