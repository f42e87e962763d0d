/*
 * Inflates the instruction layout and fills its seven step image slots with drawables through
 * Glide, pairing each drawable with an ImageView by array position.
 */
package mkcl.os.ema.clicker.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import mkcl.os.ema.clicker.R

class InstructionFragment : Fragment() {

    /**
     * Holds the inflated layout; it is set in onCreateView before loadImages reads it, so
     * loadImages must not run any earlier.
     */
    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_instruction, container, false)
        initViews()
        return rootView
    }

    private fun initViews() {
        loadImages()
    }

    private fun loadImages() {
        val images = intArrayOf(
            R.drawable.tts_step_1,
            R.drawable.tts_step_2,
            R.drawable.tts_step_3,
            R.drawable.tts_step_4,
            R.drawable.tts_step_5,
            R.drawable.tts_step_6,
            R.drawable.tts_step_7
        )
        // Must list ids in the same order and count as images: slot i shows images[i], so
        // ivSTSStep3 gets tts_step_3, and a shorter images array would throw on indexing.
        val imageViewIds = intArrayOf(
            R.id.ivSTSStep1,
            R.id.ivSTSStep2,
            R.id.ivSTSStep3,
            R.id.ivSTSStep4,
            R.id.ivSTSStep5,
            R.id.ivSTSStep6,
            R.id.ivSTSStep7
        )
        var i = 0
        for (id in imageViewIds) {
            Glide.with(context!!).load(images[i]).into(rootView.findViewById<ImageView>(id))
            i++
        }
    }
}
