/*
 * Panel with a checkbox that shows or hides the image's overlay and a 0 to 100 slider for the
 * opacity of the overlay's image ROIs; each control redraws the image after a change.
 */
package org.obnevio.viewer.gui;

import ij.gui.ImageRoi;
import ij.gui.Overlay;
import ij.gui.Roi;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.obnevio.viewer.image.MultiCompositeImage;

public class OverlayControl extends JPanel {

    private MultiCompositeImage mci;


    public OverlayControl(MultiCompositeImage mci) {

        this.mci = mci;
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        JCheckBox visible = new JCheckBox("Overlay visible");
        // The box means visible while the image stores hidden, so the value is inverted on load
        // and on each click.
        visible.setSelected(!mci.getHideOverlay());
        visible.addActionListener(a -> {
            boolean sel = ((JCheckBox) a.getSource()).isSelected();
            mci.setHideOverlay(!sel);
            mci.updateAndDraw();
        });
        add(visible, gbc);


        gbc = new GridBagConstraints();
        gbc.gridy = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTH;

        // The slider sits below the checkbox and takes all spare width and height.
        gbc.weighty = 1;
        gbc.weightx = 1;
        // A new JSlider holds 50, so the slider starts there whatever the overlay's current
        // opacity, and nothing is applied until it is moved.
        JSlider opacity = new JSlider();
        opacity.setMaximum(100);
        opacity.setMinimum(0);
        opacity.addChangeListener(a -> {


            // Each change is queued on the event thread, but only the final, non-adjusting value is
            // applied. An image without an overlay has nothing to apply.
            // Only ImageRoi entries change; other ROI types keep their opacity.
            SwingUtilities.invokeLater(() -> {
                // Read when the queued task runs; a value of 35 becomes opacity 0.35.
                int val = ((JSlider) a.getSource()).getValue();
                if (!((JSlider) a.getSource()).getValueIsAdjusting()) {
                    Overlay ovl = mci.getOverlay();
                    int size = ovl == null ? 0 : ovl.size();
                    for (int i = 0; i < size; i++) {
                        Roi r = ovl.get(i);
                        if (r instanceof ImageRoi) {
                            ((ImageRoi) r).setOpacity(val / 100.0);
                        }
                    }

                    mci.updateAndDraw();
                }

            });
        });
        add(opacity, gbc);


    }


}
