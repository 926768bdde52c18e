/*
 * Wraps an ImagePlus as a CompositeImage in COMPOSITE mode, so that several channels blend into
 * one RGB view. Visibility is set per channel in the active-channels array, and channel names come
 * from the slice labels at z 1 and t 1. Replacing a channel's LUT keeps the display range that
 * channel already had, so recolouring does not reset its contrast.
 */
package org.obnevio.viewer.image;

import ij.CompositeImage;
import ij.ImagePlus;
import ij.process.LUT;

/**
 * Composite-mode image whose channels are shown or hidden one by one.
 */
public class MultiCompositeImage extends CompositeImage {

    public MultiCompositeImage(ImagePlus imp) {
        super(imp, COMPOSITE);
    }

    /**
     * Shows or hides a channel (0-based) in the composite; update also redraws.
     */
    public void setActiveChannel(int channel, boolean active, boolean update) {
        // The index goes straight into the array, so a channel outside 0 to nChannels-1 throws;
        // passing update false lets a caller set several channels and redraw once.
        getActiveChannels()[channel] = active;
        if (update)
            updateAndDraw();
    }

    /**
     * One name per channel: the slice label, or "Channel n" where it has none.
     */
    public String[] getChannelNames() {
        String[] names = new String[getNChannels()];
        for (int c = 0; c < names.length; c++) {
            // getStackIndex takes 1-based positions, hence c + 1; only the first slice and frame
            // are read for labels.
            String label = getStack().getSliceLabel(getStackIndex(c + 1, 1, 1));
            names[c] = label == null || label.isEmpty() ? "Channel " + (c + 1) : label;
        }
        return names;
    }

    /**
     * Sets the channel's (1-based) LUT colors, keeping its display range.
     */
    @Override
    public synchronized void setChannelLut(LUT table, int channel) {
        // A clone is changed, so the caller's LUT keeps its own min and max; the channel here is
        // 1-based, as in CompositeImage.
        LUT kept = (LUT) table.clone();
        kept.min = getChannelLut(channel).min;
        kept.max = getChannelLut(channel).max;
        super.setChannelLut(kept, channel);
    }
}
