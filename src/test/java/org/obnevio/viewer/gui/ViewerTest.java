/*
 * Builds a real MultiCompositeViewerWindow over a three-channel, two-slice image and drives its
 * MarkerPicker and OverlayControl through clicks, synthetic mouse events and setter calls. After
 * each action, settle waits on picker.es and then on the event queue, so the assertions see the
 * finished state. A RepaintManager installed before the window is built records any thread that
 * marks a component dirty off the event thread, and colourEachChannel expects none.
 */
package org.obnevio.viewer.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.ImageRoi;
import ij.gui.Overlay;
import ij.gui.Roi;
import ij.process.ByteProcessor;
import ij.process.ColorProcessor;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.obnevio.viewer.image.MultiCompositeImage;

/** MarkerPicker and OverlayControl in a real MultiCompositeViewerWindow. */
class ViewerTest {

    MultiCompositeImage img;
    MultiCompositeViewerWindow win;
    MarkerPicker picker;
    /**
     * The ImageRoi in the overlay is kept so that the opacity test can read its opacity.
     */
    ImageRoi imageRoi = new ImageRoi(0, 0, new ColorProcessor(10, 10));

    /** The thread that last changed a Swing component off the event thread, if any. */
    volatile Thread offEventThread;

    /** Three 8-bit channels, two slices; channel c is 255 in the c-th third of the width. */
    @BeforeEach
    void open() throws Exception {
        // setCurrentManager replaces the manager for the whole JVM, so it stays in place across
        // the tests that follow.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread())
                    offEventThread = Thread.currentThread();
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        ImageStack stack = new ImageStack(90, 30);
        for (int i = 0; i < 6; i++) {
            ByteProcessor bp = new ByteProcessor(90, 30);
            // Slice i is channel i % 3, so channel 0 is 255 in x 0–29, channel 1 in 30–59 and
            // channel 2 in 60–89; only channel 0's slices are labelled, so the later channels fall
            // back to "Channel n".
            bp.setRoi((i % 3) * 30, 0, 30, 30);
            bp.setValue(255);
            bp.fill();
            stack.addSlice(i % 3 == 0 ? "DAPI" : null, bp);
        }
        ImagePlus imp = new ImagePlus("t", stack);
        // 3 channels, 2 slices and 1 frame; ImageJ's stack order puts the channel first, which
        // matches i % 3.
        imp.setDimensions(3, 2, 1);
        imp.setOverlay(new Overlay(imageRoi));
        imp.getOverlay().add(new Roi(1, 1, 5, 5));
        img = new MultiCompositeImage(imp);
        SwingUtilities.invokeAndWait(() -> win = new MultiCompositeViewerWindow(img));
        // The picker is looked up among the window's direct children.
        picker = (MarkerPicker) find(MarkerPicker.class);
        settle();
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> win.close());
    }

    Component find(Class<?> type) {
        return Arrays.stream(win.getComponents()).filter(type::isInstance).findFirst().orElseThrow();
    }

    RangeSlider slider(int channel) {
        // The channel-th RangeSlider in the picker's component order.
        return (RangeSlider) Arrays.stream(picker.getComponents()).filter(c -> c instanceof RangeSlider)
                .toArray()[channel];
    }

    void settle() throws Exception {
        // Waits for an empty task on picker.es, then for an empty runnable on the event queue.
        picker.es.submit(() -> { }).get();
        SwingUtilities.invokeAndWait(() -> { });
    }

    void tick(int channel, int color) throws Exception {
        // The box column follows the labels W, R, G, B, so index 1 is R and index 3 is B.
        SwingUtilities.invokeAndWait(() -> picker.colorBoxes[channel][color].doClick());
        settle();
    }

    int rgb(int x) {
        // The composite is rendered to RGB and sampled at y 5; the mask drops the alpha byte.
        return new ColorProcessor(img.getImage()).getPixel(x, 5) & 0xffffff;
    }

    @Test
    void colourEachChannel() throws Exception {
        assertNull(offEventThread);
        // Channel 0 starts with W ticked, so x 10 is white, while x 40 is black because channel 1
        // shows nothing yet.
        assertTrue(picker.colorBoxes[0][0].isSelected());
        assertEquals(List.of("W", "R", "G", "B", "DAPI", "Channel 2", "Channel 3"), Arrays.stream(picker.getComponents())
                .filter(c -> c instanceof JLabel).map(c -> ((JLabel) c).getText()).toList());
        assertEquals(0xffffff, rgb(10));
        assertEquals(0, rgb(40));
        // R on channel 1 turns x 40 red, and a second click turns it back off.
        tick(1, 1);
        assertEquals(0xff0000, rgb(40));
        tick(1, 1);
        assertEquals(0, rgb(40));
    }

    @Test
    void aColourBelongsToOneChannelAndAChannelHasOneColour() throws Exception {
        // Ticking G on channel 2 must take G from channel 1, leaving channel 1 unticked and
        // inactive, while x 70 turns green.
        tick(1, 2);
        tick(2, 2);
        assertFalse(picker.colorBoxes[1][2].isSelected());
        assertFalse(img.getActiveChannels()[1]);
        assertEquals(0x00ff00, rgb(70));
        // B on channel 0 must replace W and keep the channel active; x 10 then reads the blue
        // value the test expects.
        tick(0, 3);
        assertFalse(picker.colorBoxes[0][0].isSelected());
        assertTrue(img.getActiveChannels()[0]);
        assertEquals(0x0046ff, rgb(10));
    }

    void drag(JSlider slider, int fromX, int toX) throws Exception {
        // y is at half the height, so the events land on the track.
        int y = slider.getHeight() / 2;
        SwingUtilities.invokeAndWait(() -> {
            // Press, drag and release go in order in one event-thread task, so the drag sees the
            // state set by the press.
            for (int[] step : new int[][] { { MouseEvent.MOUSE_PRESSED, fromX }, { MouseEvent.MOUSE_DRAGGED, toX },
                    { MouseEvent.MOUSE_RELEASED, toX } })
                slider.dispatchEvent(new MouseEvent(slider, step[0], 0, MouseEvent.BUTTON1_DOWN_MASK, step[1], y, 1,
                        false, MouseEvent.BUTTON1));
        });
        settle();
    }

    @Test
    void dragEitherThumbToSetTheDisplayRange() throws Exception {
        // Waits past one second, since aSliderChangeWithinASecondOfStartIsDropped expects earlier
        // changes to be ignored.
        Thread.sleep(1100);
        RangeSlider slider = slider(0);
        // A press at the right end picks the upper thumb and drags it to the middle; a press at 0
        // then takes the lower thumb to a quarter. Slider 0 must match the LUT of channel 1, which
        // is 1-based.
        drag(slider, slider.getWidth() - 1, slider.getWidth() / 2);
        drag(slider, 0, slider.getWidth() / 4);
        assertTrue(slider.getValue() > 0 && slider.getUpperValue() < 255);
        assertEquals(slider.getValue(), img.getChannelLut(1).min);
        assertEquals(slider.getUpperValue(), img.getChannelLut(1).max);
    }

    @Test
    void aSliderChangeWithinASecondOfStartIsDropped() throws Exception {
        double max = img.getChannelLut(1).max;
        // Set straight after the window opens, so the LUT max must stay unchanged.
        SwingUtilities.invokeAndWait(() -> slider(0).setUpperValue(100));
        settle();
        assertEquals(max, img.getChannelLut(1).max);
    }

    @Test
    void tickingAColourKeepsTheRange() throws Exception {
        // setC(2) makes channel 2 current, so the display range applies to it; ticking G on box
        // row 1, which is channel 2, must keep 20–120 in both the LUT and slider 1.
        img.setC(2);
        img.setDisplayRange(20, 120);
        tick(1, 2);
        assertEquals(20, img.getChannelLut(2).min);
        assertEquals(120, img.getChannelLut(2).max);
        assertEquals(20, slider(1).getValue());
        assertEquals(120, slider(1).getUpperValue());
    }

    @Test
    void showOrHideTheOverlay() throws Exception {
        OverlayControl control = (OverlayControl) find(OverlayControl.class);
        JCheckBox visible = (JCheckBox) control.getComponent(0);
        // The first click must hide the overlay and the second show it again.
        SwingUtilities.invokeAndWait(visible::doClick);
        assertTrue(img.getHideOverlay());
        SwingUtilities.invokeAndWait(visible::doClick);
        assertFalse(img.getHideOverlay());
    }

    @Test
    void setTheOverlayOpacity() throws Exception {
        JSlider opacity = (JSlider) ((OverlayControl) find(OverlayControl.class)).getComponent(1);
        // The test polls for up to 5 s instead of expecting the opacity to change at once.
        SwingUtilities.invokeAndWait(() -> opacity.setValue(30));
        for (int i = 0; i < 50 && imageRoi.getOpacity() != 0.3; i++)
            Thread.sleep(100);
        assertEquals(0.3, imageRoi.getOpacity(), 0.01);
    }
}
