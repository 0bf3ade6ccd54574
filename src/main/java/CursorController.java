/*
 * Controls the mouse pointer over AWT components. It hides the pointer on one component at a time,
 * moves it through a Robot created in the constructor, and installs ARGB pixel arrays as custom
 * cursors. The hidden component is remembered, so a repeated request does nothing, and the
 * previous component's cursor is reset before another one is hidden.
 */
import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;

final class CursorController {

    private Robot robot;
    private Component cursorComponent;

    final void showcursor(Component target, boolean show) {
        try {
            Component component;
            // Showing maps to a null target, so the equality check below returns early when
            // nothing is hidden; hiding needs a non-null target.
            if (show) {
                component = null;
            } else {
                component = target;
                if (null == component) {
                    throw new NullPointerException();
                }
            }
            if (this.cursorComponent == component) {
                return;
            }

            // Restoring the default cursor on the old component before switching keeps at most one
            // component hidden.
            if (this.cursorComponent != null) {
                this.cursorComponent.setCursor(null);
                this.cursorComponent = null;
            }

            if (component == null) {
                return;
            }

            // a transparent 1x1 cursor hides the pointer
            component.setCursor(component.getToolkit().createCustomCursor(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB), new Point(0, 0), null));
            this.cursorComponent = component;
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    final void movemouse(int x, int y) {
        try {
            robot.mouseMove(x, y);
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    final void setcustomcursor(Component component, int[] pixels, int width, int height, Point pnt) {
        try {
            if (pixels != null) {
                BufferedImage bf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                // pixels must hold at least width*height ARGB values, row by row, with a scan
                // width equal to width; a null array restores the default cursor instead.
                bf.setRGB(0, 0, width, height, pixels, 0, width);
                component.setCursor(component.getToolkit().createCustomCursor(bf, pnt, null));
            } else {
                component.setCursor(null);
            }
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }

    /**
     * Creating a Robot can throw, for example in a headless environment, which is why the
     * constructor declares Exception.
     */
    CursorController() throws Exception {
        try {
            robot = new Robot();
        } catch (RuntimeException runtimeexception) {
            throw runtimeexception;
        }
    }
}
