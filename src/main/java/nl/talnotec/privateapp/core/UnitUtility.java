package nl.talnotec.privateapp.core;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.talnotec.privateapp.R;

public class UnitUtility {
    public static int toPx(float dp) {
        // The scale is the logical density, so at density 2 (320 dpi), 10 dp gives 20 px.
        return Math.round(dp * Application.context.getResources().getDisplayMetrics().density);
    }

    public static int toPx(int dp) {
        return toPx((float) dp);
    }

    public static float toDp(float px) {
        return px / Application.context.getResources().getDisplayMetrics().density;
    }

    /**
     *
     * @param deg Degrees to convert to compass position (e.g. W, NW)
     * @return Compass position
     */

    public static String degToCompass(float deg) {
        return degToCompass(deg, Application.context);
    }

    public static String degToCompass(float deg, Context context) {
        // Only one turn is added, so deg must be at least -360.
        if (deg<0) deg += 360;
        if (context==null) context = Application.context;
        // Each of the 16 sectors is 22.5° wide, and the +.5 rounds to the nearest one. The %16
        // wraps back to index 0, so 350° gives (int)(15.56+.5)=16, which becomes 0.
        return context.getResources().getStringArray(R.array.shortwinddirections)[(int)(deg/22.5+.5)%16];
    }

    public static String degToCompassFull(float deg) {
        // Values at or above 360 lose one turn. Negatives are not wrapped as in degToCompass, so
        // deg is expected to be at least 0.
        return Application.context.getResources().getStringArray(R.array.fullwinddirections)[(int)(((deg>=360 ? deg-360 : deg)/22.5+.5)%16)];
    }


    /**
     *
     * @param speed Speed in m/s
     * @return Beaufort scale as a number
     */

    public static int getBeaufortScale(float speed) {
        // Each limit is an exclusive upper bound in m/s, and the first limit above speed gives the
        // scale. For example, 4.0 m/s gives 3, and 32.6 or more gives 12.
        float speedlimits[] = {.3F, 1.5F, 3.3F, 5.5F, 7.9F, 10.7F, 13.8F, 17.1F, 20.7F, 24.4F, 28.4F, 32.6F};
        for (int i=0;i<speedlimits.length;i++) if (speed<speedlimits[i]) {
            return i;
        }
        return speedlimits.length;
    }

    /**
     *
     * @param tv TextView containing the string
     * @param maxWidth Available width to place the string, in px
     * @param text Text to measure
     *
     * @return True if string fits inside the TextView
     */

    public static boolean doesTextFitInTextView(TextView tv, int maxWidth, String text) {
        Paint p = new Paint(tv.getPaint());
        // The Paint copy leaves the view's own paint untouched, and 8 dp of width is kept spare.
        return p.measureText(text) < maxWidth-toPx(8);
    }


    /**
     *
     * @param email Email address to validate
     *
     * @return True if email is valid
     */

    public static boolean isEmailValid(String email) {
        // The last label must be 2 to 4 letters, and case is ignored.
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     *
     * @param value Value to convert to human friendly string
     * @param decimals Number of decimals for the value
     * @param unit String to use for unit (e.g. W)
     *
     * @return Spanned string with automatic scales prefix
     */

    public static Spanned getValueWithUnit(long value, int decimals, String unit) {
        return getValueWithUnit(value, decimals, unit, true);
    }

    public static Spanned getValueWithUnit(long value, int decimals, String unit, boolean useScales) {
        return getValueWithUnit(value*1F, decimals, unit, useScales);
    }

    public static Spanned getValueWithUnit(float value, int decimals, String unit) {
        return getValueWithUnit(value, decimals, unit, true);
    }

    public static Spanned getValueWithUnit(float value, int decimals, String unit, boolean useScales) {
        // The thresholds are strict, so exactly 1000 stays unscaled. 1500 with 1 decimal and "W"
        // gives "1.5 kW".
        if (useScales) {
            if (value > 1000000000F) {
                value = value/1000000000F;
                unit = "G"+unit;
            } else if (value > 1000000F) {
                value = value/1000000F;
                unit = "M"+unit;
            } else if (value > 1000F) {
                value = value/1000F;
                unit = "k"+unit;
            }
        }
        // decimals goes straight into the format and must not be negative. "%," adds grouping, so
        // 1234.5 with 2 decimals gives "1,234.50" in an English locale.
        String valueString = String.format("%,."+decimals+"f", value);
        return getPrettyValueWithUnit(valueString, unit);
    }

    /**
     * This uses the same scaling as getValueWithUnit but returns the number and the unit
     * separately.
     */
    public static Pair<String, String> getValueAndUnit(float value, int decimals, String unit, boolean useScales) {
        if (useScales) {
            if (value > 1000000000F) {
                value = value/1000000000F;
                unit = "G"+unit;
            } else if (value > 1000000F) {
                value = value/1000000F;
                unit = "M"+unit;
            } else if (value > 1000F) {
                value = value/1000F;
                unit = "k"+unit;
            }
        }
        String valueString = String.format("%,."+decimals+"f", value);
        return new Pair<>(valueString, unit);
    }

    /**
     * This divides one step less than getValueWithUnit, and below a million the value is kept and
     * only gets "k". For example, 2500000 with "Wh" and 0 decimals gives "2,500 MWh".
     */
    public static Spanned getLargeValueWithUnit(float value, int decimals, String unit, boolean useScales) {
        if (useScales) {
            if (value > 1000000000F) {
                value = value/1000000F;
                unit = "G"+unit;
            } else if (value > 1000000F) {
                value = value/1000F;
                unit = "M"+unit;
            } else {
                unit = "k"+unit;
            }
        }
        String valueString = String.format("%,."+decimals+"f", value);
        return getPrettyValueWithUnit(valueString, unit);
    }

    public static Spanned getPrettyValueWithUnit(String value, String unit) {
        // The alpha byte is masked off so only the RGB part goes into the font color.
        String colorString =  "#" + Integer.toHexString(ContextCompat.getColor(Application.context, R.color.unitColor) & 0x00ffffff );
        String fromHtmlString = value+" <font color=\""+colorString+"\">"+unit+"</font>";
        // The flag form of fromHtml needs API 24, so older versions use the one-argument form.
        // value and unit are inserted as they are, so markup in them is parsed.
        return Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(fromHtmlString, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(fromHtmlString);
    }

    /**
     *
     * @param map A dataSnapshot containing a DB node
     * @param name The name (key) to search for in map
     * @param min The minimal value of the child (clamp)
     * @param max The maximum value of the child (clamp)
     *
     * @return The value of the child with (key) name, or null, min or max if not set or beneath/above limits
     */

    public static Float getFloatChildWithLimits(DataSnapshot map, String name, float min, float max) {
        // A missing child gives null, and a present value is clamped, so 120 with limits 0..100
        // gives 100.
        if (!map.hasChild(name)) return null;
        return Math.min(max, Math.max(min, map.child(name).getValue(Float.class)));
    }

    public static int getScreenWidth() {
        DisplayMetrics displayMetrics = Application.context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
}
