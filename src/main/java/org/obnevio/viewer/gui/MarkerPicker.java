/*
 * Builds a control panel for a MultiCompositeImage with one row per channel: the channel name,
 * checkboxes for white, red, green and blue, and a range slider for the display limits. Ticking a
 * colour activates the channel and gives it a lookup table of that colour. It also unticks that
 * colour on every other channel and every other colour on this channel, so each colour goes to at
 * most one channel and each channel shows at most one colour. Slider releases are queued on a
 * single-thread executor that sets that channel's display range. The constructor turns every
 * channel off, then queues the grid build and a selection of white on the first channel.
 */
package org.obnevio.viewer.gui;

import ij.IJ;
import ij.gui.ImageRoi;
import ij.gui.Overlay;
import ij.process.LUT;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.obnevio.viewer.image.MultiCompositeImage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.logger;

public class MarkerPicker extends JPanel {

    private final Logger log = LoggerFactory.getLogger(this.getClass());

    private JLabel opacityLabel;
    private JSlider opacitySlider;
    private MultiCompositeViewerWindow win;
    private MultiCompositeImage img;
    private int currentChannel;
    private int nChannels;
    /**
     * Kept false until the constructor has built everything, so refresh does not redraw the window
     * during setup.
     */
    private boolean repaintEnabled = false;
    /**
     * Rows are channels and columns are colours; null until the first event-thread task in
     * initComponents runs.
     */
    JCheckBox[][] colorBoxes;

    /**
     * Single thread, so its tasks run in submission order.
     */
    ExecutorService es = Executors.newFixedThreadPool(1);

    private void refresh() {
        if (repaintEnabled)
            img.updateAndRepaintWindow();
    }

    public MarkerPicker(MultiCompositeViewerWindow win) {
        this.win = win;
        this.img = (MultiCompositeImage) win.getImagePlus();
        this.currentChannel = img.getC();
        this.nChannels = img.getNChannels();
        // Every channel starts off; the white selection queued by initComponents later turns the
        // first one back on.
        for (int i = 0; i < img.getNChannels(); i++)
            img.setActiveChannel(i, false, false);


        // Key presses while the panel has focus also go to the viewer window and to the ImageJ
        // main window.
        addKeyListener(win);
        addKeyListener(IJ.getInstance());
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // initComponents only queues work on the event thread, so the refresh below redraws the
        // image with every channel off before the grid exists.
        initComponents();
        initOverlay();


        repaintEnabled = true;
        refresh();
    }

    private void initOverlay() {
    }

    @Override
    public Dimension getPreferredSize() {
        // Height is 30 pixels per channel, so 8 channels ask for 350 by 240.
        return new Dimension(350, img.getNChannels() * 30);
    }

    private void initComponents() {


        // Both tasks run on the event thread, in order: the matrix is built before the initial
        // selection.
        SwingUtilities.invokeLater(() -> {

            // colorBoxes[channel][color], with color index 0=W, 1=R, 2=G, 3=B, matching the header
            // labels.
            colorBoxes = new JCheckBox[img.getNChannels()][4];
            // Replaces the vertical box layout set in the constructor. The header row leaves
            // column 0 empty for the channel names, and W, R, G and B take columns 1 to 4.
            setLayout(new GridBagLayout());
            setMinimumSize(new Dimension(300, colorBoxes.length * 15));
            setPreferredSize(new Dimension(1000, colorBoxes.length * 15));
            int y = 0, k = 1;
            for (String s : new String[]{"W", "R", "G", "B"}) {
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = k++;
                gbc.gridy = y;
                JLabel lbl = new JLabel(s);
                add(lbl, gbc);
            }

            for (int i = 0; i < img.getNChannels(); i++) {
                y++;
                k = 0;
                final RangeSlider slider = new RangeSlider();
                JCheckBox redCb = new JCheckBox();
                JCheckBox greenCb = new JCheckBox();
                JCheckBox blueCb = new JCheckBox();
                JCheckBox whiteCb = new JCheckBox();
                colorBoxes[i][0] = whiteCb;
                colorBoxes[i][1] = redCb;
                colorBoxes[i][2] = greenCb;
                colorBoxes[i][3] = blueCb;
                // Effectively final copy of i for the listeners. The image's active-channel calls
                // take this 0-based index, while LUT and setC calls use j + 1 because ImageJ
                // channel numbers start at 1.
                int j = i;

                final JLabel lbl = new JLabel(img.getChannelNames()[i]);
                lbl.setFont(lbl.getFont().deriveFont(14f));
                lbl.setPreferredSize(new Dimension(10, 18));
                lbl.setMinimumSize(new Dimension(10, 18));
                lbl.setHorizontalTextPosition(SwingConstants.TRAILING);
                lbl.setHorizontalAlignment(SwingConstants.RIGHT);


                // Activates or deactivates channel j to match the box. On ticking, other channels
                // lose white and this channel loses its other colour before the white LUT is
                // applied; unticking only deactivates the channel and greys the slider and label.
                whiteCb.addItemListener(e -> {
                    final boolean selected = ((JCheckBox) e.getSource()).isSelected();
                    img.setActiveChannel(j, selected, false);

                    if (selected) {
                        adjustRowColors(colorBoxes, j, 0);
                        adjustColumnColors(colorBoxes, j, 0);
                        img.setChannelLut(LUT.createLutFromColor(Color.WHITE), j + 1);
                        // The slider is disabled while its knobs move to the new LUT's min and
                        // max, because its change listener queues nothing while disabled;
                        // otherwise this sync would be sent back to the image as a user range
                        // change.
                        slider.setEnabled(false);
                        slider.setValue((int) img.getChannelLut(j + 1).min);
                        slider.setUpperValue((int) img.getChannelLut(j + 1).max);
                        slider.setEnabled(true);
                    }

                    slider.setRangeColor(selected ? Color.WHITE : Color.lightGray);

                    lbl.setForeground(selected ? Color.lightGray : Color.black);
                    refresh();



                });
                whiteCb.setPreferredSize(new Dimension(20, 18));
                whiteCb.setMinimumSize(new Dimension(10, 18));


                // Same sequence as the white box, with a red LUT.
                redCb.addItemListener(e -> {
                    final boolean selected = ((JCheckBox) e.getSource()).isSelected();
                    img.setActiveChannel(j, selected, false);

                    if (selected) {
                        adjustRowColors(colorBoxes, j, 1);
                        adjustColumnColors(colorBoxes, j, 1);
                        img.setChannelLut(LUT.createLutFromColor(Color.RED), j + 1);
                        slider.setEnabled(false);
                        slider.setValue((int) img.getChannelLut(j + 1).min);
                        slider.setUpperValue((int) img.getChannelLut(j + 1).max);
                        slider.setRangeColor(Color.red);
                        slider.setEnabled(true);
                    }

                    slider.setRangeColor(selected ? Color.RED : Color.lightGray);

                    lbl.setForeground(selected ? Color.RED : Color.black);
                    refresh();
                });
                redCb.setPreferredSize(new Dimension(20, 18));
                redCb.setMaximumSize(new Dimension(10, 18));


                greenCb.addItemListener((e) -> {
                    final boolean selected = ((JCheckBox) e.getSource()).isSelected();

                    img.setActiveChannel(j, selected, false);

                    if (selected) {
                        adjustRowColors(colorBoxes, j, 2);
                        adjustColumnColors(colorBoxes, j, 2);
                        img.setChannelLut(LUT.createLutFromColor(Color.GREEN), j + 1);
                        slider.setEnabled(false);
                        slider.setValue((int) img.getChannelLut(j + 1).min);
                        slider.setUpperValue((int) img.getChannelLut(j + 1).max);
                        slider.setEnabled(true);
                    }

                    slider.setRangeColor(selected ? Color.GREEN.darker() : Color.lightGray);

                    lbl.setForeground(selected ? Color.GREEN.darker() : Color.black);
                    refresh();
                });
                greenCb.setPreferredSize(new Dimension(20, 18));
                greenCb.setMinimumSize(new Dimension(10, 18));
                // The LUT uses this blue; the slider and label use its brighter shade.
                final Color lightBlue = new Color(0, 70, 255);

                blueCb.addItemListener(e -> {
                    final boolean selected = ((JCheckBox) e.getSource()).isSelected();
                    img.setActiveChannel(j, selected, false);

                    if (selected) {
                        adjustRowColors(colorBoxes, j, 3);
                        adjustColumnColors(colorBoxes, j, 3);
                        img.setChannelLut(LUT.createLutFromColor(lightBlue), j + 1);
                        slider.setEnabled(false);
                        slider.setValue((int) img.getChannelLut(j + 1).min);
                        slider.setUpperValue((int) img.getChannelLut(j + 1).max);
                        slider.setEnabled(true);
                    }

                    slider.setRangeColor(selected ? lightBlue.brighter() : Color.lightGray);

                    lbl.setForeground(selected ? lightBlue.brighter() : Color.black);
                    refresh();
                });
                blueCb.setPreferredSize(new Dimension(20, 18));
                blueCb.setMinimumSize(new Dimension(10, 18));

                slider.setMinimum(0);
                // Spans the full pixel range of the bit depth: 0 to 255 for 8-bit, 0 to 65535 for
                // 16-bit. Both knobs start at the ends.
                slider.setMaximum((int) Math.pow(2, img.getBitDepth()) - 1);
                slider.setValue(0);
                slider.setUpperValue(slider.getMaximum());
                slider.setPreferredSize(new Dimension(10, 15));
                slider.setMinimumSize(new Dimension(15, 15));
                slider.setOpaque(false);


                // Shared by every task this slider queues. It starts at creation, so a release
                // within the first second after the row is built is dropped and restarts the mark.
                AtomicLong timeMark = new AtomicLong(System.currentTimeMillis());
                slider.addChangeListener(e -> {
                    RangeSlider rs = (RangeSlider) e.getSource();
                    // Drag events are skipped; only the value at release is queued.
                    if (rs.getValueIsAdjusting())
                        return;


                    if (slider.isEnabled() && !slider.getValueIsAdjusting())
                        es.submit(new Runnable() {
                            @Override
                            public void run() {
                                // A change is applied only if more than 1000 ms have passed since
                                // timeMark was last set. Otherwise it is dropped and the mark restarts,
                                // so changes less than a second apart apply nothing until one
                                // follows a pause.
                                if (System.currentTimeMillis() - timeMark.get() > 1000) {


                                    // Makes channel j current so the display range applies to it.
                                    // The slider values are read when the task runs on the
                                    // executor thread, not when the event fired.
                                    img.setC(j + 1);
                                    img.setDisplayRange(rs.getValue(), rs.getUpperValue());
                                    refresh();
                                } else
                                    timeMark.set(System.currentTimeMillis());
                            }
                        });
                });


                // Each row puts the name in column 0, the four boxes in columns 1 to 4 under the
                // header letters, and the slider in column 5 with the largest horizontal weight.
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.anchor = GridBagConstraints.NORTHEAST;
                gbc.weightx = 0.7;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                add(lbl, gbc);

                gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.anchor = GridBagConstraints.NORTH;
                add(colorBoxes[j][0], gbc);

                gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.anchor = GridBagConstraints.NORTH;
                add(colorBoxes[j][1], gbc);

                gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.anchor = GridBagConstraints.NORTH;
                add(colorBoxes[j][2], gbc);

                gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.anchor = GridBagConstraints.NORTH;
                add(colorBoxes[j][3], gbc);

                gbc = new GridBagConstraints();
                gbc.gridy = y;
                gbc.gridx = k++;
                gbc.weightx = 1;
                gbc.insets = new Insets(3, 0, 0, 0);
                gbc.anchor = GridBagConstraints.NORTH;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                // Only the last row takes vertical weight, so spare height collects below it and
                // the rows stay packed at the top.
                if (i == colorBoxes.length - 1) // last element
                    gbc.weighty = 1;
                add(slider, gbc);


            }

            doLayout();
        });
        // Queued after the build task on the same event thread, so colorBoxes exists when this
        // runs.
        SwingUtilities.invokeLater(() -> {
            try {
                // Selects white for channel 0; its listener activates the channel.
                // With no channels the index fails and the exception is logged.
                colorBoxes[0][0].setSelected(true);
            } catch (Exception e) {
                logger.print(ExceptionUtils.getStackTrace(e));
            }
        });
    }


    /**
     * For colour c, unticks that box on every channel other than r and deactivates those channels,
     * so at most one channel keeps colour c. If channel 0 had red and red is ticked on channel 2,
     * channel 0's red box is cleared, its listener runs, and channel 0 is turned off. The loop
     * expects one matrix row per image channel.
     */
    public void adjustRowColors(JCheckBox matrix[][], int r, int c) {

        for (int k = 0; k < img.getNChannels(); k++) {


            if (matrix[k][c].isSelected() && r != k) {
                matrix[k][c].setSelected(false);
                img.setActiveChannel(k, false, false);
            }

        }


    }

    /**
     * Unticks every colour other than c on channel r, leaving at most one colour on it. Going from
     * green to red on channel 1, clearing the green box runs its listener, which turns the channel
     * off and greys the slider and label; the active state is then restored here and the red
     * listener recolours them in its later lines.
     */
    public void adjustColumnColors(JCheckBox matrix[][], int r, int c) {
        // A cleared checkbox's listener deactivates channel r, so its state is restored after.
        boolean active = img.getActiveChannels()[r];
        for (int k = 0; k < matrix[0].length; k++) {


            if (matrix[r][k].isSelected() && c != k) {
                matrix[r][k].setSelected(false);
            }

        }
        img.setActiveChannel(r, active, false);
    }


    public JSlider getOpacitySlider() {
        return opacitySlider;
    }


    private void onOpacityChanged(ChangeEvent e) {
        JSlider sl = (JSlider) e.getSource();

        es.submit(new Runnable() {
            @Override
            public void run() {

                Overlay ov = img.getOverlay();

                for (int z = 0; z < img.getNSlices(); z++) {
                    ImageRoi imgRoi = (ImageRoi) ov.get(z + 1);
                    imgRoi.setOpacity(sl.getValue() / 100.);
                    ov.add(imgRoi);

                }

                img.setOverlay(ov);
            }
        });


    }

    private static boolean isRegionFile(File dir, File candidate) {
        return candidate.getName().contains("regions_" + FilenameUtils.removeExtension(dir.getName()));
    }

}
