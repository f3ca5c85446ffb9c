package nl.talnotec.privateapp.info;



import org.junit.Before;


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
}
