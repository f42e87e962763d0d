/*
 * Shows a seven-step speech guide followed by a demo page in a swipeable pager, with Skip and Next
 * buttons. onCreate pairs each drawable with the string at the same position in a
 * SpeechStepFragment and then appends a SpeechDemoFragment. swipeHandler then attaches listeners
 * that relabel the buttons when the page changes, and that slide and fade the bottom sheet while
 * the user drags between the last step and the demo. The drag state lives in local variables
 * captured by those listener closures and shared across their callbacks.
 */
package mkcl.os.ema.clicker.ui.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v4.view.ViewPager
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.LinearLayout

import kotlin.math.roundToInt

import mkcl.os.ema.clicker.R
import mkcl.os.ema.clicker.adapters.QuestionPagerAdapter
import mkcl.os.ema.clicker.ui.fragments.SpeechDemoFragment
import mkcl.os.ema.clicker.ui.fragments.SpeechStepFragment
import mkcl.os.ema.clicker.ui.widgets.CustomViewPager

class SpeechDemoActivity : AppCompatActivity() {

    /**
     * Holds eight pages, seven steps and then the demo; the button logic treats size - 1 as the
     * demo page and size - 2 as the last step.
     */
    private lateinit var listOfFragments: ArrayList<Fragment>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_demo)

        listOfFragments = ArrayList<Fragment>()

        var images = arrayOf(
                R.drawable.tts_step_1,
                R.drawable.tts_step_2,
                R.drawable.tts_step_3,
                R.drawable.tts_step_4,
                R.drawable.tts_step_5,
                R.drawable.tts_step_6,
                R.drawable.tts_step_7)

        var text = arrayOf(
                R.string.speech_step1,
                R.string.speech_step2,
                R.string.speech_step3,
                R.string.speech_step4,
                R.string.speech_step5,
                R.string.speech_step6,
                R.string.speech_step7)

        // counter is incremented before use, so it is 1-based for the title ("Step 1") and is
        // reduced by one to index text; images and text must therefore keep the same length and
        // order.
        var counter = 0
        images.forEach {
            counter++
            val step = SpeechStepFragment()
            val bundle = Bundle()
            bundle.putInt("image", it)
            bundle.putString("title", "Step " + counter)
            bundle.putString("text", getString(text[counter - 1]))
            step.arguments = bundle
            listOfFragments.add(step)
        }

        listOfFragments.add(SpeechDemoFragment())

        findViewById<CustomViewPager>(R.id.viewPagerSpeechDemo).adapter = QuestionPagerAdapter(supportFragmentManager, listOfFragments)

        findViewById<CustomViewPager>(R.id.viewPagerSpeechDemo).disableScroll(false)
        // Keeps all eight pages retained so swiping back and forth does not rebuild them.
        findViewById<CustomViewPager>(R.id.viewPagerSpeechDemo).offscreenPageLimit = listOfFragments.size

        swipeHandler()

        findViewById<Button>(R.id.btSkipDemo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        findViewById<Button>(R.id.btNextDemo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val viewPager = findViewById<CustomViewPager>(R.id.viewPagerSpeechDemo)
                // With eight pages, pages 0 to 6 advance and page 7, the demo, finishes the
                // activity; moving from page 5 to page 6 relabels the button, because page 6 is
                // the last step.
                if (viewPager.currentItem < listOfFragments.size - 1) {
                    if ((viewPager.currentItem + 1) == listOfFragments.size - 2) {
                        findViewById<Button>(R.id.btNextDemo).setText("Try Demo")
                    }
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)

                } else {
                    finish()
                }
            }
        })
    }

    /**
     * Reads the screen size once; only the width feeds the drag percentage, and the height is only
     * logged.
     */
    private fun swipeHandler() {
        var metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        var heightPixels = metrics.heightPixels
        var widthPixels = metrics.widthPixels

        println("onPageSize: " + heightPixels + "," + widthPixels)

        // The callbacks write currentPage and currentState; baselineRecorded and offsetPixels
        // track the current drag; bottomSheetHeight stays 0 until the first layout pass.
        var currentPage = 0
        var currentState = 0
        var baselineRecorded = false
        var offsetPixels = 0
        var bottomSheetHeight = 0

        findViewById<LinearLayout>(R.id.llBottomSheet).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so the height is measured once, after the
                // sheet's first layout; until then calcHeight is 0 and the sheet only fades.
                findViewById<LinearLayout>(R.id.llBottomSheet).viewTreeObserver.removeOnGlobalLayoutListener(this)
                bottomSheetHeight = findViewById<LinearLayout>(R.id.llBottomSheet).measuredHeight
            }
        })

        findViewById<CustomViewPager>(R.id.viewPagerSpeechDemo).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                println("onPageScrollStateChanged: " + state)

                currentState = state
                // The drag tracking resets here so the next swipe starts fresh.
                if (currentState == ViewPager.SCROLL_STATE_IDLE) {
                    currentPage = state
                    baselineRecorded = false
                    offsetPixels = 0
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                // The last callback of a move back to the last step restores the sheet in full.
                if (positionOffset == 0f && position == 6) {
                    findViewById<LinearLayout>(R.id.llBottomSheet).setTranslationY(0f)
                    findViewById<LinearLayout>(R.id.llBottomSheet).setAlpha(1f)
                }
                if (positionOffset != 0f && positionOffsetPixels != 0)
                    // The first callback of a drag with a nonzero offset only records the starting
                    // pixel offset, so the next callback has a value to compare the direction
                    // against.
                    if (!baselineRecorded) {
                        baselineRecorded = true
                        offsetPixels = positionOffsetPixels
                        return
                    } else {
                        // For example, with width 1080 and 540 offset pixels, percent is 50 and
                        // offset is 0.5; with a 200-pixel sheet, calcHeight is 100 and alpha
                        // becomes 0.5.
                        var percent = ((positionOffsetPixels.toFloat() / widthPixels.toFloat()) * 100).roundToInt()
                        var offset = percent / 100.toFloat()

                        var calcHeight = (bottomSheetHeight * offset).roundToInt()

                        var scrollDirection = "right"
                        // The direction is only logged and does not change the sheet.
                        if (positionOffsetPixels < offsetPixels) {
                            scrollDirection = "left"
                        }

                        offsetPixels = positionOffsetPixels

                        // Slide and fade the bottom sheet while moving between the last step and the demo page
                        if (position == 6 || position == 7) {
                            findViewById<LinearLayout>(R.id.llBottomSheet).setTranslationY(calcHeight.toFloat());
                            findViewById<LinearLayout>(R.id.llBottomSheet).setAlpha(1 - offset);

                            println("onPageScrolled: " + bottomSheetHeight + "," + calcHeight + "," + scrollDirection + "," + position + "," + positionOffset + "," + positionOffsetPixels + "," + percent)
                        }
                    }
            }

            override fun onPageSelected(position: Int) {
                println("onPageSelected: " + position)

                // Swiping can reach any page without the Next handler, so the labels are set here
                // for each page: on the demo page only Skip Demo remains, and the other pages get
                // their labels back.
                if (position == listOfFragments.size - 1) {
                    findViewById<Button>(R.id.btSkipDemo).setText("Skip Demo")
                    findViewById<Button>(R.id.btNextDemo).setVisibility(View.INVISIBLE)
                } else {
                    findViewById<Button>(R.id.btNextDemo).setVisibility(View.VISIBLE)
                    findViewById<Button>(R.id.btSkipDemo).setText("Skip")
                    if (position == listOfFragments.size - 2) {
                        findViewById<Button>(R.id.btNextDemo).setText("Try Demo")
                    } else {
                        findViewById<Button>(R.id.btNextDemo).setText("Next")
                    }
                }
            }

        })
    }
}
