/*
 * Shows a MultiCompositeImage in an ImageJ stack window and adds a MarkerPicker and an
 * OverlayControl built from the same image. The window is an AWT frame, so its paint method also
 * paints the lightweight Swing children itself. A key listener on the image canvas turns the left
 * and right arrows into z-slice steps, keeping the channel and the frame.
 */
package org.obnevio.viewer.gui;

import ij.gui.StackWindow;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.obnevio.viewer.image.MultiCompositeImage;

/**
 * Stack window that shows the image with a MarkerPicker and an OverlayControl below it. Left and
 * right arrow step the z slice.
 */
public class MultiCompositeViewerWindow extends StackWindow implements KeyListener {

    public MultiCompositeViewerWindow(MultiCompositeImage img) {
        super(img);
        add(new MarkerPicker(this));
        add(new OverlayControl(img));
        // The listener sits on the canvas ic, so the arrows act while the canvas has keyboard
        // focus.
        ic.addKeyListener(this);
        // The window is packed after the panels are added, so its size includes them.
        pack();
    }

    /**
     * ImageWindow.paint draws only the image frame, so the Swing panels are painted here.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        for (Component c : getComponents()) {
            if (c.isLightweight()) {
                // The graphics is clipped and translated to the child's bounds, so the child
                // paints in its own coordinates at its place in the window.
                Graphics cg = g.create(c.getX(), c.getY(), c.getWidth(), c.getHeight());
                c.paint(cg);
                cg.dispose();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Any other key gives a step of 0 and is ignored.
        int step = e.getKeyCode() == KeyEvent.VK_RIGHT ? 1 : e.getKeyCode() == KeyEvent.VK_LEFT ? -1 : 0;
        if (step != 0)
            imp.setPosition(imp.getC(), imp.getZ() + step, imp.getT());
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }
}
