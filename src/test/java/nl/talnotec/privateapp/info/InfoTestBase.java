package nl.talnotec.privateapp.info;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import nl.talnotec.privateapp.AppTestBase;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.firebase.FB;
import nl.talnotec.privateapp.info.fragments.WebCamFragment;

/** Signed in and unlocked, as a sign-in leaves the app. */
abstract class InfoTestBase extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        setStatic(WebCamFragment.class, "fragment", null);
        signedIn(true);
    }

    /** The settings listener, attached as the sign-in does it. */
    static void settingsArrive() {
        Application.settings.reload();
        idle();
    }

    static void write(String path, Object value) {
        FB.get(path).setValue(value);
        idle();
    }

    /** The texts of all TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
