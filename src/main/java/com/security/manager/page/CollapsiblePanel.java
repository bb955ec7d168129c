/*
 * Collapses a panel by forwarding a click to its toggle button, but only while the panel is
 * visible; clickListener can be attached to other views so that tapping them closes an open panel
 * and otherwise does nothing.
 */
package com.security.manager.page;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class CollapsiblePanel {
    protected LinearLayout panel;
    protected ImageButton toggleButton;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isPanelVisible()) {
                performToggle();
            }
        }
    };

    public void performToggle() {
        if (toggleButton != null) {
            toggleButton.performClick();
        }
    }

    public boolean isPanelVisible() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }
}
