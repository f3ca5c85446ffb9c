/*
 * Turns light markup into styled text: *x* becomes bold, _x_ italic and newlines become line
 * breaks, then Html.fromHtml renders it. A null input gives null.
 */
package nl.talnotec.privateapp.core;

import android.text.Html;
import android.text.Spanned;

public class BBCodeTransformer {

	public static Spanned parse (String text) {
		if(text == null) {
			return null;
		}

		// Non-greedy, so "*a* and *b*" becomes "<b>a</b> and <b>b</b>".
		text = text.replaceAll("\\*([^\\*]+?)\\*","<b>$1</b>");
		text = text.replaceAll("_([^\\*]+?)_","<i>$1</i>");
		text = text.replaceAll("\\n","<br />");

		return Html.fromHtml(text);

	}
}
