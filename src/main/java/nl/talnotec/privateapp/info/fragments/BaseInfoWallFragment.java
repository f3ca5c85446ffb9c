/*
 * Adds no members; all wall behaviour comes from BaseBaseInfoWallFragment.
 */
package nl.talnotec.privateapp.info.fragments;

public class BaseInfoWallFragment extends BaseBaseInfoWallFragment {
}
