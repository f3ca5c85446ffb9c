/*
 * Runs a looping two-slide animation in a card: a train image crosses the bottom edge in two
 * halves while lines of text fade out and in. onSizeChanged stores the card size, lays out the
 * train and rails, and starts slide 1. After its duration, each slide starts the other through a
 * delayed Handler post. A tap toggles a pause kept in default shared preferences. The pause stops
 * the loop when slide 2 is due, and the tap that lifts it restarts the current slide.
 */
package nl.talnotec.privateapp.history.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import nl.talnotec.privateapp.R;
import nl.talnotec.privateapp.core.Application;
import nl.talnotec.privateapp.core.DLog;
import nl.talnotec.privateapp.views.HalfHeightFrameLayout;

public class TrainCardFragment extends Fragment implements HalfHeightFrameLayout.onSizeChangedListener, View.OnClickListener {
    /**
     * Shared instance from getInstance; the same object and its held views serve every request.
     */
    static TrainCardFragment fragment;

    ViewHolder viewHolder;

    /**
     * The train movement and the Handler delay of a slide use the same duration, so the next slide
     * starts as the train reaches its midpoint or end.
     */
    private static final int DURATION_SLIDE1 = 8000;
    private static final int DURATION_SLIDE2 = 8000;
    private static final float TRAIN_WIDTH_FACTOR = 6f;

    /**
     * Guards that stop a slide from starting again while its delay is pending, for example when
     * onSizeChanged or a tap calls showSlide1 during slide 1.
     */
    private boolean animatingSlide1 = false;
    private boolean animatingSlide2 = false;
    private boolean pauseAnimations = false;

    /**
     * Set on entry to showSlide1 or showSlide2, even when the slide does not run, so a tap resumes
     * the slide that was due.
     */
    private int currentSlide = 1;

    /**
     * Card size in pixels from onSizeChanged; zero until then, and all text and train positions
     * scale from it.
     */
    int width, height;

    public static TrainCardFragment getInstance(){
        if (fragment == null){
            fragment = new TrainCardFragment();
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(viewHolder == null){
            viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_train, container, false));
        }

        viewHolder.view.setOnClickListener(this);
        viewHolder.frameLayout.setOnSizeChangedListener(this);

        // Each time the view is created, the indicator is set to the stored pause state without
        // visible animation (1 ms).
        pauseAnimations = PreferenceManager.getDefaultSharedPreferences(Application.context).getBoolean("pause-train-animations",false);
        reloadPauseIndicator(false);

        return viewHolder.view;
    }

    /**
     * Slide 1 does not check pauseAnimations, so it plays even when paused; the pause takes effect
     * when slide 1 hands over to slide 2.
     */
    public void showSlide1(){
        currentSlide = 1;
        if(!animatingSlide1){
            animatingSlide1 = true;

            // The old lines are removed only after their leave animations end, so the child count
            // stays stable through this loop; each line leaves 200 ms after the one before.
            for(int i = 0; i < viewHolder.textHolder.getChildCount(); i++){
                setLeaveTextAnimation(viewHolder.textHolder.getChildAt(i),i*200);
            }

            // With width 400, to = (400 + 2400) / 2 = 1400, so the train moves from x 400, just
            // past the right edge, to x -1000, which is half of its 2800 px path.
            float to = (width+(width*TRAIN_WIDTH_FACTOR))/2f;
            TranslateAnimation trainTranslate = new TranslateAnimation(width,width - to,0 ,0);
            trainTranslate.setDuration(DURATION_SLIDE1);
            trainTranslate.setFillAfter(true);
            trainTranslate.setInterpolator(new LinearInterpolator());
            viewHolder.train.startAnimation(trainTranslate);

            // New lines start appearing 1400 ms in, 200 ms apart, after the old lines have had
            // time to leave.
            TextView textView1 = createTextLine("De trein heeft in totaal al",R.style.TrainTextDefault,0.12f,0.1f);
            TextView textView2 = createTextLine("44.000 km",R.style.TrainTextHighlight,0.24f,0.15f);
            TextView textView3 = createTextLine("kunnen afleggen", R.style.TrainTextDefault,0.38f,0.25f);
            TextView textView4 = createTextLine("op stroom van Westermeerwind",R.style.TrainTextDefault,0.5f,0.3f);

            setAppearTextAnimation(textView1, 1400);
            setAppearTextAnimation(textView2, 1600);
            setAppearTextAnimation(textView3, 1800);
            setAppearTextAnimation(textView4, 2000);

            Handler handler = new Handler();
            // Fires after the train animation has run its length; clearing the flag first lets
            // showSlide2 start slide 1 again later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatingSlide1 = false;
                    showSlide2();
                }
            },DURATION_SLIDE1);
        }
    }
    public void showSlide2(){
        currentSlide = 2;
        if(!animatingSlide2) {
            // When paused, slide 2 only sets currentSlide, which ends the loop until a tap calls
            // showSlide2 again.
            if(!pauseAnimations) {
                animatingSlide2 = true;

                for (int i = 0; i < viewHolder.textHolder.getChildCount(); i++) {
                    setLeaveTextAnimation(viewHolder.textHolder.getChildAt(i), i * 200);
                }

                float to = (width + (width * TRAIN_WIDTH_FACTOR)) / 2f;
                // Continues from where slide 1 held the train; with width 400 it goes from -1000
                // to -2400, where the 2400 px image's right edge meets the card's left edge.
                TranslateAnimation trainTranslate = new TranslateAnimation(width - to, -width * TRAIN_WIDTH_FACTOR, 0, 0);
                trainTranslate.setDuration(DURATION_SLIDE2);
                trainTranslate.setFillAfter(true);
                trainTranslate.setInterpolator(new LinearInterpolator());
                viewHolder.train.startAnimation(trainTranslate);

                TextView textView1 = createTextLine("Dat is gelijk aan", R.style.TrainTextDefault, 0.12f, 0.08f);
                TextView textView2 = createTextLine("1.635x Groningen - Den Haag", R.style.TrainTextHighlight, 0.22f, 0.12f);
                TextView textView3 = createTextLine("of", R.style.TrainTextDefault, 0.36f, 0.25f);
                TextView textView4 = createTextLine("1.234x Den Helder - Maastricht", R.style.TrainTextHighlight, 0.47f, 0.14f);

                setAppearTextAnimation(textView1, 1400);
                setAppearTextAnimation(textView2, 1600);
                setAppearTextAnimation(textView3, 1800);
                setAppearTextAnimation(textView4, 2000);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animatingSlide2 = false;
                        showSlide1();
                    }
                }, DURATION_SLIDE2);
            }
        }
    }

    /**
     * top and left are fractions of the card height and width; with height 300 and top 0.12, the
     * top margin is 36 px. The style is applied as a theme on the application context, and the
     * view is added to textHolder at once.
     */
    public TextView createTextLine(String text, int style, float top, float left){
        Context context = new ContextThemeWrapper(Application.context,style);
        TextView textView = new TextView(context);
        textView.setText(text);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT|Gravity.TOP;
        layoutParams.topMargin = (int)(height*top);
        layoutParams.leftMargin = (int)(width*left);
        textView.setLayoutParams(layoutParams);
        viewHolder.textHolder.addView(textView);

        return textView;
    }


    /**
     * Fades in over 2000 ms after the given offset while sliding in from 5% of the width to the
     * left.
     */
    public void setAppearTextAnimation(View view, int offset){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(2000);
        animationSet.setStartOffset(offset);
        animationSet.addAnimation(new AlphaAnimation(0.0f,1.0f));
        animationSet.addAnimation(new TranslateAnimation(-width*0.05f,0,0,0));
        view.startAnimation(animationSet);
    }
    /**
     * Fades out over 600 ms while sliding 5% of the width to the right, then removes the view from
     * textHolder.
     */
    public void setLeaveTextAnimation(View view, int offset){
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(600);
        animationSet.setStartOffset(offset);
        animationSet.addAnimation(new AlphaAnimation(1.0f,0.0f));
        animationSet.addAnimation(new TranslateAnimation(0,width*0.05f,0,0));
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The removal is posted, so textHolder's children change after this animation
                // callback instead of inside it.
                viewHolder.textHolder.post(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.textHolder.removeView(view);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animationSet);
    }

    public void switchPause(){
        pauseAnimations = !pauseAnimations;

        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(Application.context).edit();
        // commit writes synchronously, so the value is stored before the indicator changes.
        edit.putBoolean("pause-train-animations",pauseAnimations).commit();

        reloadPauseIndicator();
    }

    public void reloadPauseIndicator(){
        reloadPauseIndicator(true);
    }
    public void reloadPauseIndicator(boolean animate){
        Animation pauseAnim = (pauseAnimations)?new AlphaAnimation(0.0f,0.3f):new AlphaAnimation(0.3f,0.0f);
        pauseAnim.setDuration((animate)?300:1);
        pauseAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Holds the indicator at 0.3 alpha while paused and at full transparency otherwise.
        pauseAnim.setFillAfter(true);
        viewHolder.pause.startAnimation(pauseAnim);
    }

    @Override
    public void onClick(View v) {
        // A tap anywhere on the card toggles the pause; on resume the current slide is called, and
        // its flag keeps a slide that is still running from restarting.
        switchPause();
        if(!pauseAnimations){
            switch (currentSlide){
                case 1:
                    showSlide1();
                    break;
                case 2:
                    showSlide2();
                    break;
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        DLog.v("TCF", "onMeasure: "+width +", "+height);

        this.width = width;
        this.height = height;


        int trainWidth = (int)(width*TRAIN_WIDTH_FACTOR);
        // The height keeps a 54:2040 ratio to the width; with a card width of 400, the train is
        // 2400 by 63 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(trainWidth, (int)(trainWidth*54f/2040f));
        layoutParams.gravity = Gravity.LEFT|Gravity.BOTTOM;
        // The train sits 1% of the height above the bottom, on rails that are 2% of the height
        // tall.
        layoutParams.bottomMargin = (int)(0.01f * height);
        viewHolder.train.setLayoutParams(layoutParams);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(0.02f * height));
        layoutParams.gravity = Gravity.BOTTOM;
        viewHolder.rails.setLayoutParams(layoutParams);


        // Called on every size change; animatingSlide1 keeps this from restarting slide 1 while
        // that slide is still running.
        showSlide1();
    }


    class ViewHolder {

        CardView view;
        HalfHeightFrameLayout frameLayout;
        ImageView train, pause;
        View rails;
        FrameLayout textHolder;

        public ViewHolder(View view){
            // The layout root must be a CardView, or this cast throws.
            this.view = (CardView)view;

            this.frameLayout = view.findViewById(R.id.frameLayout);
            this.train = view.findViewById(R.id.train);
            this.rails = view.findViewById(R.id.rails);
            this.textHolder = view.findViewById(R.id.textHolder);
            this.pause = view.findViewById(R.id.pause);
        }
    }

}
