/*
 * Feeds a RecyclerView with up to three kinds of rows: an optional Lottie banner at position 0,
 * one card per PictureModel, and an optional tail text row at the end. Callers set the banner flag
 * and URL with setShowLottie and the tail text with addNotial, then supply pictures through
 * setData, whose notifyDataSetChanged is the only refresh call in this adapter. getItemCount and
 * getItemViewType derive the row layout from picList plus those two flags. onCreateViewHolder
 * inflates one layout per type, and onBindViewHolder maps adapter positions back to list indices,
 * shifting by one when the banner is shown. Taps go to the registered OnPicItemClickListener, and
 * GridSpaceItemDecoration adds fixed gaps to each cell.
 */
package com.baijiahulian.maodou.learntools.ui

import android.animation.Animator
import android.graphics.Rect
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.ixtavan.ei.common.ext.playAnimOnViewWithoutSystemScaleValue
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PictureModel
import com.baijiahulian.maodou.utils.LottiePlayUtils
import com.baijiahulian.maodou.utils.PictureScoreUtils
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.growingio.android.sdk.autoburry.VdsAgent

class PicHomeAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    interface OnPicItemClickListener {
        /**
         * position is the adapter position captured when the row was bound, not the picList index.
         * model is null for the banner row.
         */
        fun onClick(position: Int, model: PictureModel?, view: View)
    }

    private var picClickListener: OnPicItemClickListener? = null

    /**
     * When true, adapter position 0 is the banner and every picture row sits one position later
     * than its picList index.
     */
    private var isShowLottie: Boolean = false

    //所有诗词
    private val picList = mutableListOf<PictureModel>()

    /**
     * Returns the adapter's own list instance, so a caller holding it sees later setData changes.
     */
    fun getData(): List<PictureModel> = picList

    //更新数据
    fun setData(models: List<PictureModel>) {
        // Clearing before addAll replaces the contents rather than appending, so a repeated call
        // never duplicates entries.
        picList.clear()
        picList.addAll(models)
        notifyDataSetChanged()
    }

    /**
     * An empty value means no tail row. Any non-empty text adds one row at the end.
     */
    private var notailStr = ""

    private var lottieUrl = ""

    /**
     * Neither this nor setShowLottie notifies the adapter. Calling them before setData lets its
     * notifyDataSetChanged apply the new row count.
     */
    fun addNotial(text: String) {
        notailStr = text
    }

    fun setShowLottie(isShow: Boolean, lottieUrl: String) {
        this.isShowLottie = isShow
        this.lottieUrl = lottieUrl
    }

    class PicHomeViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    //item古诗类型
    class PicHomePoemViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    class PicHomeNotailViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

    //根据收藏数量计算星级
    private fun calStar(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, sum: Int?) {
        /**
         * Only sums 0 to 3 are handled. Any other value, including null, leaves the three stars as
         * a recycled view last had them.
         */
        when (sum) {
            0 -> {
                holder.itemView.findViewById<ImageView>(R.id.leftStar).isSelected = false
                holder.itemView.findViewById<ImageView>(R.id.middleStar).isSelected = false
                holder.itemView.findViewById<ImageView>(R.id.rightStar).isSelected = false
            }
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.leftStar).isSelected = true
                holder.itemView.findViewById<ImageView>(R.id.middleStar).isSelected = false
                holder.itemView.findViewById<ImageView>(R.id.rightStar).isSelected = false
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.leftStar).isSelected = true
                holder.itemView.findViewById<ImageView>(R.id.middleStar).isSelected = true
                holder.itemView.findViewById<ImageView>(R.id.rightStar).isSelected = false
            }
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.leftStar).isSelected = true
                holder.itemView.findViewById<ImageView>(R.id.middleStar).isSelected = true
                holder.itemView.findViewById<ImageView>(R.id.rightStar).isSelected = true
            }
        }
    }


    fun setOnClickListener(listener: OnPicItemClickListener) {
        this.picClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Type 1 is a picture card and type 2 the tail text. Type 0, the banner, falls to the else
        // branch, whose layout holds the Lottie and loading views bound for position 0.
        if (viewType == 1) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pic_home, parent, false)
            return PicHomeViewHolder(view)
        } else if (viewType == 2) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pic_home_notail, parent, false)
            return PicHomeNotailViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pic_home_poem, parent, false)
            return PicHomePoemViewHolder(view)
        }

    }


    // one extra item for the lottie banner and one for the tail text if present
    override fun getItemCount(): Int {
        // The banner and the tail text each add one slot when present.
        return picList.size + (if (isShowLottie) 1 else 0) + (if (notailStr.isNotEmpty()) 1 else 0)
    }

    /**
     * Example with the banner, the tail text and 3 pictures: itemCount is 5, position 0 gives 0,
     * positions 1 to 3 give 1, and position 4 gives 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            if (isShowLottie) {
                0
            } else {
                // Position 0 can also be the last row. For example, with no banner, an empty list
                // and tail text, itemCount is 1, and that single row must be the tail.
                if (position == itemCount - 1 && notailStr.isNotEmpty()) 2 else 1
            }

        } else if (position == itemCount - 1) {
            if (notailStr.isNotEmpty()) 2 else 1
        } else {
            1
        }
    }

    private fun updateUI(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, model: PictureModel?) {
        if (model == null) {
            return
        }

        XLog.debug("PicHomeAdapter", "model:$model")
        val poemTitleTextView = holder.itemView.findViewById<FontTextView>(R.id.poemTitleTextView)
        // Null and empty titles both become an empty string, so a recycled view never keeps the
        // previous row's title.
        poemTitleTextView.text = if (TextUtils.isEmpty(model.title)) {
            ""
        } else {
            model.title
        }
        val options = RequestOptions()
        calStar(holder, PictureScoreUtils.calculateStar(model.score))
        // Status 1 hides the lock. INVISIBLE keeps its layout space, so the card layout does not
        // shift between locked and unlocked rows.
        if (model.lockStatus == 1) {
            holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.INVISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.lockImageView).visibility = View.VISIBLE
        }
        options.placeholder(R.drawable.pic_img_default).error(R.drawable.pic_img_default)
        holder.itemView.findViewById<RoundedImageView>(R.id.poemCoverImageView).let {
            Glide.with(it.context).asBitmap()
                .load(model.coverUrl)
                .apply(options)
                .into(holder.itemView.findViewById<RoundedImageView>(R.id.poemCoverImageView))
        }
    }

    private fun showLoadingView(show: Boolean, holder: androidx.recyclerview.widget.RecyclerView.ViewHolder) {
        // The colour cover is hidden on every call, whether the loading view is being shown or
        // hidden.
        holder.itemView.findViewById<View>(R.id.backgroundColorCover).visibility = View.GONE
        VdsAgent.onSetViewVisibility(holder.itemView.findViewById<View>(R.id.backgroundColorCover), View.GONE)
        if (show) {
            holder.itemView.findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(holder.itemView.findViewById<ConstraintLayout>(R.id.loadingCl), View.VISIBLE)
            holder.itemView.findViewById<LottieAnimationView>(R.id.loadingAv).imageAssetsFolder = "images"
            holder.itemView.findViewById<LottieAnimationView>(R.id.loadingAv).setAnimation("lottie_loading.json")
            // Plays the bundled lottie_loading.json with its frames from the "images" asset folder
            // until showLoadingView(false) cancels it.
            holder.itemView.findViewById<LottieAnimationView>(R.id.loadingAv).playAnimOnViewWithoutSystemScaleValue(
                holder.itemView.findViewById<LottieAnimationView>(R.id.loadingAv)
            )
        } else {
            holder.itemView.findViewById<ConstraintLayout>(R.id.loadingCl).visibility = View.GONE
            VdsAgent.onSetViewVisibility(holder.itemView.findViewById<ConstraintLayout>(R.id.loadingCl), View.GONE)
            holder.itemView.findViewById<LottieAnimationView>(R.id.loadingAv).cancelAnimation()
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        Log.d(
            "PicHomeAdapter", "onBindViewHolder : $position"
        )
        // Stays null for the banner row, so its click reports a null model.
        var model: PictureModel? = null
        // Checked by holder type rather than position, so the tail row is handled whether it sits
        // at position 0 or last.
        if (holder is PicHomeNotailViewHolder) {
            holder.itemView.findViewById<FontTextView>(R.id.picItemNotailTv).text = notailStr
            return
        } else {
            if (position == 0) {
                if (isShowLottie) {
                    XLog.debug("PicHomeAdapter", "广告位url:$lottieUrl")
                    val itemUrl = lottieUrl
                    // The loading spinner covers the banner until the remote animation starts or
                    // fails.
                    showLoadingView(true, holder)
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).setAnimationFromUrl(itemUrl)
                    // Bound holders are reused, so old listeners are removed first. Otherwise each
                    // rebind would add another listener referring to an earlier bind.
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).removeAllAnimatorListeners()
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).addAnimatorListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        // Fires once the remote animation begins playing, which is when the
                        // loading spinner is no longer needed.
                        override fun onAnimationStart(animation: Animator) {
                            showLoadingView(false, holder)
                        }
                    })
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).repeatMode = LottieDrawable.RESTART
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).repeatCount = LottieDrawable.INFINITE
                    // If loading from lottieUrl fails, the spinner is hidden and the view plays
                    // the bundled asset animation instead.
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).setFailureListener {
                        XLog.debug("PicHomeAdapter", "绘本主页error:${it?.message}")
                        showLoadingView(false, holder)
                        // fall back to the bundled welcome animation
                        holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).let { view ->
                            LottiePlayUtils.playLottieAnim(
                                view,
                                "picture/home/main_welcome/data.json",
                                "picture/home/main_welcome/images"
                            )
                        }

                    }
                    holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem).playAnimOnViewWithoutSystemScaleValue(
                        holder.itemView.findViewById<LottieAnimationView>(R.id.itemLottiePoem)
                    )
                } else {
                    // Reached only without a banner, so position 0 maps directly to picList[0].
                    model = picList[position]
                    updateUI(holder, model)
                }
            } else {
                // With the banner, adapter position 3 maps to picList[2]. Tail rows never reach
                // here because they returned at the holder check.
                model = if (isShowLottie) picList[position - 1] else picList[position]
                updateUI(holder, model)
            }
            // The listener is replaced on every bind, so the captured position and model always
            // match the latest bind of this view.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    VdsAgent.onClick(this, view)
                    picClickListener?.onClick(position, model, holder.itemView)
                }
            })
        }
    }


    fun stopAnim() {
    }

    /**
     * mRowSpacing and mColumnSpacing are pixel offsets that RecyclerView adds around each child
     * when laying it out.
     */
    class GridSpaceItemDecoration(private val mSpanCount: Int, private val mRowSpacing: Int, private val mColumnSpacing: Int) : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)

            val column = position % mSpanCount

            // Every item, including the banner and tail rows, gets the same left and top gap. The
            // right and bottom offsets stay at zero.
            outRect.left = mColumnSpacing
            outRect.top = mRowSpacing
        }
    }
}
