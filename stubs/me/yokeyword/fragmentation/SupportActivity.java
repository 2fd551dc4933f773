// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity that loads
// and finds its root fragment through the FragmentManager and routes the back key to onBackPressedSupport.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

public class SupportActivity extends AppCompatActivity {

    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, toFragment.getClass().getName())
                .commit();
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return SupportFragment.find(getSupportFragmentManager(), fragmentClass);
    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    /** Pops a fragment pushed on the back stack, else closes the activity. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
