/*
 * Contract for views that can hand over a holder exposing the view to share.
 */
package nl.talnotec.privateapp.core;

public interface SharableView
{
    SharableViewHolder getViewHolder();
}
