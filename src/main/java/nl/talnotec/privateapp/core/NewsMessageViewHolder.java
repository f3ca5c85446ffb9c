/*
 * Holds the views of one list row for a RecyclerView adapter, inflated from the FAQ item layout,
 * and exposes the row container and its subject text.
 */
package nl.talnotec.privateapp.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import nl.talnotec.privateapp.R;

// viewholder for use in a recycleview/adapter
public class NewsMessageViewHolder extends RecyclerView.ViewHolder
{
    public LinearLayout itemContainer;
    public TextView subjectTextView;
    public View view;

    public NewsMessageViewHolder( View convertView )
    {
        super( convertView );
        view = convertView;
        itemContainer = view.findViewById( R.id.itemContainer );
        subjectTextView = convertView.findViewById( R.id.subjectTextView );
    }

    public static NewsMessageViewHolder inflate( ViewGroup parent )
    {
        // Passing the parent with attachToRoot false gives the row the parent's layout params and
        // leaves attaching it to the RecyclerView.
        return new NewsMessageViewHolder(
                LayoutInflater
                        .from( parent.getContext() )
                        .inflate( R.layout.item_faq, parent, false )
        );
    }
}
