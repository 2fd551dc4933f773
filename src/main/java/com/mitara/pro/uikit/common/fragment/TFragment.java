package com.mitara.pro.uikit.common.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the IM screens' fragments.
 */
public abstract class TFragment extends Fragment {
}
