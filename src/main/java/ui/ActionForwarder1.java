package ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards checkbox actions to OptionsFrame.useMergeCheckboxActionPerformed.
 */
final class ActionForwarder1 implements ActionListener {

    private OptionsFrame frame;

    ActionForwarder1( OptionsFrame frame ) {
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e ) {
        frame.useMergeCheckboxActionPerformed( e );
    }
}
