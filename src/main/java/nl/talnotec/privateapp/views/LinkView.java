/*
 * Builds a row holding an optional link icon and a button with the link text, all created in the
 * constructor. A click on the row or the button logs an analytics event with the category,
 * location and text, then asks the system to view the URL.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FBLog;

public class LinkView extends LinearLayout implements View.OnClickListener {
    String url;
    String FBLocation;
    String text;
    String category;
    private final Context context;

    public LinkView(Context context, String url, String text, String FB_location, String category) {
        super(new ContextThemeWrapper(context, R.style.ElevatedTextView));

        this.url = url;
        this.text = text;
        // Keeps the unwrapped context rather than the themed one, and onClick starts the activity
        // from it.
        this.context = context;
        this.FBLocation = FB_location;
        this.category = category;

        // The icon appears only when this boolean resource is true, left of the button with a
        // right margin of toPx(16).
        if (context.getResources().getBoolean(R.bool.contentbuilder_show_link_icon)) {
            ImageView imageView = new ImageView(context);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_link_white_24dp);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.rightMargin = UnitUtility.toPx(16);

            drawable.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

            imageView.setImageDrawable(drawable);
            imageView.setLayoutParams(params);
            this.addView(imageView);
        }

        // The button's style comes from the app-wide context wrapped with CardButton, not from
        // this row's context.
        AppCompatButton borderlessButton = new AppCompatButton(new ContextThemeWrapper(Application.context, R.style.CardButton));
        borderlessButton.setText(this.text);

        this.addView(borderlessButton);

        this.setGravity(Gravity.CENTER);

        borderlessButton.setOnClickListener(this);
        // Taps on the button and on the rest of the row both reach onClick.
        this.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The event is logged before the URL check, so links that open nothing are still counted.
        FBLog.e("linkClick", FirebaseAnalytics.Param.ITEM_CATEGORY,category,FirebaseAnalytics.Param.ITEM_ID,FBLocation,FirebaseAnalytics.Param.ITEM_NAME,text);

        // A URL containing ".." opens nothing; any other URL is parsed as it is into an
        // ACTION_VIEW intent.
        if (!this.url.contains("..")) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(this.url));
            this.context.startActivity(myIntent);
        }
    }
}
