/*
 * Runs an endlessly repeating, linear rotation whose speed can change while it runs. Setting speed
 * does not touch the animation directly: it only queues a new duration. The next getTransformation
 * call applies that duration and recomputes startOffset from the time already elapsed. The class
 * registers itself as its own listener, resets startOffset on every repeat, and passes each
 * callback on to the listener given through setAnimationListener.
 */
package nl.talnotec.privateapp.core

import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.Transformation
import kotlin.math.abs
import kotlin.math.roundToLong

class FlexibleRotateAnimation(
    /** Start of the animation in degrees. */
    fromDegrees: Float = 0f,
    /** End of the animation in degrees. */
    toDegrees: Float = 360f,
    pivotXType: Int = RotateAnimation.RELATIVE_TO_SELF,
    pivotXValue: Float = 0.5f,
    pivotYType: Int = RotateAnimation.RELATIVE_TO_SELF,
    pivotYValue: Float = 0.5f
) : RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue),
    Animation.AnimationListener {

    init {
        super.setAnimationListener(this)
        this.repeatCount = Animation.INFINITE
        this.repeatMode = Animation.RESTART
        this.interpolator = LinearInterpolator()
    }

    /**
     * Setting baseSpeed also sets speed to the same value, so the queued duration works out to
     * baseDuration again.
     */
    var baseSpeed : Float = 1.0f
        set(value) {
            field = value
            speed = value
        }

    /**
     * Unlike speed, this changes the animation's duration at once rather than on the next frame.
     */
    var baseDuration: Long = 1000
        set(value) {
            field = value
            duration = field
        }

    init {
        // The initializer above sets the field only, so the default reaches the animation here.
        duration = baseDuration
    }

    var speed: Float = 1.0f
    set(value) {
        field = value
        // For example, baseDuration 1000 with baseSpeed 1 and speed 2 queues 500 ms per turn.
        newDuration = (baseDuration * baseSpeed / value).toLong()
    }

    private var newDuration: Long? = null

    override fun getTransformation(
        currentTime: Long,
        outTransformation: Transformation?
    ): Boolean {
        // Apply a pending duration change while keeping the current rotation position
        newDuration?.let { nd ->
            newDuration = null
            val lastDuration = this.duration

            val lastDurationF = lastDuration.toFloat()
            val newDurationF = nd.toFloat()
            val ratio = newDurationF / lastDurationF
            val ratioD = ratio - 1
            val diff = (currentTime - this.startTime) * ratioD
            // off is the offset that keeps the elapsed fraction unchanged, reduced to within one
            // new period. For example, going from 1000 to 2000 ms at 300 ms elapsed with offset 0:
            // ratio 2, diff 300, off -300, so the fraction stays at (300+300)/2000 = 0.3.
            val off = (this.startOffset * ratio - diff) % newDurationF
            val newOffset = -abs(off)

            this.duration = nd
            this.startOffset = newOffset.roundToLong()
        }

        return super.getTransformation(currentTime, outTransformation)
    }


    private var customListener: Animation.AnimationListener? = null

    override fun onAnimationRepeat(animation: Animation?) {
        // Each new cycle counts from its own start time, so the offset carried over from a speed
        // change is dropped here.
        startOffset = 0
        customListener?.onAnimationRepeat(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        customListener?.onAnimationEnd(animation)
    }

    override fun onAnimationStart(animation: Animation?) {
        customListener?.onAnimationStart(animation)
    }

    /**
     * This stores the outside listener instead of replacing the registration made in init, so this
     * object keeps receiving callbacks first.
     */
    override fun setAnimationListener(listener: Animation.AnimationListener?) {
        customListener = listener
    }
}
