/*
 * Abstract base for fragments whose view comes from getContentLayout. onCreateView passes only the
 * container on, so each subclass inflates its own view and may reuse it.
 */
package pixel.art.paint.color.by.number.draw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return getContentLayout(container);
    }

    public abstract View getContentLayout(ViewGroup container);
}
