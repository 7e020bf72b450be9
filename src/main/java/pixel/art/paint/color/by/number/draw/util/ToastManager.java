/*
 * Keeps one lazily created ToastManager whose showToast displays a short toast.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;
import android.widget.Toast;

public class ToastManager {
    private static ToastManager instance;

    public static ToastManager getInstance() {
        // Created on the first call; every later call returns the same object.
        if (instance == null) {
            instance = new ToastManager();
        }
        return instance;
    }

    public void showToast(Context context, String toastString, int toastDuration) {
        try {
            // Always uses LENGTH_SHORT, whatever toastDuration holds. Any exception is swallowed.
            Toast.makeText(context, toastString, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
        }
    }
}
