package nl.talnotec.privateapp.core;

import android.content.Intent;

import java.util.Calendar;

import nl.talnotec.privateapp.activities.SignInActivity;

/**
 * Reports a failure by logging it and opening SignInActivity with REASON BAD_ENCRYPTION, where a
 * new key is fetched and the next correct PIN stores it.
 */
public class CryptoUtils extends BaseCryptoUtils {

    /**
     * Shared by every instance, so several nodes failing at once open sign-in only once a second.
     */
    static long lastReported = 0;

    @Override
    protected void onBadEncryption(String localizedMessage) {
        report("bad-encryption", localizedMessage);
    }

    @Override
    protected void onBadDecryption(String localizedMessage) {
        report("bad-decryption", localizedMessage);
    }

    protected void report(String result, String localizedMessage) {
        long now = Calendar.getInstance().getTimeInMillis();
        if (now - lastReported < 1000) {
            return;
        }
        lastReported = now;

        DLog.v("AESKey", result + ": " + localizedMessage);
        // LogBuilder needs a signed-in user.
        if (UID.get() != null) {
            LogBuilder.get().setAction("encryption").setLevel(LogBuilder.Level.ERROR)
                    .setResult(result).setError(localizedMessage).send();
        }

        Intent intent = new Intent(Application.context, SignInActivity.class);
        intent.putExtra(SignInActivity.INTENT_REASON, SignInActivity.INTENT_BAD_ENCRYPTION);
        // NEW_TASK is required when starting from the application context. CLEAR_TASK discards
        // the screens that could not read their data.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Application.context.startActivity(intent);
    }
}
