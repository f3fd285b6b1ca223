/*
 * Plays a looping GIF from resources and, three seconds after it is ready, posts
 * FinishChangeLevelEvent on EventBus. The delay is posted on the image view. onDestroyView cancels
 * it so the event is not sent after the view is gone.
 */
package com.baijiahulian.maodou.level.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.baijiahulian.maodou.R
import org.greenrobot.eventbus.EventBus

class ExclusiveFragment : Fragment() {

    /**
     * A single stored instance, so removeCallbacks in onDestroyView matches the object posted in
     * onResourceReady.
     */
    private val finishRunnable = Runnable {
        EventBus.getDefault().post(FinishChangeLevelEvent())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_exclusive_layout, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        Glide.with(this)
            .asGif()
            .load(R.drawable.exclusive)
            .into(object : CustomViewTarget<ImageView, GifDrawable>(requireView().findViewById(R.id.exclusiveImg)) {
                // Failures and clears do nothing, so the timer starts only from onResourceReady.
                override fun onLoadFailed(errorDrawable: Drawable?) {

                }

                override fun onResourceCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(
                    resource: GifDrawable,
                    transition: Transition<in GifDrawable>?
                ) {
                    requireView().findViewById<ImageView>(R.id.exclusiveImg).setImageDrawable(resource)
                    // -1 is GifDrawable's loop-forever value, so the animation repeats until the
                    // view goes away.
                    resource.setLoopCount(-1)
                    resource.start()

                    // The 3000 ms delay counts from when the GIF is shown, not from when the
                    // fragment was created.
                    requireView().findViewById<ImageView>(R.id.exclusiveImg).postDelayed(finishRunnable, 3000)
                }
            })
    }

    override fun onDestroyView() {
        // The view may already be null here, hence the ?. calls. The pending runnable is removed
        // before super tears the view down.
        view?.findViewById<ImageView>(R.id.exclusiveImg)?.removeCallbacks(finishRunnable)
        super.onDestroyView()

    }
}
