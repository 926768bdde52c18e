/*
 * Two-thumb slider on a single JSlider model: the lower thumb is the model value and the upper
 * thumb is value plus extent, so one change event reports a move of either thumb. The inner UI
 * computes a second thumb rectangle from the upper value and paints the band and that thumb. Its
 * replacement track listener picks a thumb on a press and moves it with setValue or setUpperValue
 * on each drag.
 */
package org.obnevio.viewer.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Horizontal slider with two thumbs: getValue() is the lower value, getUpperValue() the upper one
 * (value + extent). The band between the thumbs is drawn in the range color.
 */
public class RangeSlider extends JSlider {

    private Color rangeColor = Color.lightGray;

    @Override
    public void updateUI() {
        // JSlider's constructor calls updateUI, so every RangeSlider gets RangeSliderUI from the
        // start, and a look-and-feel change installs it again.
        setUI(new RangeSliderUI());
    }

    /**
     * Sets the lower value and keeps the upper one.
     */
    @Override
    public void setValue(int value) {
        // The extent is recomputed from the old upper value and set with the value in one call, so
        // the upper thumb stays put: with value 10 and extent 50 (upper 60), setValue(30) gives
        // extent 30 and upper still 60.
        int lower = Math.max(getMinimum(), Math.min(value, getMaximum()));
        getModel().setRangeProperties(lower, getUpperValue() - lower, getMinimum(), getMaximum(),
                getValueIsAdjusting());
    }

    public int getUpperValue() {
        return getValue() + getExtent();
    }

    public void setUpperValue(int value) {
        // The model clamps the extent so that value plus extent stays within the maximum: with
        // value 20, setUpperValue(120) sets extent 100.
        setExtent(value - getValue());
    }

    public void setRangeColor(Color rangeColor) {
        this.rangeColor = rangeColor;
        repaint();
    }

    private class RangeSliderUI extends BasicSliderUI {

        /**
         * Same size and y as the lower thumb; only x differs, as set in calculateThumbLocation.
         */
        private final Rectangle upperThumbRect = new Rectangle();

        RangeSliderUI() {
            super(RangeSlider.this);
        }

        @Override
        protected void calculateThumbLocation() {
            super.calculateThumbLocation();
            // The lower thumb's bounds are copied first, so that the upper thumb shares its size
            // and y before x is moved to centre it on the upper value.
            upperThumbRect.setBounds(thumbRect);
            upperThumbRect.x = xPositionForValue(getUpperValue()) - thumbRect.width / 2;
        }

        @Override
        public void paintTrack(Graphics g) {
            super.paintTrack(g);
            g.setColor(rangeColor);
            // The band runs from the lower thumb's centre to the upper thumb's centre, 5 px high
            // around the track's middle.
            int from = (int) thumbRect.getCenterX();
            g.fillRect(from, (int) trackRect.getCenterY() - 2, (int) upperThumbRect.getCenterX() - from, 5);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            // paintThumb always draws thumbRect, so the field is swapped to paint the upper thumb
            // with the same code and then restored, because layout and hit tests keep using the
            // lower thumb.
            Rectangle lower = thumbRect;
            thumbRect = upperThumbRect;
            paintThumb(g);
            thumbRect = lower;
        }

        /**
         * A press takes the nearer thumb, a drag moves it, adjusting until the release.
         */
        @Override
        protected TrackListener createTrackListener(JSlider slider) {
            return new TrackListener() {
                private boolean upper;

                @Override
                public void mousePressed(MouseEvent e) {
                    if (!isEnabled())
                        return;
                    // The upper thumb is taken when x is past the midpoint of the two thumb
                    // centres: with centres 40 and 100 the midpoint is 70, so a press at 71 gives
                    // 142 > 140 and picks the upper thumb.
                    upper = 2 * e.getX() > thumbRect.getCenterX() + upperThumbRect.getCenterX();
                    // mouseDragged acts only while this flag is set, so drags without a press on
                    // an enabled slider do nothing.
                    setValueIsAdjusting(true);
                }

                @Override
                public void mouseDragged(MouseEvent e) {
                    if (!isEnabled() || !getValueIsAdjusting())
                        return;
                    int value = valueForXPosition(e.getX());
                    // Each thumb is clamped against the other, so the thumbs never cross and the
                    // extent never turns negative.
                    if (upper)
                        setUpperValue(Math.max(value, getValue()));
                    else
                        setValue(Math.min(value, getUpperValue()));
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    // Clearing the flag fires a final change with adjusting false, which listeners
                    // can wait for.
                    setValueIsAdjusting(false);
                }
            };
        }
    }
}
