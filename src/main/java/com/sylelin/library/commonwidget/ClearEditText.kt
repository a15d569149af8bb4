/*
 * EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the field when a tap ends on that icon. The control listens to its own focus and text
 * changes. Both paths go through setClearIconVisible, which swaps only the right compound
 * drawable. As a result, onTouchEvent takes a non-null right slot to mean the icon is showing. The
 * companion builds a short horizontal shake animation.
 */
package com.sylelin.library.commonwidget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.EditText
import com.sylelin.library.R

class ClearEditText @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet,
                                              defStyle: Int = android.R.attr.editTextStyle)
    : EditText(context, attrs, defStyle), TextWatcher, View.OnFocusChangeListener {

    /**
     * 删除按钮的引用
     */
    private var clearIcon: Drawable? = null

    /**
     * 控件是否有焦点
     */
    private var focused = false

    init {
        initView()
    }

    private fun initView() {
        //获取EditText的DrawableRight, 假如没有设置EditText的DrawableRight, 就使用默认的图片
        clearIcon = compoundDrawables[2] ?: resources.getDrawable(R.drawable.delete_selector)
        // setCompoundDrawables draws with each drawable's own bounds, so the bounds are set once
        // here to the intrinsic size.
        clearIcon!!.setBounds(0, 0, clearIcon!!.intrinsicWidth, clearIcon!!.intrinsicHeight)
        // 默认设置不可见,即右边没有图标
        setClearIconVisible(false)
        // 设置焦点改变的监听
        onFocusChangeListener = this
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     *
     * @param s
     * @param start
     * @param count
     * @param after
     */
    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // While the field is unfocused, the icon stays hidden even when the text changes, for
        // example when it is set from code.
        if (focused) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable) {}

    /**
     * Up：我们做一个虚拟按钮，
     * 当手指抬起的位置在X轴的(控件宽 - (控件内距 + JK宽))的范围内时，我们让它的点击事件生效
     *
     * @param event
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // The hit area lies between the icon's left edge and the right padding. For
                // example, with width 300, totalPaddingRight 50 and paddingRight 10, any x
                // strictly between 250 and 290 clears the text.
                val isInnerWidth = (event.x > width - totalPaddingRight
                        && event.x < width - paddingRight)
                if (isInnerWidth) {
                    setText("")
                }
            }
        }
        // The event is still passed to EditText, so cursor placement and focus handling keep
        // working after a clear.
        return super.onTouchEvent(event)
    }

    /**
     * 当ClearEditText焦点发生变化的时候，
     * 判断里面字符串长度设置清除图标的显示与隐藏
     *
     * @param v
     * @param hasFocus
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        focused = hasFocus
        if (hasFocus) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     *
     * @param visible
     */
    protected fun setClearIconVisible(visible: Boolean) {
        val drawableRight = if (visible) clearIcon else null
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1],
                drawableRight, compoundDrawables[3])
    }

    /**
     * 设置晃动动画
     */
    fun shake() {
        this.animation = ShakeAnimations.createShake(5)
    }

    /**
     * 晃动动画类
     */
    companion object ShakeAnimations {
        fun createShake(count: Int): Animation {
            val translateAnimation = TranslateAnimation(0F, 10F, 0F, 0F)
            // With a count of 5, CycleInterpolator swings the 10-pixel offset back and forth five
            // times within the 1000 ms, giving 200 ms per cycle.
            translateAnimation.interpolator = CycleInterpolator(count.toFloat())
            translateAnimation.duration = 1000
            return translateAnimation
        }
    }
}
