package com.ss.videoreverse.Fragment;

import android.support.v4.app.Fragment;

/**
 * Base for the fragments that MainActivity shows in its container.
 */
public class BaseFragment extends Fragment {
}
