/*
 * Shows one instruction step: reads an image resource, a title and a text from the fragment
 * arguments and puts them into the step layout, loading the image through Glide.
 */
package mkcl.os.ema.clicker.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import mkcl.os.ema.clicker.R

class SpeechStepFragment : Fragment() {

    private lateinit var rootView: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_speech_step, container, false)
        // Arguments must be set before the fragment is shown; without them these calls throw, and
        // a missing "image" key reads as 0.
        val image = arguments!!.getInt("image")
        val title = arguments!!.getString("title")
        val text = arguments!!.getString("text")

        Glide.with(context!!).load(image).into(rootView.findViewById<ImageView>(R.id.ivStepImage))
        rootView.findViewById<TextView>(R.id.tvStepTitle).text = title
        rootView.findViewById<TextView>(R.id.tvStepText).text = text

        return rootView
    }
}
