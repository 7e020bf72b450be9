/*
 * Fills a promotion area inside root: two banner images loaded with Glide, plus a title,
 * description and play button. All of them share one listener that opens a fixed store page. Each
 * group sits in its own try, so a missing view or a failing call skips only that group and the
 * rest still binds. openPlayStore targets the store app's activity by explicit class name, so
 * nothing opens when that app or activity is absent.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pixel.art.paint.color.by.number.draw.R;

public class PromoBannerHelper {
    public static void bindPromoViews(final Context context, View root) {
        // One listener is shared by both banners and all four text and button views; a Throwable
        // on click is printed.
        View.OnClickListener promoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    openPlayStore(context, "https://play.google.com/store/apps/details?id=blockpuzzle.puzzle.game.relax");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        };
        ImageView imageView;
        try {
            imageView = (ImageView) root.findViewById(R.id.banner_img1);
            imageView.setVisibility(View.VISIBLE);
            // An image-load failure is caught on its own, so the click listener is still attached.
            try {
                com.bumptech.glide.Glide.with(context).load(R.drawable.promo_banner_1).centerCrop().into(imageView);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            imageView.setOnClickListener(promoClickListener);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        try {
            imageView = (ImageView) root.findViewById(R.id.banner_img2);
            imageView.setVisibility(View.VISIBLE);
            try {
                com.bumptech.glide.Glide.with(context).load(R.drawable.promo_banner_2).centerCrop().into(imageView);
            } catch (Throwable th) {
                th.printStackTrace();
            }
            imageView.setOnClickListener(promoClickListener);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        // The texts come from string resources and replace whatever the views held before.
        try {
            TextView titleView = (TextView) root.findViewById(R.id.tv_go_to_puzzle);
            titleView.setText(R.string.picture_disarrange);
            TextView descView = (TextView) root.findViewById(R.id.tv_puzzle_desc);
            descView.setText(R.string.picture_slide);
            TextView playView = (TextView) root.findViewById(R.id.go_to_play);
            playView.setText(R.string.play_now);
            LinearLayout buttonLayout = (LinearLayout) root.findViewById(R.id.btn_go_to_puzzle);
            titleView.setOnClickListener(promoClickListener);
            descView.setOnClickListener(promoClickListener);
            playView.setOnClickListener(promoClickListener);
            buttonLayout.setOnClickListener(promoClickListener);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void openPlayStore(Context context, String uri) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri));
            // The explicit component means no chooser and no fallback: without that activity,
            // startActivity throws and the catch drops it.
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }
}
