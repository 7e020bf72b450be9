/*
 * Shows the about screen: the app version, a VIP badge that follows subscription state, and three
 * rows that open the website, the privacy policy and a feedback email. initViews wires the rows
 * once in onCreate. The badge is refreshed whenever a SubscriptionRefreshEvent arrives while the
 * screen exists.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.refresh.SubscriptionRefreshEvent;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;
import pixel.art.paint.color.by.number.draw.util.AppVersionUtils;
import pixel.art.paint.color.by.number.draw.util.ImageLoader;
import pixel.art.paint.color.by.number.draw.util.IntentHelper;

public class AboutActivity extends BaseActivity {
    private ImageView mVipView;
    private TextView mVersionView;

    private RelativeLayout mWebsiteItem;
    private RelativeLayout mPrivacyPolicyItem;
    private RelativeLayout mFeedbackItem;

    private void initViews() {
        mVersionView = findViewById(R.id.tapcolorpro_about_version);
        mWebsiteItem = findViewById(R.id.tapcolorpro_about_item_1);
        mPrivacyPolicyItem = findViewById(R.id.tapcolorpro_about_item_2);
        mFeedbackItem = findViewById(R.id.tapcolorpro_about_item_3);
        mVipView = findViewById(R.id.iv_vip);
        // INVISIBLE rather than GONE keeps the badge's space in the layout when the user is not
        // subscribed.
        mVipView.setVisibility(App.getInstance().isSubscribed() ? View.VISIBLE : View.INVISIBLE);
        mVersionView.setText(AppVersionUtils.getVersionName(this));
        mWebsiteItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUri(App.getAppContext(), "http://appsite.example/");
            }
        });

        mPrivacyPolicyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.openUri(App.getAppContext(), "http://appsite.example/privacypolicy.html");
            }
        });

        mFeedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.sendFeedback(App.getAppContext(), "support@appsite.example");
            }
        });
    }

    /**
     * Supplies the title that BaseActivity puts into the shared title bar after onCreate.
     */
    @Override
    public String getTitleText() {
        return App.getAppContext().getResources().getString(R.string.tapcolorpro_about_title);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so badge updates arrive only while this screen
        // is alive.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_about);
        initViews();
        AnalyticsHelper.trackScreen(this, "about", "AboutActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Re-reads subscription state on the main thread, so the badge changes while the screen is
     * open whenever a refresh event is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SubscriptionRefreshEvent event) {
        mVipView.setVisibility(App.getInstance().isSubscribed() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the image loader's per-activity setup on every resume, not only the first.
        ImageLoader.setupActivity(this);

    }
}
