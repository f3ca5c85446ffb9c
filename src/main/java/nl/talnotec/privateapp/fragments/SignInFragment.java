/*
 * Reads an email and password and passes them to the hosting SignInActivity for sign-in, first
 * checking that a network is available. The inputs stay disabled and a progress bar shows until
 * the activity reports back through SignInListener. Success moves to the pin page; failure shows a
 * message chosen by the error code and enables the inputs again.
 */
package nl.talnotec.privateapp.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.activities.SignInActivity;
import nl.talnotec.privateapp.core.BaseAuthUtility;
import nl.talnotec.privateapp.core.DLog;

import org.joda.time.DateTime;

public class SignInFragment extends Fragment implements View.OnClickListener {

    ViewHolder viewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_signin, container, false));

        loadUI();

        return viewHolder.view;
    }

    /**
     * Only the submit button needs a listener; the fields are read when it is pressed.
     */
    public void loadUI() {
        viewHolder.submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.submit) {
            signIn();
        }

    }

    /**
     * Runs on submit; with no network it only shows a message and leaves the fields untouched.
     */
    public void signIn() {

        if (!isOnline()) {
            Snackbar.make(viewHolder.view, getString(R.string.noInternetConnection), Snackbar.LENGTH_LONG).show();
            return;
        }

        String email = viewHolder.email.getText().toString();
        String password = viewHolder.password.getText().toString();

        // Disabled so no second request can start while this one is pending.
        viewHolder.email.setEnabled(false);
        viewHolder.password.setEnabled(false);
        viewHolder.submit.setEnabled(false);
        // The password is cleared as soon as it has been read, whatever the result.
        viewHolder.password.setText("");
        viewHolder.progressBar.setVisibility(View.VISIBLE);

        ((SignInActivity) getActivity()).signIn(email, password, new SignInActivity.SignInListener() {
            @Override
            public void onResult(boolean success, int errorCode) {

                // Hidden as soon as any result arrives.
                viewHolder.progressBar.setVisibility(View.INVISIBLE);

                if (success) {
                    ((SignInActivity) getActivity()).goToPagePin(true, true);
                } else {

                    DLog.v("SIF", "error code: " + errorCode);

                    String errorMessage = "";
                    // An unknown device and a lockout with a known date get their own messages;
                    // every other code is reported as wrong credentials.
                    if (errorCode == BaseAuthUtility.ERROR_UNKNOWN_DEVICE) {
                        errorMessage = getString(R.string.forcedSignedOutUUID);
                    } else if (errorCode == BaseAuthUtility.ERROR_TRIED_TOO_MANY_TIMES && getDate() != null) {
                        // Minutes left until the date, using integer division before rounding: a
                        // gap of 150000 ms gives 150 s and then 2 minutes.
                        int minuteDifference = Math.round((getDate().getMillis() - new DateTime().getMillis()) / 1000 / 60);
                        errorMessage = String.format(getString(R.string.triedTooManyTimes), minuteDifference);
                    } else {
                        errorMessage = getString(R.string.wrongSignInCredentials);
                    }

                    Snackbar.make(viewHolder.email, errorMessage, Snackbar.LENGTH_SHORT).show();
                }

                // Re-enabled after both success and failure.
                viewHolder.email.setEnabled(true);
                viewHolder.password.setEnabled(true);
                viewHolder.submit.setEnabled(true);

            }
        });

    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a network as available while it is still connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    class ViewHolder {

        View view;
        Button submit;
        TextInputEditText email;
        TextInputEditText password;
        MaterialProgressBar progressBar;

        protected ViewHolder(View view) {

            this.view = view;

            submit = view.findViewById(R.id.submit);
            email = view.findViewById(R.id.email);
            password = view.findViewById(R.id.password);
            progressBar = view.findViewById(R.id.progressBar);

        }

    }


}
