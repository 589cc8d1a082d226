/*
 * Draws the ring in onDraw from the state the setters keep: a filled center, a track, an arc
 * starting at twelve o'clock, either solid or with a sweep gradient, and the percentage as text.
 * Each setter stores its value in a field or paint and requests a redraw.
 */
package com.aldenor.orpheodroidutils.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A ring that fills clockwise from the top with a progress from 0 to 100, written in its center.
 */
class CircleProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Volatile because setProgress may run off the main thread while onDraw reads it.
     */
    @Volatile
    private var progress = 0
    private var gradient = false
    private var startColor = Color.BLACK
    private var endColor = Color.BLACK
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.LTGRAY }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    init {
        // The default ring width is 8 dp, converted to pixels.
        setProgressWidth(8 * resources.displayMetrics.density)
    }

    /**
     * May be called from any thread.
     */
    fun setProgress(progress: Int) {
        // Out-of-range values are clamped: 150 draws as 100 and -5 as 0.
        this.progress = progress.coerceIn(0, 100)
        // postInvalidate rather than invalidate, so a call from a background thread is allowed.
        postInvalidate()
    }

    /**
     * With the gradient the ring goes from the start color to the end color; without it, it is
     * the start color.
     */
    fun setEnableGradientProgress(enable: Boolean, startColor: Int, endColor: Int) {
        gradient = enable
        this.startColor = startColor
        this.endColor = endColor
        invalidate()
    }

    fun setFillCenterColor(color: Int) {
        centerPaint.color = color
        invalidate()
    }

    fun setEmptyProgressColor(color: Int) {
        emptyPaint.color = color
        invalidate()
    }

    fun setProgressWidth(width: Float) {
        emptyPaint.strokeWidth = width
        progressPaint.strokeWidth = width
        invalidate()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        // The radius is inset by half the stroke so the ring's outer edge touches the shorter
        // side. A 100 by 80 view with an 8-pixel stroke gets radius 36.
        val radius = min(cx, cy) - progressPaint.strokeWidth / 2
        // A view too small for its stroke draws nothing.
        if (radius <= 0) return
        canvas.drawCircle(cx, cy, radius, centerPaint)
        canvas.drawCircle(cx, cy, radius, emptyPaint)
        if (gradient) {
            // SweepGradient starts at three o'clock; rotating it by -90 degrees aligns its start
            // with the arc's start at twelve o'clock.
            progressPaint.shader = SweepGradient(cx, cy, startColor, endColor).apply {
                setLocalMatrix(android.graphics.Matrix().apply { setRotate(-90f, cx, cy) })
            }
        } else {
            progressPaint.shader = null
            progressPaint.color = startColor
        }
        // Progress 25 sweeps 90 degrees clockwise from the top.
        canvas.drawArc(RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90f, 360f * progress / 100, false, progressPaint)
        textPaint.textSize = radius / 2
        // Subtracting half of descent plus ascent, where ascent is negative, centers the text
        // vertically on cy.
        canvas.drawText("$progress%", cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }
}
