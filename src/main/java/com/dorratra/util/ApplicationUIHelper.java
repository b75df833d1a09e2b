/*
 * Reports an application launch failure and ends the process with exit code 1. handleLaunchFailure
 * always prints the messages through ApplicationHelper.printToConsole. With useUI it first shows a
 * DialogFrame and returns, leaving the exit to the frame's Ok button or window close. Without a UI
 * it exits right after printing.
 */
package com.dorratra.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *	Helper class that manages UI issues concerning application launches.
 */
 
public class ApplicationUIHelper {
    public static void handleLaunchFailure(String[] messages,
                                           boolean useUI) {
        if (useUI) {
            showDialog(messages);
        }

        ApplicationHelper.printToConsole(messages);
        // With a UI the process keeps running until the dialog is closed; both dialog handlers
        // call System.exit(1).
        if (! useUI ) System.exit(1);
    }

    private static void showDialog(String[] messages) {
        final DialogFrame dialog = new DialogFrame(messages);

        dialog.setVisible(true);
    }

    private static class DialogFrame extends Frame {
        
        private static final long serialVersionUID = -831288770640661754L;
        private Button fButton;
        /**
         * Text area size in character rows and columns, so the frame's pixel size depends on the
         * font the VM chooses.
         */
        private static int kRows = 15;
        private static int kColumns = 60;

        public DialogFrame(String[] messages) {
            super("Error");
            setLayout(new BorderLayout());

            // build up the contents not knowing what font or font size will be
            // left to the vm
            TextArea text = new TextArea("", kRows, kColumns, TextArea.SCROLLBARS_VERTICAL_ONLY);
            text.setEditable(false);

            for (int i=0; i < messages.length; ++i) {
                text.append(messages[i]);
                // Messages are separated by a blank line; none follows the last message.
                if (i != messages.length - 1) {
                    text.append("\n\n");
                }
            }

            // put the text in the center
            add(text, BorderLayout.CENTER);
            
            fButton = new Button("Ok");
            Panel panel = new Panel(new FlowLayout());
            panel.add(fButton);
            add(panel, BorderLayout.SOUTH);
            // pack() must run before centering so that getSize() returns the laid-out size.
            pack();
            // Now center on the screen
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenDimension = toolkit.getScreenSize();
            Dimension frameDimension = getSize();

            // Half the frame is subtracted from half the screen, using integer division before the
            // result is widened to double. For example, a 1920-wide screen and a 600-wide frame
            // give x = 960 - 300 = 660.
            double frameX = ((screenDimension.width / 2) - (frameDimension.width / 2));
            double frameY = ((screenDimension.height / 2) - (frameDimension.height / 2));

            setLocation((int)frameX, (int)frameY);

            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    setVisible(false);
                    dispose();
                    System.exit(1);
                }
            });
            fButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                    dispose();
                    System.exit(1);
                }
            });
        }
    }
}
