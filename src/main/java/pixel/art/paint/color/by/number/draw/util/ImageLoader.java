/*
 * Loads page thumbnails into image views with Glide, choosing among three sources in order: a
 * saved progress image under the progress thumbnail directory, a local file path held by the page
 * when it came from cache, or a remote PNG whose URL is built from the page name. The activity and
 * fragment variants differ only in the Glide lifecycle owner, so each load is tied to that screen.
 * All three sources share rounded corners, center cropping and a placeholder color. Progress
 * images carry a per-page signature, so a changed stored value makes Glide reload instead of
 * reusing its cached copy.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import color.coloring.number.paint.drawing.art.pixel.puzzle.R;
import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.bean.PageInfo;

public class ImageLoader {
    /**
     * Prefix for the per-page signature setting; the key read below is this prefix, an underscore
     * and the page name.
     */
    public static String glideSignatureKey = "key_glide_signature";

    public static void setupWindow(Window window) {
    }

    public static void setupActivity(Activity activity) {
    }

    public static String getThumbnailUrl(String svgBaseName) {
        String res = "";
        try {
            // Every "tct" in the name is replaced by "tc" before ".png" is added, so "tct12"
            // becomes "tc12.png" after the base returned by App.serverUrl; any exception leaves
            // the empty string as the result.
            res = App.serverUrl("https://cdn.example/tcolorlite/thumbnail/") + svgBaseName.replace("tct", "tc") + ".png";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return res;
    }

    public static RequestOptions getThumbnailOptions() {
        // 20 is a pixel radius, applied after the bitmap is decoded.
        return RequestOptions.bitmapTransform(new RoundedCorners(20));
    }

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static void loadThumbnailForActivity(PageInfo pageInfo, Activity activity, ImageView iv) {
        // A null name gives the file "null.png", so the emptiness check below is needed as well as
        // exists().
        File progressImg = new File(PathUtils.getProgressThumbnailDir(), pageInfo.name + ".png");

        if (progressImg.exists() && !TextUtils.isEmpty(pageInfo.name)) {
            // cache signature looked up per page name
            Glide.with(activity).load(progressImg).centerCrop().signature(new com.bumptech.glide.signature.ObjectKey(App.getInstance().getString(ImageLoader.glideSignatureKey + "_" + pageInfo.name, "default")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).into(iv);
        } else {
            if (pageInfo.isFromCache) {
                // Here thumbnailUrl is used as a local file path, not as a URL.
                Glide.with(activity).load(new File(pageInfo.thumbnailUrl)).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).into(iv);
            } else {
                String url = getThumbnailUrl(pageInfo.name);
                // ALL caches both the downloaded source and the transformed result, so later loads
                // of the same URL can skip the network.
                Glide.with(activity).load(url).centerCrop().apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            }
        }
    }

    /**
     * Uses the same source selection as loadThumbnailForActivity, but requests are bound to the
     * fragment's lifecycle instead.
     */
    public static void loadThumbnailForFragment(PageInfo pageInfo, Fragment fragment, ImageView iv) {
        File progressImg = new File(PathUtils.getProgressThumbnailDir(), pageInfo.name + ".png");

        if (progressImg.exists() && !TextUtils.isEmpty(pageInfo.name)) {
            // cache signature looked up per page name
            Glide.with(fragment).load(progressImg).centerCrop().signature(new com.bumptech.glide.signature.ObjectKey(App.getInstance().getString(ImageLoader.glideSignatureKey + "_" + pageInfo.name, "default")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).into(iv);
        } else {
            if (pageInfo.isFromCache) {
                Glide.with(fragment).load(new File(pageInfo.thumbnailUrl)).centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).into(iv);
            } else {
                String url = getThumbnailUrl(pageInfo.name);
                Glide.with(fragment).load(url).centerCrop().apply(getThumbnailOptions()).placeholder(R.color.color_placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
            }
        }
    }

}
