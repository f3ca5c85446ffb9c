package nl.talnotec.privateapp.core

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import kotlin.math.abs
import kotlin.math.roundToLong

class FlexibleTranslateAnimation(
    /**
     * Type of fromXValue.
     * Use RELATIVE_TO_SELF for fromXValue relative to the size of the object being animated.
     * Use RELATIVE_TO_PARENT for fromXValue relative to the parent.
     * Use ABSOLUTE for fromXValue as an absolute value
     */
    fromXType: Int = ABSOLUTE,
    /** Starting X position delta in terms of fromXType. */
    fromXValue: Float = 0.0f,
    /**
     * Type of toXValue.
     * Use RELATIVE_TO_SELF for toXValue relative to the size of the object being animated.
     * Use RELATIVE_TO_PARENT for toXValue relative to the parent.
     * Use ABSOLUTE for toXValue as an absolute value
     */
    toXType: Int = ABSOLUTE,
    /** Ending X position delta value in terms of toXType. */
    toXValue: Float = 0.0f,
    /**
     * Type of fromYValue.
     * Use RELATIVE_TO_SELF for fromYValue relative to the size of the object being animated.
     * Use RELATIVE_TO_PARENT for fromYValue relative to the parent.
     * Use ABSOLUTE for fromYValue as an absolute value
     */
    fromYType: Int = ABSOLUTE,
    /** Starting Y position delta in terms of fromYType. */
    fromYValue: Float = 0.0f,
    /**
     * Type of toYValue.
     * Use RELATIVE_TO_SELF for toYValue relative to the size of the object being animated.
     * Use RELATIVE_TO_PARENT for toYValue relative to the parent.
     * Use ABSOLUTE for toYValue as an absolute value
     */
    toYType: Int = ABSOLUTE,
    /** Ending Y position delta value in terms of toYType. */
    toYValue: Float = 0.0f
) : TranslateAnimation(
    fromXType,
    fromXValue,
    toXType,
    toXValue,
    fromYType,
    fromYValue,
    toYType,
    toYValue
), Animation.AnimationListener {

    init {
        // Goes through super because the override below only records outside listeners. Routing
        // them to customListener keeps this class receiving repeat callbacks.
        super.setAnimationListener(this)
        this.repeatCount = Animation.INFINITE
        this.repeatMode = Animation.RESTART
        this.interpolator = LinearInterpolator()
    }

    var baseSpeed : Float = 1.0f
    set(value) {
        field = value
        speed = value
    }

    var baseDuration: Long = 1000
        set(value) {
            // Changes the duration immediately. Unlike a speed change, this does not adjust
            // startOffset, so position may jump mid-cycle.
            field = value
            duration = field
        }

    init {
        // The initializer above sets the field only, so the default reaches the animation here.
        duration = baseDuration
    }

    var speed: Float = 1.0f
    set(value) {
        // Example: baseDuration 2000, baseSpeed 1, speed 4 makes each pass take 500 ms. Higher
        // speed means shorter passes. Zero speed divides to infinity, which toLong turns into
        // Long.MAX_VALUE. The result waits in newDuration until the next frame.
        field = value
        newDuration = (baseDuration * baseSpeed / value).toLong()
    }

    private var newDuration: Long? = null

    override fun getTransformation(
        currentTime: Long,
        outTransformation: Transformation?
    ): Boolean {
        // Apply a pending duration change while keeping the current position
        newDuration?.let { nd ->
            newDuration = null
            val lastDuration = this.duration

            val lastDurationF = lastDuration.toFloat()
            val newDurationF = nd.toFloat()
            val ratio = newDurationF / lastDurationF
            val ratioD = ratio - 1
            val diff = (currentTime - this.startTime) * ratioD
            // The remainder bounds the offset to one new duration, and negating abs keeps it at or
            // below zero.
            val off = (this.startOffset * ratio - diff) % newDurationF
            val newOffset = -abs(off)

            this.duration = nd
            this.startOffset = newOffset.roundToLong()
        }

        return super.getTransformation(currentTime, outTransformation)
    }

    private var customListener: Animation.AnimationListener? = null

    override fun onAnimationRepeat(animation: Animation?) {
        // Clears the offset from a speed change when a new pass starts.
        startOffset = 0
        customListener?.onAnimationRepeat(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        customListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animation?) {
        customListener?.onAnimationStart(animation)
    }

    override fun setAnimationListener(listener: Animation.AnimationListener?) {
        customListener = listener
    }
}
