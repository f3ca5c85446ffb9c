/*
 * Runs the sign-in screen as a two-page ViewPager, with the credential page at index 0 and a
 * PinFragment at index 1. signIn posts the credentials and device details to the server. It then
 * trades the returned custom token for a Firebase session and stores the returned key and iv
 * before it reports to a SignInListener. processBadEncryption asks the server for a fresh key for
 * the current Firebase user while the PIN page stays blocked. A stored "AESKey" preference at
 * start sends the user straight to the PIN page, and goToApp leaves this screen once the PIN step
 * is done.
 */
package nl.talnotec.privateapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

import java.util.HashMap;
import java.util.Locale;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AppActivity;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.AuthUtility;
import nl.talnotec.privateapp.core.BaseAuthUtility;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.LogBuilder;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.SignInPagerAdapter;
import nl.talnotec.privateapp.core.UUID;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.fragments.PinFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends AppActivity implements UUID.UUIDListener {

    /**
     * Values for the INTENT_REASON extra; onCreate reacts to these two, and any other value is
     * only logged.
     */
    public static final String INTENT_PERMISSION_DENIED = "PERMISSION_DENIED";
    public static final String INTENT_BAD_ENCRYPTION = "BAD_ENCRYPTION";
    public static final String INTENT_REASON = "REASON";

    public ViewPager viewPager;
    SignInPagerAdapter signInPagerAdapter;
    // One queue for this screen's requests, stopped with the screen
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signin);

        viewPager = findViewById(R.id.viewPager);
        // Page 1 is cast to PinFragment throughout this class, so the adapter must keep the PIN
        // page at index 1.
        signInPagerAdapter = new SignInPagerAdapter(savedInstanceState, getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(signInPagerAdapter);

        // Starts the device-id check; when it finishes, UUID calls hasUUID, which forwards to the
        // PIN page. signIn sends nothing until a "uuid" preference exists.
        ensureAdvertisementID();

        // A stored key means this device has signed in before, so only the PIN is asked. newPin
        // false keeps the fingerprint dialog allowed, and reEnter false leaves the key as it is.
        if(Pref.get().getString("AESKey", null) != null) {
            goToPagePin(false, false);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            String reason = getIntent().getStringExtra(INTENT_REASON);
                  if (reason != null) {
                DLog.v("AESKey", "SIA REASON: " + reason);
                // PERMISSION_DENIED shows a five-second notice; BAD_ENCRYPTION blocks the PIN page
                // and fetches a new key.
                switch (reason) {
                    case INTENT_PERMISSION_DENIED:
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.forcedSignedOutUUID), 5000)
                                .show();
                        break;
                    case INTENT_BAD_ENCRYPTION:
                        processBadEncryption();
                        break;
                }
            }
        }
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent after
        // the screen is gone.
        if (requestQueue != null) requestQueue.stop();
    }

    public void ensureAdvertisementID() {
        UUID.ensureAdvertisementID(getApplicationContext(), this);
    }

	/**
	 * Results arrive asynchronously through signInListener.onResult. With no stored "uuid", no
	 * request is sent and the listener is not called.
	 */
	public void signIn(String email, String password, SignInListener signInListener) {
		String url = Application.SERVER_ADDRESS + "/auth/sign-in";
        String uuid = Pref.get().getString("uuid", "");

        if(!uuid.equals("")) {
            DLog.v("FBjson", "make request");
            HashMap body = new HashMap<>();
            body.put("email", email);
            body.put("password", password);
            body.put("device", uuid);
            body.put("device-platform", "android");
            body.put("device-platform-version", "" + Build.VERSION.RELEASE);
            body.put("device-model", "" + Build.MANUFACTURER + " " + Build.MODEL);
            // isTablet is a resource boolean, so the reported type follows the resource qualifiers
            // of the running device.
            body.put("device-model-type", getResources().getBoolean(R.bool.isTablet) ? "tablet" : "phone");
            body.put("device-extras", "" + Build.VERSION.SDK_INT);

            // Log the request body without the password
            HashMap loggedBody = new HashMap<>(body);
            loggedBody.remove("password");
            DLog.v("FBdevice", loggedBody.toString());
            // Created on first use from Application.context rather than this activity, and shared
            // with processBadEncryption.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(Application.context);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body),
                      new Response.Listener<JSONObject>() {
                          @Override
                          public void onResponse(JSONObject response) {
                              try {
                                  // getString throws JSONException when "token", "iv" or "key" is
                                  // missing, which lands in the catch below and reports
                                  // ERROR_DEFAULT.
                                  if (response != null && response.getString("token") != null) {
                                      String token = response.getString("token");
                                      String iv = response.getString("iv");
                                      String key = response.getString("key");
                                      FirebaseAuth.getInstance().signInWithCustomToken(token)
                                              .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                                  @Override
                                                  public void onComplete(Task<AuthResult> task) {
                                                      // The key and iv are stored only after Firebase
                                                      // accepts the token. The signed-in flag is then set
                                                      // and settings are reloaded before the listener
                                                      // hears of success, so it can rely on all three.
                                                      if (task.isSuccessful()) {
                                                          storeKeyAndIv(key, iv);
                                                          AuthUtility.setStatusSignedIn();
                                                          Application.settings.reload();
                                                          signInListener.onResult(true, 0);
                                                      } else {
                                                          DLog.v("SIA", "token not succesfull?");
                                                          // LogBuilder needs a signed-in user, and a refused token may leave none
                                                          if(task != null && task.getException() != null && FirebaseAuth.getInstance().getCurrentUser() != null) {
                                                              LogBuilder.get().setAction("sign-in")
                                                                      .setLevel(LogBuilder.Level.WARNING)
                                                                      .setResult("firebase-sign-in-error")
                                                                      .setError(task.getException().getLocalizedMessage())
                                                                      .send();
                                                          }
                                                          signInListener.onResult(false, BaseAuthUtility.ERROR_DEFAULT);
                                                      }
                                                  }
                                              });
                                  }
                              } catch (JSONException e) {
                                  signInListener.onResult(false, BaseAuthUtility.ERROR_DEFAULT);
                              }
                          }
                      }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A server reply with a body is parsed as JSON, and its "e" field becomes the
                    // error code. For example, {"e":3,"time":...} first sets the listener's date
                    // and then calls onResult(false, 3), which is ERROR_TRIED_TOO_MANY_TIMES, so
                    // onResult can already read getDate. A body without "e", a body that is not
                    // JSON, or no response at all gives ERROR_DEFAULT.
                    if (error.networkResponse != null) {
                        DateTime date = null;
                        String errorString = new String(error.networkResponse.data);
                        try {
                            JSONObject errorObj = new JSONObject(errorString);
                            if (errorObj.has("e")) {
                                DLog.v("SIA", "network responses: " + errorString);
                                if (errorObj.has("time")) {
                                    date = new DateTime(errorObj.getString("time"));
                                    signInListener.setDate(date);
                                }
                                signInListener.onResult(false, errorObj.getInt("e"));
                            } else {
                                signInListener.onResult(false, BaseAuthUtility.ERROR_DEFAULT);
                            }
                        } catch (JSONException e) {
                            signInListener.onResult(false, BaseAuthUtility.ERROR_DEFAULT);
                        }
                    } else {
                        DLog.v("FBjsonError", "message: " + error);
                        signInListener.onResult(false, BaseAuthUtility.ERROR_DEFAULT);
                    }
                }
            });

            // This POST's response is not cached, so each attempt reaches the server.
            jsonObjectRequest.setShouldCache(false);
            requestQueue.add(jsonObjectRequest);
        } else {
            DLog.v("FB", "No UUID! ");
        }
	}

	/**
	 * Keeps the PIN page blocked, and set to store the key, while a new key is fetched. The user's
	 * Firebase ID token (a cached one is allowed, since forceRefresh is false) is sent to
	 * /auth/new-key. A good reply stores the key, hands [iv, key] to the PIN page and unblocks it.
	 * No user, a token failure, or a reply lacking iv or key signs out, while a network error is
	 * only logged and the page stays blocked.
	 */
	public void processBadEncryption() {
        ((PinFragment) signInPagerAdapter.getItem(1)).setStoreAESKey(true);
        ((PinFragment) signInPagerAdapter.getItem(1)).setBlocking(true);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user != null) {
	        user.getIdToken(false)
			        .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
				        @Override
				        public void onSuccess(GetTokenResult getTokenResult) {
                            String url = Application.SERVER_ADDRESS + "/auth/new-key";
                            HashMap body = new HashMap<>();
                            body.put("token", getTokenResult.getToken());
                            // An empty device id is sent when no "uuid" is stored.
                            body.put("device", Pref.get().getString("uuid", ""));
                            if (requestQueue == null) requestQueue = Volley.newRequestQueue(Application.context);
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(body),
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											try {
												String iv = response.getString("iv");
												String key = response.getString("key");
												// Stored before the PIN page is unblocked, so the
												// in-memory key already exists when the user
												// continues.
												storeKeyAndIv(key, iv);
												((PinFragment)signInPagerAdapter.getItem(1)).setAESAndIvToBeStored(new String[]{iv, key});
                                                ((PinFragment)signInPagerAdapter.getItem(1)).setBlocking(false);
											} catch (JSONException e) {
												signOut();
											}
										}
									}, new Response.ErrorListener(){
										@Override
										public void onErrorResponse(VolleyError error) {
											DLog.v("SIAauth", "error: " + error.getMessage());
                                            if(error != null) {
                                                LogBuilder.get().setAction("renew-key")
                                                        .setLevel(LogBuilder.Level.WARNING)
                                                        .setResult("error")
                                                        .setError(error.getLocalizedMessage())
                                                        .send();
                                            }
										}
									});

	                        jsonObjectRequest.setShouldCache(false);
	                        requestQueue.add(jsonObjectRequest);
				        }
			        })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            signOut();
                        }
                    });
        } else {
	        signOut();
        }
	}

	/**
	 * The argument order swaps here: Application.setAESkey takes the iv first, while callers of
	 * this method pass the key first.
	 */
	protected void storeKeyAndIv(String key, String iv) {
		Application.setAESkey(iv, key);
	}

	/**
	 * setStatusSignedOut also removes the stored "AESKey", so the next onCreate no longer jumps to
	 * the PIN page; the pager then shows the credential page.
	 */
	public void signOut() {
		AuthUtility.setStatusSignedOut();
        goToPageSignIn();
    }

	/**
	 * Needs a signed-in Firebase user, since getCurrentUser() is dereferenced. Writes the sign-in
	 * time under users/<uid>/devices/<uuid>/last-signed-in when a device id exists, then opens
	 * LaunchActivity and closes this screen with no transition.
	 */
	public void goToApp() {
		DLog.v("AESKey", "goToApp");

		// With the US locale, the day and month names come out in English whatever the device
		// language, followed by a numeric time and zone offset.
		DateTimeFormatter dtfOut = DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z");
		dtfOut = dtfOut.withLocale(Locale.US);
		String dateTimeString = dtfOut.print(new DateTime());

		String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
		if (Pref.get().getString("uuid", null) != null) {
			FB.get("users/" + uid + "/devices/" +
					Pref.get().getString("uuid", null) + "/last-signed-in")
					.setValue(dateTimeString);
		}

		Intent intent = new Intent(this, LaunchActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * newPin true sets up a new PIN and turns off the fingerprint dialog; otherwise the dialog
	 * shows if it is configured. reEnter decides whether the PIN page stores the AES key.
	 */
	public void goToPagePin(boolean newPin, boolean reEnter) {
        ((PinFragment) signInPagerAdapter.getItem(1)).setNewPin(newPin);
        ((PinFragment) signInPagerAdapter.getItem(1)).setStoreAESKey(reEnter);
        ((PinFragment) signInPagerAdapter.getItem(1)).setShowFingerprintDialogIfConfigured(!newPin);
        viewPager.setCurrentItem(1);

        // Hide the keyboard if a view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void goToPageSignIn() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Called by UUID.ensureAdvertisementID once a device id is available; it passes the news on to
     * the PIN page.
     */
    @Override
    public void hasUUID() {
        ((PinFragment)signInPagerAdapter.getItem(1)).notifyHasUUID();
    }


    /**
     * Callback for signIn. The date is set only when a server error reply carries "time", and
     * always before onResult, so read getDate inside onResult. Otherwise the date keeps its
     * previous value, which is null for a new listener.
     */
    public static abstract class SignInListener {
        DateTime date;

        public abstract void onResult(boolean isSuccess, int errorCode) ;

        public void setDate(DateTime date) {
            this.date = date;
        }
        public DateTime getDate() {
            return this.date;
        }
    }
}
