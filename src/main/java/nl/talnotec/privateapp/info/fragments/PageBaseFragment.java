/*
 * A Fragment subclass that adds no members or behavior.
 */
package nl.talnotec.privateapp.info.fragments;

import androidx.fragment.app.Fragment;

public class PageBaseFragment extends Fragment {
}
