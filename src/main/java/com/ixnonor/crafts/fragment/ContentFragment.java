package com.ixnonor.crafts.fragment;

import androidx.fragment.app.Fragment;

public class ContentFragment extends Fragment {
    /** Set to 1 by MainActivity when it is destroyed. */
    public static int exitState = 0;
}
