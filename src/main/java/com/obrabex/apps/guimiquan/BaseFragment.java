package com.obrabex.apps.guimiquan;

import android.support.v4.app.Fragment;

/**
 * Common base of the main tab fragments (GmsFragment, MineFragment). They use only what the
 * support Fragment itself offers.
 */
public class BaseFragment extends Fragment {
}
