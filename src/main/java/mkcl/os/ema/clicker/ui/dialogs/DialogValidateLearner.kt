/*
 * Asks for a learner PIN and reports the outcome through OnDialogClickListener. When given a
 * correct PIN it accepts only an exact match. Without one it accepts any non-blank input, labels
 * the button "Submit" and ignores outside touches. Submit reports true once validate passes, while
 * the close icon or a cancel reports false, each passing the trimmed input.
 */
package mkcl.os.ema.clicker.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.LinearLayout
import android.support.design.widget.TextInputLayout
import android.view.View
import android.widget.Button
import android.widget.EditText
import mkcl.os.ema.clicker.R

class DialogValidateLearner : Dialog {
    private val btDialogSubmit get() = findViewById<Button>(R.id.btDialogSubmit)
    private val ivDialogClose get() = findViewById<View>(R.id.ivDialogClose)
    private val etDialogLearnerPin get() = findViewById<EditText>(R.id.etDialogLearnerPin)
    private val tilDialogLearnerPin get() = findViewById<TextInputLayout>(R.id.tilDialogLearnerPin)

    private val onDialogListener: OnDialogClickListener

    private val correctPin: String
    private var isValidator: Boolean = false


    constructor(context: Context, correctPin: String, onDialogListener: OnDialogClickListener)
            : super(context) {
        this.correctPin = correctPin
        this.onDialogListener = onDialogListener
        isValidator = true
    }

    /**
     * Delegates to the primary constructor, whose body sets isValidator true before this body sets
     * it back to false.
     */
    constructor(context: Context, onDialogListener: OnDialogClickListener)
            : this(context, "", onDialogListener) {
        this.isValidator = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this call comes first.
        window!!.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_validate_learner)
        window!!.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

        if (!isValidator) {
            btDialogSubmit.text = "Submit"
            setCanceledOnTouchOutside(false)
        }
        initListeners()
    }


    private fun initListeners() {
        ivDialogClose.setOnClickListener() {
            // dismiss does not fire the cancel listener, so the listener hears false only once
            // here.
            onDialogListener.onClicked(false, etDialogLearnerPin.text.toString().trim())
            dismiss()
        }

        btDialogSubmit.setOnClickListener() {
            if (validate()) {
                onDialogListener.onClicked(true, etDialogLearnerPin.text.toString().trim())
                dismiss()
            }
        }

        setOnCancelListener {
            onDialogListener.onClicked(false, etDialogLearnerPin.text.toString().trim())
        }
    }


    private fun validate(): Boolean {

        val pin: String = etDialogLearnerPin.text.toString()
        if (pin.trim().length == 0) {
            setError(context.getString(R.string.please_enter_learner_pin))
            return false
        }
        if (isValidator) {
            // Compares the untrimmed text, so "1234 " does not match "1234" even though the
            // listener would receive the trimmed value.
            if (correctPin != etDialogLearnerPin.text.toString()) {

                setError(context.getString(R.string.incorrect_learner_pin_d))

                return false
            }
        }
        setError("")
        return true
    }


    private fun setError(error: String) {
        // An empty message turns the error display off, which is how validate clears a previous
        // error.
        tilDialogLearnerPin.isErrorEnabled = error.isNotEmpty()
        tilDialogLearnerPin.error = error
    }


    interface OnDialogClickListener {
        fun onClicked(isPositive: Boolean, input: String)
    }


}
