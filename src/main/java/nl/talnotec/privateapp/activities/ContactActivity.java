/*
 * Contact form screen: the send menu item validates the message and email, then pushes them with
 * two timestamps as a new entry under "forms". When the write completes, whether or not it
 * succeeded, startSendAnimations shows a status banner, hides the keyboard and the send item, and
 * leaves the screen three seconds later. The menu kept from onCreateOptionsMenu is what lets the
 * send item be hidden, and views are reached through a ViewHolder built after the layout is set.
 */
package nl.talnotec.privateapp.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.UnitUtility;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.firebase.FBLog;

public class ContactActivity extends AppActivity {
    private Menu menu;
    ViewHolder viewHolder;
    boolean sent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        viewHolder = new ViewHolder();
        viewHolder.actionBar = this.loadActionbar(viewHolder.toolbar);
        viewHolder.actionBar.setTitle("Contact");
        this.loadUI();
        FBLog.e("select_content", "content_type", "contact", "item_id", "contact");
        // Shortens the enter transition to 300 ms on API 21+, where window transitions exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getEnterTransition().setDuration(300);
        }
    }

    public void loadUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Names the message field "textarea" so a shared-element transition can match it on
            // API 21+.
            viewHolder.message.setTransitionName("textarea");
        }
    }

    /**
     * Runs for both outcomes: the banner keeps its layout text on success and switches to the
     * not-sent message on failure. Hiding the first menu item blocks a second send, and the
     * delayed back press closes the screen after 3000 ms on the looper of the calling thread.
     */
    public void startSendAnimations(boolean succes) {
        viewHolder.sendAnimationContainer.setVisibility(View.VISIBLE);

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(300);
        viewHolder.sendAnimationContainer.startAnimation(fadeIn);

        if (!succes) {
            viewHolder.sendAnimationContainer.setText(getString(R.string.messageNotSend));
        }

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        sent = true;
        menu.getItem(0).setVisible(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 3000);
    }

    /**
     * Checks in a fixed order and stops at the first problem, showing exactly one toast: empty
     * message, then empty email, then an email UnitUtility.isEmailValid rejects. Example: an empty
     * message together with a bad email yields only the noMessage toast.
     */
    public boolean isFormValid() {
        String email = viewHolder.email.getText().toString();
        String message = viewHolder.message.getText().toString();

        if (message != null && !message.equals("")) {
            if (email != null && !email.equals("")) {
                    if (!UnitUtility.isEmailValid(email)) {
                        Toast.makeText(this, getString(R.string.noValidEmail), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                } else {
                Toast.makeText(this, getString(R.string.noEmail), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            Toast.makeText(this, getString(R.string.noMessage), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    protected void sendForm() {
        String email = viewHolder.email.getText().toString();
        String message = viewHolder.message.getText().toString();
        HashMap<String, Object> map = new HashMap();
        map.put("mail", email);
        map.put("message", message);
        // Stores negated whole seconds as an int, e.g. 5,000,000 ms gives 5000 s and so -5000,
        // which makes later submissions sort lower in ascending order.
        map.put("createdAtI", -(int) (Calendar.getInstance().getTimeInMillis() / 1000));
        // Readable timestamp formatted with the device's default locale and time zone.
        map.put("createdAt", new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z").format(Calendar.getInstance().getTime()));
        FBLog.e("contactFormSend");

        // push() adds a child under a newly generated key, so each submission is a separate entry;
        // the completion listener fires on failure as well as on success.
        FB.get("forms").push().setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                startSendAnimations(task.isSuccessful());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact, menu);
        // Kept for startSendAnimations; a send can only be started from this menu, so the field is
        // set by then.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Send only proceeds when validation passes, and both handled items return true to mark
        // the selection as consumed.
        switch (item.getItemId()) {
            case R.id.send:
                if (this.isFormValid()) {
                    this.sendForm();
                }
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Its field initializers call findViewById, so it has to be created after setContentView.
     */
    class ViewHolder {
        public ImageView imageView;
        public ActionBar actionBar;
        CoordinatorLayout view = findViewById(R.id.coordinatorLayout);
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView sendAnimationContainer = findViewById(R.id.sendAnimationContainer);
        AppCompatEditText email = findViewById(R.id.email);
        AppCompatEditText message = findViewById(R.id.message);
        LinearLayout contactDetails = findViewById(R.id.contactDetails);
        TextView addressText = findViewById(R.id.addressText);
        TextView emailText = findViewById(R.id.emailText);
        TextView websiteText = findViewById(R.id.websiteText);
        TextView phoneText = findViewById(R.id.phoneText);
    }
}
