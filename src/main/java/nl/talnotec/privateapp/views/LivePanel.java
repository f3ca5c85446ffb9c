/*
 * Shows live wind-farm readings from a Firebase DataSnapshot and sizes its child views in
 * proportion to its own width. onMeasure fixes the height at about 0.74 of the width and then
 * calls notifySizeChange, which rewrites the layout params of the compass, flag, farm view and
 * sidebar from that width. setData passes the snapshot to the nested PowerView and copies each
 * child it contains into the matching view; a child that is absent leaves the earlier text
 * unchanged. Taps toggle the windspeed unit, build an info dialog keyed per reading, or open a
 * browser page.
 */
package nl.talnotec.privateapp.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.AlertDialogContentBuilder;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.core.Pref;
import nl.talnotec.privateapp.core.UnitUtility;

public class LivePanel extends RelativeLayout implements View.OnClickListener {

    /**
     * Built in init, after inflation, because its field initializers look up the inflated
     * children.
     */
    private ViewHolder viewHolder;
    /**
     * Last windspeed received, kept so that toggling the unit can redraw the text without new
     * data.
     */
    private float windspeed;

    public LivePanel(Context context) {
        super(context);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LivePanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must be inflated before the ViewHolder is created, because its fields call
     * findViewById when it is constructed; in the other order every field would be null and the
     * setOnClickListener calls would throw. Every constructor calls this method.
     */
    public void init() {
        inflate(getContext(), R.layout.view_livepanel, this);
        viewHolder = new ViewHolder();
        viewHolder.windspeedValue.setOnClickListener(this);
        viewHolder.compassHolder.setOnClickListener(this);
        viewHolder.flag.setOnClickListener(this);
        viewHolder.waveHeightHolder.setOnClickListener(this);
        viewHolder.co2Holder.setOnClickListener(this);
        viewHolder.householdsHolder.setOnClickListener(this);
        viewHolder.windyTVLogo.setOnClickListener(this);
    }

    /**
     * Each field is read only when its child exists. A child that is present but holds null would
     * throw a NullPointerException when unboxed to a primitive.
     */
    public void setData(DataSnapshot snapshot) {
        viewHolder.powerView.setData(snapshot);
        if(snapshot.hasChild("windspeed")) {
            this.windspeed = snapshot.child("windspeed").getValue(Float.class);
            updateWindspeedUI();
            viewHolder.flag.setWindspeed(windspeed);
        }
        if(snapshot.hasChild("winddirection")) {
            // The rotation is the direction plus 270 degrees, so 0 gives 270 and 90 gives 360,
            // which looks the same as 0.
            viewHolder.winddirection.setRotation((snapshot.child("winddirection").getValue(Float.class)+90)+180);
            viewHolder.winddirectionText.setText(UnitUtility.degToCompass(snapshot.child("winddirection").getValue(Float.class)));
        }
        if(snapshot.hasChild("waveheight")) {
            // The wave height is taken as whole centimetres and shown with no decimals.
            int waveHeightCm = snapshot.child("waveheight").getValue(Integer.class);
            viewHolder.waveHeightValue.setText(UnitUtility.getValueWithUnit(waveHeightCm, 0, "cm", false));
        }
        if(snapshot.hasChild("co2")) {
            float co2  = snapshot.child("co2").getValue(Float.class);
            // The value is multiplied by 1000 before it is shown in g/s with one decimal, so 0.5
            // is displayed as 500.
            viewHolder.co2Value.setText(UnitUtility.getValueWithUnit(co2 * 1000, 1, "g/s"));
        }
        if(snapshot.hasChild("households")) {
            // %,d adds thousands separators from the default locale, so 12345 becomes "12,345" in
            // an English locale.
            viewHolder.householdsValue.setText(String.format("%,d", snapshot.child("households").getValue(Integer.class)));
        }
        if(snapshot.hasChild("availability")) {
            // The label stays hidden until the first snapshot with availability arrives. It then
            // shows the count over the farm_num_turbines integer resource, for example 10 over the
            // configured total.
            viewHolder.availability.setVisibility(VISIBLE);
            viewHolder.availability.setText(UnitUtility.getPrettyValueWithUnit(snapshot.child("availability").getValue(Integer.class)+"/"+getContext().getResources().getInteger(R.integer.farm_num_turbines) ,getContext().getString(R.string.available)));
        }
    }

    /**
     * Picks the format from the stored preference, which defaults to false (m/s); onClick flips
     * the same key.
     */
    public void updateWindspeedUI() {
        Spanned windspeedText;
        if(!Pref.get().getBoolean("display-windspeed-in-bft", false))
            windspeedText = UnitUtility.getValueWithUnit(windspeed, 1, "m/s");
        else
            windspeedText = UnitUtility.getPrettyValueWithUnit(UnitUtility.getBeaufortScale(windspeed)+"","bft");
        viewHolder.windspeedValue.setText(windspeedText);
    }

    /**
     * All sizes scale from w. For example, w = 1000 gives top margins of 100, a 150×150 compass
     * and flag, holders 275 wide with padding 27, a farm view 666 wide with a bottom margin of 50,
     * and a sidebar 333 wide.
     */
    public void notifySizeChange(int w) {
        // getHeight returns the height from the last layout pass. It is 0 before the first layout,
        // so the sidebar sizes are based on the previous pass.
        int instrumentHolderHeight = viewHolder.instrumentHolder.getHeight();
        LayoutParams backgroundLayoutParam = (LayoutParams) viewHolder.background.getLayoutParams();
        LayoutParams instrumentHolderLayoutParam = (LayoutParams) viewHolder.instrumentHolder.getLayoutParams();
        // The chained assignment sets the background's top margin and reuses the same value for
        // the instrument holder.
        int topMargin = backgroundLayoutParam.topMargin = (int)(w*0.1f);
        instrumentHolderLayoutParam.topMargin = topMargin;

        LinearLayout.LayoutParams compassLayoutParams = (LinearLayout.LayoutParams) viewHolder.compass.getLayoutParams();
        int compassTouchSize = (int)(w*0.15f);
        compassLayoutParams.width = compassTouchSize;
        ((LinearLayout.LayoutParams) viewHolder.compass.getLayoutParams()).height = compassTouchSize;

        LayoutParams compassHolderLayoutParams = (LayoutParams) viewHolder.compassHolder.getLayoutParams();
        int compassHolderTouchSize = compassHolderLayoutParams.width = (int)(w*0.275f);
        // The padding is 10% of the holder width, so w = 1000 gives 27.5, truncated to 27.
        int compassHolderPadding = (int)(w*0.275f*0.1f);
        viewHolder.compassHolder.setPadding(compassHolderPadding,compassHolderPadding,compassHolderPadding,compassHolderPadding);

        ((LinearLayout.LayoutParams) viewHolder.flag.getLayoutParams()).width = compassTouchSize;
        ((LinearLayout.LayoutParams) viewHolder.flag.getLayoutParams()).height = compassTouchSize;

        ((LayoutParams) viewHolder.flagHolder.getLayoutParams()).width = compassHolderTouchSize;
        viewHolder.flagHolder.setPadding(compassHolderPadding,compassHolderPadding,compassHolderPadding,compassHolderPadding);

        ((LayoutParams) viewHolder.farmView.getLayoutParams()).width = (int)(w*2f/3f);
        ((LayoutParams) viewHolder.farmView.getLayoutParams()).bottomMargin = (int)(w*0.05f);

        ((LayoutParams) viewHolder.sidebar.getLayoutParams()).width = (int)(w*1f/3f);
        ((LayoutParams) viewHolder.sidebar.getLayoutParams()).topMargin = (int)(instrumentHolderHeight*0.4f);


        // The block is skipped while isInEditMode is true, as in the layout editor preview.
        // Example: a holder height of 600 and 2dp = 4px gives (240 − 4) / 3 = 78px for each icon
        // square.
        if(!isInEditMode()) {

            // three equally sized side items share the sidebar height
            int sidePanelheight = (int) (((instrumentHolderHeight*0.4f - UnitUtility.toPx(2)) / 3)*1f);
            ((LinearLayout.LayoutParams) viewHolder.waveIcon.getLayoutParams()).height = sidePanelheight;
            ((LinearLayout.LayoutParams) viewHolder.waveIcon.getLayoutParams()).width = sidePanelheight;

            ((LinearLayout.LayoutParams) viewHolder.householdsIcon.getLayoutParams()).height = sidePanelheight;
            ((LinearLayout.LayoutParams) viewHolder.householdsIcon.getLayoutParams()).width = sidePanelheight;

            ((LinearLayout.LayoutParams) viewHolder.co2.getLayoutParams()).height = sidePanelheight;
            ((LinearLayout.LayoutParams) viewHolder.co2.getLayoutParams()).width = sidePanelheight;
            DLog.v("LP", "(" + instrumentHolderHeight + ") (" + viewHolder.sidebar.getHeight() + "-" + UnitUtility.toPx(3) + ") /3 = " + sidePanelheight);

        }
    }

    /**
     * The height is forced to EXACTLY w × 0.7407408, so a width of 1080 gives a height of 800.
     * notifySizeChange runs after super.onMeasure, so the changed child params apply on the next
     * measure pass.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int)(w*0.7407408f), MeasureSpec.EXACTLY));
        notifySizeChange(w);

    }
    protected void goToWindyTV() {
        // The URL is the configured server address followed by "/windytv", opened with
        // ACTION_VIEW.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Application.SERVER_ADDRESS + "/windytv"));
        getContext().startActivity(browserIntent);
    }
    @Override
    public void onClick(View view) {
        // Dispatch is by view id, so each id registered in init must match one of these cases.
        switch (view.getId()){
            case R.id.windspeedValue:
                // Flips the same preference key that updateWindspeedUI reads, then redraws using
                // the stored windspeed.
                Pref.save("display-windspeed-in-bft", !Pref.get().getBoolean("display-windspeed-in-bft", false));
                updateWindspeedUI();
                break;
            case R.id.compassHolder:
                // Each info reading opens a builder with its own key, so the dialog content is
                // chosen by that string.
                new AlertDialogContentBuilder(getContext(), "circle-live-winddirection")
                        .withDefaultAnalytics();
                break;
            case R.id.flag:
                new AlertDialogContentBuilder(getContext(), "circle-live-windspeed")
                        .withDefaultAnalytics();
                break;
            case R.id.waveHeightHolder:
                new AlertDialogContentBuilder(getContext(), "circle-live-waveheight")
                        .withDefaultAnalytics();
                break;
            case R.id.co2Holder:
                new AlertDialogContentBuilder(getContext(), "circle-live-co2")
                        .withDefaultAnalytics();
                break;
            case R.id.householdsHolder:
                new AlertDialogContentBuilder(getContext(), "circle-live-households")
                        .withDefaultAnalytics();
                break;
            // This is the last case, so no break is needed.
            case R.id.windyTVLogo:
                goToWindyTV();

        }
    }

    /**
     * A non-static inner class, so its initializers call the enclosing LivePanel's findViewById
     * when new ViewHolder() runs.
     */
    class ViewHolder {
        View background = findViewById(R.id.background);
        PowerView powerView = findViewById(R.id.powerView);

        RelativeLayout instrumentHolder = findViewById(R.id.instrumentHolder);
        LinearLayout compassHolder = findViewById(R.id.compassHolder);
        RelativeLayout compass = findViewById(R.id.compass);
        ImageView winddirection = findViewById(R.id.winddirection);
        TextView winddirectionText = findViewById(R.id.winddirectionText);

        LinearLayout flagHolder = findViewById(R.id.flagHolder);
        FlagView flag = findViewById(R.id.flag);

        FarmView farmView = findViewById(R.id.farmView);


        TextView availability = findViewById(R.id.availability);

        TextView windspeedValue = findViewById(R.id.windspeedValue);
        TextView waveHeightValue = findViewById(R.id.waveHeightValue);
        TextView co2Value = findViewById(R.id.co2Value);
        TextView householdsValue = findViewById(R.id.householdsValue);

        LinearLayout sidebar = findViewById(R.id.sidebar);
        ImageView householdsIcon = findViewById(R.id.householdsIcon);
        ImageView waveIcon = findViewById(R.id.waveIcon);
        TextView co2 = findViewById(R.id.co2);
        LinearLayout waveHeightHolder = findViewById(R.id.waveHeightHolder);
        LinearLayout co2Holder = findViewById(R.id.co2Holder);
        LinearLayout householdsHolder = findViewById(R.id.householdsHolder);

        ImageView windyTVLogo= findViewById(R.id.windyTVLogo);
    }
}
