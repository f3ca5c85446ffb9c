/*
 * Contract for holders that return the single view to be captured and shared.
 */
package nl.talnotec.privateapp.core;

import android.view.View;

public interface SharableViewHolder
{
    View getSharableView();
}
