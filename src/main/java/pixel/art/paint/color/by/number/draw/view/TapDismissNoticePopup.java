/*
 * Presents the popup_tap_dismiss_notice layout full screen and closes it on a tap. The option_ad
 * area and the content layer both get listeners that only call dismiss. showPopup centers the
 * popup over parentView and fades the content in over 300 ms, and the onShowing and onHiding hooks
 * do nothing.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.R;

public class TapDismissNoticePopup extends BasePopupWindow {
    private RelativeLayout contentLayout;
    private RelativeLayout dismissArea;

    public TapDismissNoticePopup(Activity targetActivity, View parentView) {
        super(targetActivity, R.layout.popup_tap_dismiss_notice, parentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void bindViews() {
        // Both ids must exist in this layout, because the listeners are attached without null
        // checks.
        this.contentLayout = (RelativeLayout) findViewById(R.id.content_layout_bg);
        this.dismissArea = (RelativeLayout) findViewById(R.id.option_ad);
        this.dismissArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TapDismissNoticePopup.this.dismiss();
            }
        });
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TapDismissNoticePopup.this.dismiss();
            }
        });
    }

    public void showPopup() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        setClippingEnabled(false);
        // Without focus the popup gets no key events, so the activity handles Back.
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // The instant reset to alpha 0 makes the 300 ms fade start from invisible each time.
        ViewCompat.animate(this.contentLayout).alpha(0.0f).setDuration(0).start();
        ViewCompat.animate(this.contentLayout).alpha(1.0f).setDuration(300).start();
    }

    @Override
    protected void onShowing() {
    }

    @Override
    protected void onHiding() {
    }
}
