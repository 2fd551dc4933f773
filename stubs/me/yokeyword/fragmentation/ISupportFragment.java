// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): the fragment type that
// SupportActivity / SupportFragment load, find and show.
package me.yokeyword.fragmentation;

import android.os.Bundle;

public interface ISupportFragment {
    void onLazyInitView(Bundle savedInstanceState);

    void onSupportVisible();

    void onSupportInvisible();

    boolean isSupportVisible();
}
