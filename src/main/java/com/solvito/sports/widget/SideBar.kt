/*
 * Draws the letters A to Z in equal-height cells and turns touches into letter picks. onTouchEvent
 * maps the touch's y position to a cell and calls the listener only when the cell differs from the
 * last reported one; lifting or cancelling the touch clears that memory.
 */
package com.solvito.sports.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Vertical A-Z index; touching or sliding over a letter reports it once per change.
 */
class SideBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val letters = ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textAlign = Paint.Align.CENTER
        textSize = dp2px(12)
    }
    private var selected = -1
    private var listener: ((String) -> Unit)? = null

    fun setOnSelectIndexItemListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        // Each letter's baseline sits about half a text height below its cell's middle, so letters
        // look vertically centred.
        val cell = height.toFloat() / letters.size
        letters.forEachIndexed { i, letter ->
            canvas.drawText(letter, width / 2f, cell * i + (cell + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // For a 520 px tall bar, y=45 gives 45/520*26 = 2.25, cut to 2, which is "C"; a drag above
        // or below the view is clamped to "A" or "Z".
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // Clearing the selection means the next touch reports its letter even when it is the
            // same as before.
            selected = -1
        } else if (index != selected) {
            selected = index
            listener?.invoke(letters[index])
        }
        return true
    }
}
