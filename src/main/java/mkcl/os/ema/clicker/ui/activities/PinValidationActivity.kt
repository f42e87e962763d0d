/*
 * Collects a 4-digit PIN on a custom keypad and returns it to the caller as an activity result. In
 * validator mode, which is the default, the entry must equal the INTENT_PIN extra. Otherwise any
 * 4-character code passes. A completed entry goes through validateInput; a pass returns the
 * result, and a fail clears the keypad. The result carries the mode, whether the entry passed, and
 * the code as typed.
 */
package mkcl.os.ema.clicker.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.ui.widgets.KeyboardView
import mkcl.os.ema.clicker.ui.widgets.ProjectDialog

class PinValidationActivity : AppCompatActivity(){

    private var progressDialog: ProjectDialog.IProgressDialog?=null
    /**
     * An absent extra leaves this empty, and an empty PIN can never match a 4-character entry, so
     * validator mode then rejects every code.
     */
    private var correctPin:String=""
    /**
     * Sent back unchanged so the caller can tell which mode produced the result.
     */
    private var isValidator=true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pin_validation)
        isValidator=intent.getBooleanExtra(INTENT_IS_VALIDATOR,true)
        correctPin=intent.getStringExtra(INTENT_PIN) ?: ""
        println("In Result: $isValidator,$correctPin")
        initView()
        initListener()

    }

    private fun initView() {
        progressDialog = ProjectDialog.IProgressDialog(this)
    }

    private fun initListener(){


        findViewById<KeyboardView>(R.id.keyboardView)
            .setOnCodeCompleteListener(object : KeyboardView.OnCodeCompleteListener {
                override fun onCodeCompleted(code: String) {
                    if(validateInput()){
                        returnResult(true)
                    }
                    else{
                        // Clears the entry so the user can type again; the error text set by
                        // validateInput stays until a later pass clears it.
                        findViewById<KeyboardView>(R.id.keyboardView).code = ""
                    }
                }
            })
    }

    override fun onBackPressed() {
        // Back still reports RESULT_OK, with isValid false. Callers must read INTENT_IS_VALID
        // rather than the result code.
        returnResult(false)
    }

    private fun returnResult(isValid:Boolean){
        val returnIntent = Intent();

        returnIntent.putExtra(INTENT_IS_VALIDATOR,isValidator)
        returnIntent.putExtra(INTENT_IS_VALID,isValid)
        // The code is read when the result is returned, untrimmed, so after Back it holds whatever
        // partial input was typed.
        returnIntent.putExtra(INTENT_PIN,findViewById<KeyboardView>(R.id.keyboardView).code)
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    private fun validateInput():Boolean{
        // Checks run in this order: empty, then length, then match. For example, "12" fails on
        // length, and "1235" against "1234" fails only in validator mode.
        if (findViewById<KeyboardView>(R.id.keyboardView).code!!.trim().isEmpty()){
            findViewById<KeyboardView>(R.id.keyboardView).setErrorMessage(getString(R.string.please_enter_learner_pin_d))
            return false
        }
        if (findViewById<KeyboardView>(R.id.keyboardView).code!!.trim().isEmpty()==false
            && findViewById<KeyboardView>(R.id.keyboardView).code!!.length!=4){
            findViewById<KeyboardView>(R.id.keyboardView).setErrorMessage(getString(R.string.please_enter_4_digit_pin))
            return false
        }
        if(isValidator && correctPin!=findViewById<KeyboardView>(R.id.keyboardView).code!!.trim()) {
            findViewById<KeyboardView>(R.id.keyboardView).setErrorMessage(getString(R.string.incorrect_learner_pin_d))
            return false
        }

        findViewById<KeyboardView>(R.id.keyboardView).clearError()
        return true
    }

    companion object{
        /**
         * Callers should read the result with these constants, since the key strings must match
         * exactly.
         */
        const val REQUEST_CODE=1234
        const val INTENT_IS_VALIDATOR="INTETN_IS_VALIDATOR"
        const val INTENT_IS_VALID="INTETN_IS_VALID"
        const val INTENT_PIN="INTETN_PIN"
    }
}
