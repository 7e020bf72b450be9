/*
 * Provides the shared title bar behaviour for screens. After a subclass's onCreate has set its
 * layout, onPostCreate looks up the title and back views, shows the subclass's getTitleText and
 * makes back finish the screen. It also calls the goneSystemUi hook on every resume.
 */
package pixel.art.paint.color.by.number.draw.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pixel.art.paint.color.by.number.draw.R;

public class BaseActivity extends AppCompatActivity {
    private ImageView mBackView;
    private TextView mTitleTextView;

    /**
     * The default empty title makes initTitleViews leave the title bar untouched; subclasses
     * override this to get a title and a working back button.
     */
    public String getTitleText() {
        return "";
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initTitleViews() {
        mBackView = findViewById(R.id.title_back);
        mTitleTextView = findViewById(R.id.title_text);

        // Layouts without both title views, and screens with no title, are left as they are.
        if (mTitleTextView == null || mBackView == null || TextUtils.isEmpty(getTitleText())) {
            return;
        }

        mTitleTextView.setText(getTitleText());
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, so the layout set there is already in place for
        // findViewById.
        initTitleViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        goneSystemUi();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Empty hook called from onResume; subclasses may override it.
     */
    public void goneSystemUi() {
    }
}
