/*
 * Turns PopupWindow events into subclass hooks. showAtLocation calls onShowing once the window is
 * up. dismiss calls onHiding only if the popup was showing. The host activity must forward its
 * onResume and onStop for onPrepare and onRelease to run. bindViews and initViews run inside this
 * constructor, so a subclass's field initialisers have not yet run when they are called.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Base of the app's popups. The constructor inflates the layout and binds the subclass's views, so
 * they are usable right after super(...). Subclasses use one of two hook sets, both no-ops here:
 * bindViews/onShowing/onHiding with findViewById and parentView, or initViews/onPrepare/onRelease
 * with findView and anchorView.
 */
public class BasePopupWindow extends PopupWindow implements View.OnClickListener {

    protected Activity activity;
    /**
     * The view the popup is shown over; parentView and anchorView are the same view under the two
     * hook sets' names.
     */
    protected View parentView;
    protected View anchorView;

    public boolean resultShown;

    public BasePopupWindow(Activity activity, int layoutResId, View parentView, int width, int height) {
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // width and height given here set the size.
        super(LayoutInflater.from(activity).inflate(layoutResId, null), width, height);
        this.activity = activity;
        this.parentView = parentView;
        this.anchorView = parentView;
        bindViews();
        initViews();
    }

    protected void bindViews() {
    }

    protected void initViews() {
    }

    /**
     * Runs after the popup is put on screen.
     */
    protected void onShowing() {
    }

    /**
     * Runs after a showing popup is dismissed, by code, the back key or an outside touch.
     */
    protected void onHiding() {
    }

    /**
     * Runs when the host activity resumes while the popup shows.
     */
    protected void onPrepare() {
    }

    /**
     * Runs when the host activity stops while the popup shows.
     */
    protected void onRelease() {
    }

    protected View findViewById(int id) {
        return getContentView().findViewById(id);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    /**
     * Shows the popup; subclasses set it up in their own showPopup.
     */
    public void show() {
        showPopup();
    }

    public void showPopup() {
        // Centred over parentView with no offset; subclasses that override showPopup choose their
        // own placement.
        showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        onShowing();
    }

    @Override
    public void dismiss() {
        // isShowing is read before super.dismiss, since it is false afterwards; a second dismiss
        // therefore does not run onHiding again.
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing) {
            onHiding();
        }
    }

    public void onResume() {
        onPrepare();
    }

    public void onStop() {
        onRelease();
    }

    @Override
    public void onClick(View v) {
    }
}
