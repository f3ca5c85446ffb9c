package nl.talnotec.privateapp.info.fragments;

/**
 * Adds nothing to BaseInfoWallFooterFragment; all footer behaviour comes from it.
 */
public class InfoWallFooterFragment extends BaseInfoWallFooterFragment {
}
