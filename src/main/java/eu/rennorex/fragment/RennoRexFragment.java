package eu.rennorex.fragment;

import android.app.Fragment;

/**
 * Base of the application's fragments.
 */
public class RennoRexFragment extends Fragment {
}
