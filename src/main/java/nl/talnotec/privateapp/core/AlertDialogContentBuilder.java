/*
 * Shows an alert dialog whose body is filled live from the Firebase node info/<FBLocation>. The
 * constructor shows the dialog at once with a delayed spinner from getMainView. A value listener
 * then swaps the spinner for a vertical container on the first snapshot and passes each snapshot
 * to the inherited build, with feedback bound to feedback/<FBLocation>. Dismissing saves any
 * feedback message, detaches the listener and calls destroy, so the listener goes away with the
 * dialog.
 */
package nl.talnotec.privateapp.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.firebase.FB;

public class AlertDialogContentBuilder extends ContentBuilder{

    private LinearLayout contentContainer;

    /**
     * Uses the alertTitle string resource as the title.
     */
    public AlertDialogContentBuilder(Context context, String FBLocation) {
        this(context, FBLocation, context.getResources().getString(R.string.alertTitle));
    }

    public AlertDialogContentBuilder(final Context context, final String FBLocation, String title) {
        super(context);

        DLog.v("ADCBcontext", context.getClass());
        // A finishing activity gets no dialog and no listener; the constructor returns with only
        // the superclass set up.
        if(context instanceof  AppActivity) {
            DLog.v("ADCBcontext", "ja");
            if(((AppActivity)context).isFinishing()){
                return;
            }
        }

        DLog.v("ADCB", "load: " + FBLocation);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int whichButton) {
                         dialog.dismiss();
                    }
                })
                .setTitle(title);
        final AlertDialog dialog = builder.create();

        final ScrollView scrollView = this.getMainView();
        dialog.setView(scrollView);
        dialog.show();

        final DatabaseReference FBref = FB.get("info/" + FBLocation);

        final CustomValueEventListener listener = new CustomValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DLog.v("ADCB", "onDataChange: " + dataSnapshot.toString());
                // The spinner is replaced only once; later snapshots are built into the same
                // container.
                if (contentContainer == null) {
                    final View dialogContainerHead = new View(new ContextThemeWrapper(context, R.style.ElevatedDialogHead));
                    contentContainer = new LinearLayout(context);
                    contentContainer.setOrientation(LinearLayout.VERTICAL);
                    scrollView.removeAllViews();
                    scrollView.addView(contentContainer);

                    LinearLayout all = new LinearLayout(context);
                    all.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    all.setOrientation(LinearLayout.VERTICAL);

                    all.addView(dialogContainerHead);
                    scrollView.invalidate();
                }

                // Set before every build, so each rebuild uses the feedback location that belongs
                // to this alert.
                AlertDialogContentBuilder.this.withFeedback("feedback/" + FBLocation);

                AlertDialogContentBuilder.this.build(dataSnapshot, contentContainer);

                DLog.v("IWFF", "alert called: " + dataSnapshot);
            }
        };
        FBref.addValueEventListener(listener);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
	            // The manager may be null, so a message is saved only when one exists.
	            FeedbackManager feedbackManager = AlertDialogContentBuilder.this.getFeedbackManager();
	            if(feedbackManager != null)
		            feedbackManager.saveMessage();

                DLog.v("ADCB", "save message!");
                // Removing the listener stops further snapshots from building into a dismissed
                // dialog.
                FBref.removeEventListener(listener);

                destroy();
            }
        });
    }

    public ScrollView getMainView() {
        ScrollView scrollview = new ScrollView(this.context);
        LinearLayout progressBarView = new LinearLayout(this.context);
        ProgressBar progressBar = new ProgressBar(this.context);

        // The spinner fades in over 300 ms after a 1000 ms delay and stays visible through
        // fill-after, so content that loads within about a second never shows it.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setStartOffset(1000);
        progressBar.startAnimation(anim);

        progressBarView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams progressBarViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressBarView.setLayoutParams(progressBarViewLayoutParams);
        progressBarView.setGravity(Gravity.CENTER);

        progressBarView.addView(progressBar);
        scrollview.addView(progressBarView);

        return scrollview;
    }

    public void withDefaultAnalytics() {
        withAnalytics(null, "other", "Informatie");

    }
}
