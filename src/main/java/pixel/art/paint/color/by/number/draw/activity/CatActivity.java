/*
 * Shows the category chosen by the app's current banner: a header image loaded with Glide and a
 * ViewPager holding one ColorCatListFragment. Setup happens once in onCreate through initViews,
 * which closes the screen when no banner or pages exist or when any step throws. It also requests
 * storage permissions through EasyPermissions and shows the system settings dialog when a
 * permission is permanently denied.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pixel.art.paint.color.by.number.draw.App;
import pixel.art.paint.color.by.number.draw.R;
import pixel.art.paint.color.by.number.draw.fragment.ColorCatListFragment;
import pixel.art.paint.color.by.number.draw.manager.PageManager;
import pixel.art.paint.color.by.number.draw.util.AnalyticsHelper;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CatActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {


    public void initBannerAd() {

    }


    public void destroyBannerAd() {

    }

    private RelativeLayout bannerView;
    /**
     * Pages of the pager; the adapter reads its count and items straight from this list.
     */
    private ArrayList<ColorCatListFragment> mData = new ArrayList<>();
    private CatPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ImageView mImageBanner;
    /**
     * Base for banner image addresses; the banner's url or suburl is appended to it.
     */
    String urlBanner = App.serverUrl("https://cdn.appsite.example/banners/");
    private static final int REQUEST_CODE_FILE_PERMISSIONS = 1;

    private void initViews() {
        try {
            // Closes the screen when there is no current banner, or when PageManager returns no
            // list or an empty list for the banner's type.
            if ( App.getInstance().banner == null || PageManager.getInstance().getPagesByKey(App.getInstance().banner.type) ==  null ||  PageManager.getInstance().getPagesByKey(App.getInstance().banner.type).isEmpty() ){
                finish();
            }
            
            mImageBanner = findViewById(R.id.tapcolorpro_img_banner);

            mViewPager = findViewById(R.id.tapcolorpro_view_pager);

            String mainImageUrl = urlBanner + App.getInstance().banner.url;
            String url = urlBanner + App.getInstance().banner.suburl;
            // fall back to the main banner image when there is no sub image
            if (TextUtils.isEmpty(App.getInstance().banner.suburl)) {
                url = mainImageUrl;
            }
            // With an empty suburl the header loads urlBanner + banner.url, otherwise urlBanner +
            // banner.suburl. centerCrop fills the view and the placeholder shows until the image
            // loads.
            Glide.with(this).load(url).centerCrop().placeholder(R.drawable.ic_cat_default_banner).into(mImageBanner);




            ColorCatListFragment listFragment = new ColorCatListFragment();
            Bundle bundle = new Bundle();
            // The single page gets key_cat_type -1 in its arguments.
            bundle.putInt("key_cat_type", -1);
            listFragment.setArguments(bundle);
            mData.add(listFragment);

            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED;
            // other pages stop at STARTED.
            mAdapter = new CatPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mViewPager.setAdapter(mAdapter);

            // Keeps at most one page on either side of the current one attached.
            mViewPager.setOffscreenPageLimit(1);

        }catch (Exception e){
            // Any setup error, such as a null banner field or a missing view, closes the screen
            // instead of crashing.
            finish();
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat);
        initViews();
        AnalyticsHelper.trackScreen(this, "bannercat", "CatActivity");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * EasyPermissions calls this method again once both storage permissions are granted under
     * request code 1. If both are already held, it does nothing.
     */
    @AfterPermissionGranted(REQUEST_CODE_FILE_PERMISSIONS)
    public void requestCodeFilePermissions() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, "permission", REQUEST_CODE_FILE_PERMISSIONS, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which routes it to the callbacks below and to
        // the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the settings dialog; an ordinary denial is ignored.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Pager adapter that serves the fragments held in mData, each with an empty page title.
     */
    private class CatPagerAdapter extends FragmentStatePagerAdapter {
        public CatPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mData.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  "";
        }
    }
}
