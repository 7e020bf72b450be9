/*
 * Gives dialog hosts a named way to run ImageLoader.setupWindow, so both paths set up the window
 * the same way.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.view.Window;

public class WindowUtils {

    /**
     * Called on the activity window after a dialog is shown; the same setup as
     * ImageLoader.setupWindow, which the other screens call there.
     */
    public static void updateWindow(Window window) {
        ImageLoader.setupWindow(window);
    }
}
