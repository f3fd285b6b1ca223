/*
 * Shows the child's New Year videos in a horizontal list and plays the chosen one in a single
 * ExoPlayer. onCreate subscribes to the view model's video list, keeps only playable works in
 * works, then refreshes the adapter and the empty label and starts the first work. Tapping a row
 * calls play, which builds the player on first use and reuses it after that; onPause halts
 * playback and onDestroy releases the player.
 */
package com.baijiahulian.maodou.activity.newyear

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.activity.R
import com.baijiahulian.maodou.activity.newyear.bean.NewYearWork
import com.baijiahulian.maodou.activity.newyear.utils.NewYearInjectorUtil
import com.baijiahulian.maodou.activity.newyear.viewmodel.NewYearViewModel
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.utils.XLog
import io.reactivex.rxkotlin.addTo

/**
 * The child's New Year videos (opened from the New Year page with "from" = 3): the list the server
 * keeps, and a player for the one picked (the newest at first).
 */
class NewYearWorkActivity : BaseMvvmActivity<NewYearViewModel>() {

    private var player: SimpleExoPlayer? = null
    private val works = mutableListOf<NewYearWork>()

    override fun getViewModelFactory(): ViewModelProvider.Factory = NewYearInjectorUtil.getNewYearViewModelFactory()

    override fun getLayout(): Int = R.layout.activity_newyear_work

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "from" extra is only logged, and 0 means it was absent.
        XLog.i("NewYearWorkActivity", "from ${intent.getIntExtra("from", 0)}")
        findViewById<View>(R.id.commonBack).setOnClickListenerWithEffect { finish() }
        val list = findViewById<RecyclerView>(R.id.newYearWorkList)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = WorkAdapter()
        mViewModel.getVideoWorks().ioToMain().subscribe({
            works.clear()
            // Works with an empty videoUrl are dropped, so every row shown can be played; for
            // example, a list of three with one blank URL shows two rows.
            works.addAll(it.list.filter { work -> work.videoUrl.isNotEmpty() })
            list.adapter?.notifyDataSetChanged()
            findViewById<TextView>(R.id.newYearWorkEmpty).visibility = if (works.isEmpty()) View.VISIBLE else View.GONE
            // The first remaining work starts playing at once, and an empty list starts nothing.
            works.firstOrNull()?.let { work -> play(work) }
        }, {
            XLog.e("NewYearWorkActivity", "video list: ${it.message}")
            // A failed request shows the empty label and leaves the list as it was.
            findViewById<TextView>(R.id.newYearWorkEmpty).visibility = View.VISIBLE
        }).addTo(compositeDisposable)
    }

    private fun play(work: NewYearWork) {
        // The player is created on first use and attached to the PlayerView once; later calls only
        // swap the media item.
        val exoPlayer = player ?: SimpleExoPlayer.Builder(this).build().also {
            player = it
            findViewById<PlayerView>(R.id.newYearWorkPlayerView).player = it
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(work.videoUrl)))
        exoPlayer.prepare()
        exoPlayer.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        // Pausing only clears playWhenReady, so the player keeps its media and position.
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
    }

    private inner class WorkAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_my_works, parent, false)) {}

        override fun getItemCount(): Int = works.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val work = works[position]
            // Each row shows the work's createTime as its title, and tapping the row plays that
            // work.
            holder.itemView.findViewById<TextView>(R.id.workTitleText).text = work.createTime
            holder.itemView.setOnClickListener { play(work) }
        }
    }
}
