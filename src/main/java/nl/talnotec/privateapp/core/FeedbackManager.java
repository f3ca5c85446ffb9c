/*
 * Builds a yes/no feedback widget with an optional comment box and stores the answers both in
 * Firebase and in local preferences. Clicks go through onClick. Yes or no calls saveOpinion, which
 * writes under the location and user id, mirrors the choice locally, refreshes the buttons and
 * fades in the comment box. Send calls saveMessage, which stores the text and fades the box out
 * again. reloadFeedback restores the widget's look from preferences alone, so a new widget for the
 * same location shows the earlier answer without reading Firebase.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

public class FeedbackManager implements View.OnClickListener
{
    /**
     * Themed wrapper used for colors, system services and inflation; the inner ViewHolder reads
     * it, so it must be set before the holder is built.
     */
    Context    context;
    ViewHolder viewHolder;

    DatabaseReference databaseRef;
    CustomValueEventListener valueEventListener;

    /**
     * Firebase path prefix and also the prefix of the preference keys, so the locally stored
     * answers are kept per location, not per user.
     */
    String FBLocation;
    private String category;

    /**
     * Convenience factory with no category; only the view is returned, and the manager stays
     * reachable through the click listeners it registered.
     */
    public static LinearLayout create( Context context, String FBLocation )
    {
        return new FeedbackManager( context, FBLocation, null ).viewHolder.view;
    }

    public FeedbackManager( Context context, String location, String category )
    {
        // Inflation uses the application context wrapped in the app theme instead of the caller's
        // context.
        this.context = new ContextThemeWrapper( Application.context, R.style.AppTheme );
        FBLocation = location;
        this.category = category;

        // Order matters: the holder needs this.context, and loadUI and reloadFeedback need the
        // holder and FBLocation.
        viewHolder = new ViewHolder();

        loadUI();
        reloadFeedback();
    }

    public void loadUI()
    {
        viewHolder.yes.setOnClickListener( this );
        viewHolder.no.setOnClickListener( this );
        viewHolder.send.setOnClickListener( this );

        // All three buttons share one tint color from resources.
        viewHolder.yes.setColorFilter( ContextCompat.getColor( context, R.color.feedback_buttons ) );
        viewHolder.no.setColorFilter( ContextCompat.getColor( context, R.color.feedback_buttons ) );
        viewHolder.send.setColorFilter( ContextCompat.getColor( context, R.color.feedback_buttons ) );
    }

    public void setCategory( String category )
    {
        this.category = category;
    }

    @Override
    public void onClick( View v )
    {
        // The ids come from the inflated layout; clicks on any other view are ignored.
        int id = v.getId();
        if ( id == R.id.yes )
        {
            saveOpinion( true );
        }
        else if ( id == R.id.no )
        {
            saveOpinion( false );
        }
        else if ( id == R.id.send )
        {
            saveMessage();
        }

    }

    public void saveOpinion( boolean usefulBoolean )
    {
        // Both values go under the user's own node, so a second vote overwrites the first.
        FB.get( FBLocation + "/" + UID.get() + "/opinion" ).setValue( usefulBoolean );
        // Seconds since the epoch, negated so later entries get smaller values and sort first in
        // ascending order; for example 1,700,000,000 s becomes -1,700,000,000, which still fits an
        // int.
        FB.get( FBLocation + "/" + UID.get() + "/createdAtI" ).setValue( -(int) ( Calendar.getInstance().getTimeInMillis() / 1000 ) );

        // The local copy drives reloadFeedback, which runs right after and highlights the chosen
        // button.
        Pref.save( FBLocation + "/useful", usefulBoolean );
        reloadFeedback();

        FBLog.e( "feedbackSend", "item_id", FBLocation, "item_category", category, "feedback", ( usefulBoolean ? "positive" : "negative" ) );

        // animate!
        animateMessage();
    }

    public void saveMessage()
    {
        // An empty field still counts as text, so an empty string is saved both locally and
        // remotely.
        String messageString = viewHolder.message.getText().toString();

        // The analytics event is sent before saving, whether or not any text was entered.
        FBLog.e( "feedbackCommentSend", "item_id", FBLocation, "item_category", category );

        if ( messageString != null )
        {
            // Stored locally so that reloadFeedback can put the text back into the field.
            Pref.save( FBLocation + "/message", messageString );
            FB.get( FBLocation + "/" + UID.get() + "/message" ).setValue( messageString );
        }

        reloadFeedback();
        animateComplete();
    }

    public void animateMessage()
    {
        // Fill-after keeps yes and no drawn at zero opacity after the 300 ms fade, so only the
        // comment box stays visible.
        AlphaAnimation anim = new AlphaAnimation( 1.0f, 0.0f );
        anim.setDuration( 300 );
        anim.setFillAfter( true );
        viewHolder.yes.startAnimation( anim );
        viewHolder.no.startAnimation( anim );

        AlphaAnimation anim2 = new AlphaAnimation( 0.0f, 1.0f );
        anim2.setDuration( 300 );
        // The box must be made visible before its fade-in starts, or nothing would be drawn.
        viewHolder.messageHolder.setVisibility( View.VISIBLE );
        viewHolder.messageHolder.startAnimation( anim2 );

        // Focus comes first so that the implicit keyboard request has a target field.
        viewHolder.message.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput( viewHolder.message, InputMethodManager.SHOW_IMPLICIT );
    }

    public void animateComplete()
    {
        // Reverses animateMessage: the buttons fade back in and stay drawn opaque through
        // fill-after.
        AlphaAnimation anim = new AlphaAnimation( 0.0f, 1.0f );
        anim.setDuration( 300 );
        anim.setFillAfter( true );
        viewHolder.yes.startAnimation( anim );
        viewHolder.no.startAnimation( anim );

        AlphaAnimation anim2 = new AlphaAnimation( 1.0f, 0.0f );
        anim2.setDuration( 300 );
        // anim2 has no fill-after, so the box would snap back into view after the fade; setting it
        // GONE when the fade ends hides it and frees its space.
        anim2.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart( Animation animation )
            {

            }

            @Override
            public void onAnimationEnd( Animation animation )
            {
                viewHolder.messageHolder.setVisibility( View.GONE );
            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {

            }
        } );
        viewHolder.messageHolder.startAnimation( anim2 );

        InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        // Uses the comment field's window token to close the keyboard that animateMessage opened.
        imm.hideSoftInputFromWindow( viewHolder.message.getWindowToken(), 0 );
    }

    /**
     * Raises the alpha of the chosen button and puts the other back at the layout's resting 0.5.
     * If no comment is saved, the field gets an empty string.
     */
    public void reloadFeedback()
    {
        // With no stored answer both buttons keep their current alpha; the true default is never
        // reached because the key is checked first.
        if ( Pref.get().contains( FBLocation + "/useful" ) )
        {
            if ( Pref.get().getBoolean( FBLocation + "/useful", true ) )
            {
                viewHolder.yes.setAlpha( 1.0f );
                viewHolder.no.setAlpha( 0.5f );
            }
            else
            {
                viewHolder.no.setAlpha( 1.0f );
                viewHolder.yes.setAlpha( 0.5f );
            }
        }

        // text message
        viewHolder.message.setText( Pref.get().getString( FBLocation + "/message", "" ) );
    }

    class ViewHolder
    {
        ImageView        yes, send;
        AppCompatImageView        no;
        LinearLayout     view, messageHolder;
        AppCompatEditText message;
        TextView         headerText;

        public ViewHolder()
        {
            // The layout is inflated into this themed LinearLayout as its root, so view holds the
            // whole widget.
            view = new LinearLayout( new ContextThemeWrapper( context, R.style.ElevatedTextView ) );
            LayoutInflater.from( context ).inflate( R.layout.include_useful, view );

            yes = view.findViewById( R.id.yes );
            no = view.findViewById( R.id.no );
            messageHolder = view.findViewById( R.id.messageHolder );
            message = view.findViewById( R.id.message );
            send = view.findViewById( R.id.send );
            headerText = view.findViewById( R.id.headerText );
        }
    }

    public LinearLayout getView()
    {
        return viewHolder.view;
    }

    public void removeListener()
    {
        // Does nothing while no reference is held, and clearing it afterwards makes repeated calls
        // harmless.
        if ( databaseRef != null )
        {
            databaseRef.removeEventListener( valueEventListener );
            databaseRef = null;
        }
    }
}
