/*
 * Chooses the card fragment for a card name: "files" gives the file list card, and any other name
 * is left to the base class.
 */
package nl.talnotec.privateapp.info.fragments;

import androidx.fragment.app.Fragment;

public class InfoWallFragment extends BaseInfoWallFragment {
    public Fragment getFragment(String cardName) {
        switch (cardName) {
            case "files":
                return InfoWallFileListCardFragment.getInstance();
            default:
                return super.getFragment(cardName);
        }
    }
}
