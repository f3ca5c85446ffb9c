/*
 * Subclass of DefaultGraphDelegate that overrides nothing, so it builds charts identically.
 */
package nl.talnotec.privateapp.history.core;

import android.content.Context;

public class GeminiGraphDelegate extends DefaultGraphDelegate {
    public GeminiGraphDelegate(Context context) {
        super(context);
    }
}
