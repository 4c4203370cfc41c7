package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards checkbox actions to OptionsFrame.drawTrianglesCheckActionPerformed.
 */
final class ActionForwarder3 implements ActionListener {

    private OptionsFrame frame;

    ActionForwarder3( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e ) {
        frame.drawTrianglesCheckActionPerformed( e );
    }
}
