/*
 * Shows the cover of a picture book. bindData sets its title, word count and picture. onResume
 * plays the cover audio and, once it ends, asks for the next page after PAGE_END_DELAY_MS. onPause
 * releases the media player so the cover audio stops when the page is paused.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookCover
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.baijiahulian.maodou.utils.MediaUtil

/**
 * The cover of a picture book: its picture, title and number of words. The title is read out
 * when the cover shows, then the book turns on.
 */
class QReadPictureBooksCoverPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseReadPictureBookPageView(context, attrs) {

    private val image: AppCompatImageView
    private val title: AppCompatTextView
    private val wordCount: AppCompatTextView
    /**
     * Kept so that each onResume can play this cover's audio again.
     */
    private var cover: PictureBookCover? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books_cover, this)
        image = findViewById(R.id.coverImage)
        title = findViewById(R.id.coverTitle)
        wordCount = findViewById(R.id.coverWordCount)
    }

    fun bindData(position: Int, size: Int, cover: PictureBookCover, dataWrapper: QReadPictureBookDataWrapper?) {
        bindData(position, size)
        this.cover = cover
        title.text = cover.title
        wordCount.text = cover.wordCount
        Glide.with(context).load(cover.image).into(image)
    }

    override fun onResume() {
        super.onResume()
        // The page turn happens only from the audio's end callback, so the cover stays until its
        // audio is done.
        playPageAudio(cover?.audio) { toNextPage(PAGE_END_DELAY_MS) }
    }

    override fun onPause() {
        super.onPause()
        MediaUtil.releasePlayer()
    }
}
