/*
 * A numeric PIN pad that collects up to a fixed number of digits and draws one slot per digit.
 * Settings come from dimension resources and can be overridden by XML attributes, then the layout
 * is inflated and every key is wired to this view as its click listener. Each key press edits
 * mCodeText and redraws the slot row through setCodeText. The row is always rebuilt from scratch,
 * as text or dots depending on mPasswordMode. Once the code reaches mCodeLength digits it is
 * handed to the registered OnCodeCompleteListener.
 */
package mkcl.os.ema.clicker.ui.widgets

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import mkcl.os.ema.clicker.R

class KeyboardView : FrameLayout, View.OnClickListener {

    /**
     * Ids of the twelve keys that initViews sizes and wires; set in initInitialState, so it must
     * be filled before init runs.
     */
    private var mKeyList: IntArray? = null
    private var mCodeText: String? = null

    /**
     * Setting the code replaces the text and redraws it, but it does not clamp the length or
     * notify the completion listener.
     */
    var code: String?
        get() = mCodeText
        set(codeText) {
            mCodeText = codeText
            setCodeText(mCodeText!!)
        }

    /**
     * Number of digits that make a complete code; it also sets how many slots are drawn.
     */
    private var mCodeLength: Int = 0

    /**
     * Text size in pixels, applied with COMPLEX_UNIT_PX when digits are shown as text.
     */
    private var mTextSize: Float = 0.toFloat()

    private var mFontColor: Int = 0

    private var mDashWidth: Int = 0
    private var mDashHeight: Int = 0

    private var mPasswordMode: Boolean = false
    private var mShowPassword: Boolean = false

    private var mDotSize: Int = 0

    private var mCodeGap: Int = 0

    private var mDialerSize: Int = 0
    private var mDialerMargin: Int = 0


    /**
     * Called once the code reaches mCodeLength digits; it must be set before that happens, since
     * onClick dereferences it with !!.
     */
    private var onCodeCompleteListener: OnCodeCompleteListener? = null


    interface OnCodeCompleteListener {
        fun onCodeCompleted(code: String)
    }

    /**
     * Each constructor reads settings before inflating, because initViews and setCodeText use the
     * sizes and key list.
     */
    constructor(context: Context) : super(context) {
        initInitialState(null)
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initInitialState(attrs)
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initInitialState(attrs)
        init()
    }

    private fun init() {
        inflate(context, R.layout.keyboard, this)
        initViews()
    }

    private fun initViews() {
        val ivVisiblePin = findViewById<ImageView>(R.id.ivVisiblePin)
        ivVisiblePin.setOnClickListener(this)
        // The layout params class has to match the parent container of each key, so backspace and
        // clear get RelativeLayout params and the digits get LinearLayout params, all sized
        // mDialerSize square with mDialerMargin on every side.
        for (id in mKeyList!!) {
            val button = findViewById<View>(id)
            when (id) {
                R.id.t9_key_backspace, R.id.t9_key_clear -> {
                    val rlParams = RelativeLayout.LayoutParams(mDialerSize, mDialerSize)
                    rlParams.setMargins(mDialerMargin, mDialerMargin, mDialerMargin, mDialerMargin)
                    button.layoutParams = rlParams
                }
                else -> {
                    val llParams = LinearLayout.LayoutParams(mDialerSize, mDialerSize)
                    llParams.setMargins(mDialerMargin, mDialerMargin, mDialerMargin, mDialerMargin)
                    button.layoutParams = llParams
                }
            }
            button.setOnClickListener(this)
        }
        // Elevation exists only from API 21, so older devices skip raising the two key icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var keyIcon = findViewById<View>(R.id.iv_t9_key_clear)
            keyIcon.elevation = 25f
            keyIcon = findViewById(R.id.iv_t9_key_backspace)
            keyIcon.elevation = 25f
        }

        setCodeText(mCodeText!!)
        // setShowPassword runs after setPasswordMode and overwrites mPasswordMode with the inverse
        // of mShowPassword. With the defaults (shown false) the code starts hidden behind dots;
        // without password mode, which has no toggle, it is always shown.
        setPasswordMode(mPasswordMode)
        setShowPassword(mShowPassword || !mPasswordMode)
        // Hides any error left from before; INVISIBLE keeps its space reserved so the pad does not
        // shift.
        clearError()
    }


    /**
     * Fills every setting with a resource default first so initCustomAttributes can use these as
     * fallbacks.
     */
    private fun initInitialState(attrs: AttributeSet?) {
        mKeyList = intArrayOf(
            R.id.t9_key_0,
            R.id.t9_key_1,
            R.id.t9_key_2,
            R.id.t9_key_3,
            R.id.t9_key_4,
            R.id.t9_key_5,
            R.id.t9_key_6,
            R.id.t9_key_7,
            R.id.t9_key_8,
            R.id.t9_key_9,
            R.id.t9_key_backspace,
            R.id.t9_key_clear
        )

        mCodeText = ""

        mCodeLength = 4

        // The dimension is truncated to whole pixels before being stored as a float.
        mTextSize = resources.getDimension(R.dimen.keyboard_font_size).toInt().toFloat()

        mFontColor = Color.parseColor("#999999")

        mDashWidth = resources.getDimension(R.dimen.keyboard_box_width).toInt()
        mDashHeight = resources.getDimension(R.dimen.keyboard_dash_height).toInt()

        mPasswordMode = true

        mShowPassword = false
        mDotSize = resources.getDimension(R.dimen.keyboard_dot_size).toInt()
        mCodeGap = resources.getDimension(R.dimen.keyboard_code_gap).toInt()
        mDialerSize = resources.getDimension(R.dimen.dialer_size).toInt()
        mDialerMargin = resources.getDimension(R.dimen.dialer_margin).toInt()

        initCustomAttributes(attrs)

    }

    private fun initCustomAttributes(attrs: AttributeSet?) {
        // Attributes are read by their index within R.styleable.KeyboardView
        val array = context.obtainStyledAttributes(attrs, R.styleable.KeyboardView)

        // Each read falls back to the value set in initInitialState when the attribute is absent,
        // including when attrs is null.
        mCodeLength = array.getInt(R.styleable.KeyboardView_codeLength, mCodeLength)

        mPasswordMode = array.getBoolean(R.styleable.KeyboardView_passwordMode, mPasswordMode)

        mShowPassword = array.getBoolean(R.styleable.KeyboardView_showPassword, mShowPassword)

        mTextSize = array.getDimension(R.styleable.KeyboardView_fontSize, mTextSize)
        mDashWidth = array.getDimension(R.styleable.KeyboardView_boxWidth, mDashWidth.toFloat()).toInt()
        mDashHeight = array.getDimension(R.styleable.KeyboardView_dashHeight, mDashHeight.toFloat()).toInt()
        mDotSize = array.getDimension(R.styleable.KeyboardView_dotSize, mDotSize.toFloat()).toInt()
        mDialerSize = array.getDimension(R.styleable.KeyboardView_dialerSize, mDialerSize.toFloat()).toInt()
        mDialerMargin = array.getDimension(R.styleable.KeyboardView_dialerMargin, mDialerMargin.toFloat()).toInt()

        // The TypedArray is returned to the system once all values are copied out.
        array.recycle()
    }

    override fun onClick(v: View) {
        Log.d("KeyboardView", "onClick: " + v.id)
        // Digit keys are recognised by the "number_button" tag rather than by id, and their Button
        // text is the digit appended.
        if (v.tag != null) {
            val numberClick = "number_button"
            // With mCodeLength 4 and "123" entered, a press of 5 gives "1235", draws four filled
            // slots and fires the listener; a further digit fails this check, falls through the
            // when below without a match, and only redraws.
            if (numberClick == v.tag && mCodeText!!.length < mCodeLength) {
                if (mCodeText!!.length < mCodeLength) {
                    mCodeText = mCodeText!! + (v as Button).text
                    setCodeText(mCodeText!!)

                    clearError()

                    if (mCodeText!!.length == mCodeLength) {
                        onCodeCompleteListener!!.onCodeCompleted(mCodeText!!)
                    }
                }
                return
            }
        }
        when (v.id) {
            // On an empty code backspace removes nothing but still clears the error.
            R.id.t9_key_backspace -> {
                if (mCodeText!!.isNotEmpty() && mCodeText!!.isNotEmpty()) {
                    mCodeText = mCodeText!!.substring(0, mCodeText!!.length - 1)
                }
                clearError()
            }
            R.id.t9_key_clear -> {
                mCodeText = ""
                clearError()
            }
            R.id.ivVisiblePin -> {
                setShowPassword(!mShowPassword)
            }
        }
        // Backspace, clear and the visibility toggle all end in a full redraw.
        setCodeText(mCodeText!!)
    }

    /**
     * Sets error message beneath the dots.
     *
     * @param error Error to set
     */
    fun setErrorMessage(error: String) {
        // Shakes the slot row so the error is noticed, then shows the message; clearError hides it
        // again on the next edit.
        val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
        val llTextContainer = findViewById<LinearLayout>(R.id.layoutTextContainer)
        llTextContainer.startAnimation(shake)

        findViewById<TextView>(R.id.keyboardError).visibility = View.VISIBLE
        findViewById<TextView>(R.id.keyboardError).text = error
    }

    /**
     * Clear any set error
     */
    fun clearError() {
        findViewById<TextView>(R.id.keyboardError).visibility = View.INVISIBLE
    }

    /**
     * Turns password mode on or off; the visibility toggle is shown only in password mode.
     *
     * @param passwordMode Set true or false to turn password mode on or off
     */
    fun setPasswordMode(passwordMode: Boolean) {
        // Only toggles the visibility icon; the drawing mode is changed in setShowPassword.
        mPasswordMode = passwordMode
        if (mPasswordMode) {
            findViewById<ImageView>(R.id.ivVisiblePin).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivVisiblePin).visibility = View.GONE
        }
    }

    /**
     * Shows the entered code as text or hides it behind dots, and updates the toggle icon.
     *
     * @param show Set true to show the code, false to hide it
     */
    fun setShowPassword(show: Boolean) {
        Log.d(javaClass.simpleName, "setShowPassword: $show")
        mShowPassword = show
        // setCodeText draws text only when mPasswordMode is false, so this coupling is what makes
        // the code appear or hide.
        mPasswordMode = !mShowPassword
        if (mShowPassword) {
            // The icon shows the action the next tap takes: "visibility off" while the code is
            // visible, "visibility" while it is hidden.
            findViewById<ImageView>(R.id.ivVisiblePin).setImageDrawable(
                resources.getDrawable(
                    R.drawable.ic_visibility_off_black_24dp
                )
            )
        } else {
            findViewById<ImageView>(R.id.ivVisiblePin).setImageDrawable(
                resources.getDrawable(
                    R.drawable.ic_visibility_black_24dp
                )
            )
        }
        setCodeText(mCodeText!!)
    }

    /**
     * Redraws the code; the given character is not used.
     *
     * @param passwordChar
     */
    fun setPasswordChar(passwordChar: Char) {
        setCodeText(mCodeText!!)
    }

    /**
     * Used internally to update code text as composed by user.
     *
     * @param codeText Code to add to the box
     */
    private fun setCodeText(codeText: String) {
        // The log reads mCodeText, while the slots below are built from the codeText argument.
        Log.d(javaClass.simpleName, "setCodeText: ${mCodeText!!.length} chars")
        // Every slot is one and a half dash widths wide, for example mDashWidth 40 gives 60 px,
        // plus mCodeGap on all four sides.
        val textLayoutParams = LinearLayout.LayoutParams(
            mDashWidth + mDashWidth / 2,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textLayoutParams.setMargins(mCodeGap, mCodeGap, mCodeGap, mCodeGap)

        val tvLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val dashLayoutParams = LinearLayout.LayoutParams(mDashWidth, mDashHeight)
        // Hidden characters are drawn as square dots, mDotSize on each side, while empty slots
        // use mDashWidth by mDashHeight.
        val dotLayoutParams = LinearLayout.LayoutParams(mDotSize, mDotSize)

        if (codeText.isNotEmpty()) {
            // All slots are removed and recreated on each call, so nothing is kept between
            // redraws.
            findViewById<LinearLayout>(R.id.layoutTextContainer).removeAllViews()
            // For mCodeLength 4 and "12", two filled slots are followed by two empty dashes; a
            // code longer than mCodeLength makes this negative and no dashes are added.
            val remainder = mCodeLength - codeText.length
            for (ch in codeText.toCharArray()) {
                if (!mPasswordMode) {
                    val textLayout = RelativeLayout(context)
                    textLayout.layoutParams = textLayoutParams
                    textLayout.gravity = Gravity.CENTER

                    val tv = TextView(context)
                    tv.text = ch.toString()
                    tv.setTextColor(mFontColor)
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
                    tv.layoutParams = tvLayoutParams
                    tv.gravity = Gravity.CENTER
                    tv.textAlignment = TEXT_ALIGNMENT_CENTER

                    textLayout.addView(tv)

                    findViewById<LinearLayout>(R.id.layoutTextContainer).addView(textLayout)
                } else {
                    val textLayout = RelativeLayout(context)
                    textLayout.layoutParams = textLayoutParams
                    textLayout.gravity = Gravity.CENTER

                    val dashLayout = RelativeLayout(context)
                    dashLayout.layoutParams = dotLayoutParams
                    dashLayout.background = resources.getDrawable(R.drawable.round_dot)

                    textLayout.addView(dashLayout)
                    findViewById<LinearLayout>(R.id.layoutTextContainer).addView(textLayout)
                }
            }
            // Empty slots reuse the round_dot drawable, but with the dash size instead of the dot
            // size.
            for (i in 0 until remainder) {
                val textLayout = RelativeLayout(context)
                textLayout.layoutParams = textLayoutParams
                textLayout.gravity = Gravity.CENTER

                val dashLayout = RelativeLayout(context)
                dashLayout.layoutParams = dashLayoutParams
                dashLayout.background = resources.getDrawable(R.drawable.round_dot)

                textLayout.addView(dashLayout)
                findViewById<LinearLayout>(R.id.layoutTextContainer).addView(textLayout)
            }
        } else {
            // With no code entered, all mCodeLength slots are drawn as empty dashes.
            findViewById<LinearLayout>(R.id.layoutTextContainer).removeAllViews()
            for (i in 0 until mCodeLength) {
                val textLayout = RelativeLayout(context)
                textLayout.layoutParams = textLayoutParams
                textLayout.gravity = Gravity.CENTER

                val dashLayout = RelativeLayout(context)
                dashLayout.layoutParams = dashLayoutParams
                dashLayout.background = resources.getDrawable(R.drawable.round_dot)

                textLayout.addView(dashLayout)
                findViewById<LinearLayout>(R.id.layoutTextContainer).addView(textLayout)
            }
        }
    }

    fun setOnCodeCompleteListener(listener: OnCodeCompleteListener) {
        onCodeCompleteListener = listener
    }
}
