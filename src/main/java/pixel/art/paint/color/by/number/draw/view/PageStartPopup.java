/*
 * Shows a full-screen popup for one page, with the page's thumbnail and two choices: open the page
 * in ColorPaintActivity, or go to PayActivity. bindViews finds the views and attaches the click
 * handlers. The constructor then stores the page data and loads the thumbnail, and showPopup
 * displays the popup and fades its content in. Every handler dismisses the popup first; the close
 * icon and the background layer do nothing else.
 */
package pixel.art.paint.color.by.number.draw.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.ColorPaintActivity;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.activity.PayActivity;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;

public class PageStartPopup extends BasePopupWindow {

    private LinearLayout   contentLayout;
    private RelativeLayout playButton;
    private RelativeLayout vipButton;
    private ImageView      pageImage;
    private ImageView      closeButton;
    private PageInfo        pageInfo;
    private boolean         playNow;

    public PageStartPopup(Activity activity, View parentView, PageInfo pageInfo, boolean playNow) {
        super(activity, R.layout.popup_page_start, parentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // pageInfo and playNow are only read inside click handlers, so setting them after super is
        // early enough. The thumbnail load below is different: pageImage is assigned in bindViews,
        // not here, so it must already be bound when super returns.
        this.pageInfo = pageInfo;
        this.playNow = playNow;
        ImageLoader.loadThumbnailForActivity(pageInfo, this.activity, this.pageImage);
    }

    @Override
    protected void bindViews() {
        this.contentLayout = (LinearLayout) findViewById(R.id.content_layout_bg);
        this.pageImage = (ImageView) findViewById(R.id.page_icon);
        this.playButton = (RelativeLayout) findViewById(R.id.option_paint);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageStartPopup.this.dismiss();
                // The page's URL, name and cache flag are passed on together with playNow exactly
                // as the caller gave it.
                ColorPaintActivity.startActivity(PageStartPopup.this.pageInfo.imageUrl, PageStartPopup.this.pageInfo.name, PageStartPopup.this.pageInfo.isFromCache, PageStartPopup.this.playNow);
                // The subscribe-try flag on App is cleared after each launch from this button, but
                // not on the VIP path.
                App.getInstance().setSubscribeTry(false);
            }
        });
        this.vipButton = (RelativeLayout) findViewById(R.id.option_get_vip);
        this.vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageStartPopup.this.dismiss();
                IntentHelper.startActivity(App.getAppContext(), PayActivity.class);
            }
        });
        // Only a tap on the content layer itself dismisses here. Taps on the buttons inside it are
        // consumed by their own listeners.
        this.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageStartPopup.this.dismiss();
            }
        });
        this.closeButton = (ImageView) findViewById(R.id.close_btn);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageStartPopup.this.dismiss();
            }
        });
    }

    /**
     * Not focusable, so the popup takes no key input and keys such as Back go to the activity
     * beneath.
     */
    public void showPopup() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setBackgroundDrawable(new BitmapDrawable());
        // With clipping disabled, the popup window may extend past the screen bounds.
        setClippingEnabled(false);
        setFocusable(false);
        showAtLocation(this.parentView, Gravity.CENTER, 0, 0);
        // The zero-duration animation sets alpha to 0 at once, so the 300 ms animation that
        // follows always fades in from fully transparent.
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
