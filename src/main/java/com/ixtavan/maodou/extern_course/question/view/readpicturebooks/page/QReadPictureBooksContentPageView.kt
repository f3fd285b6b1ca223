/*
 * Shows one content page of a picture book and follows its reading. bindData sets the picture,
 * stores the page and works out where the taught words fall in its text. onResume plays the page
 * audio and posts a runnable that polls the player every PROGRESS_INTERVAL_MS and passes the
 * current timed-line index to onProgress, which redraws the text only when that index changes.
 * When the audio ends, polling stops and the page asks to turn; onPause also stops polling and
 * releases the player.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookPage
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.ixtavan.maodou.extern_course.utils.color
import com.baijiahulian.maodou.utils.MediaUtil

/**
 * A page of a picture book: its picture and text, with the characters and words the book teaches
 * marked. The page is read out, the line being read is marked as the audio goes, and the book
 * turns on when the page is done.
 */
class QReadPictureBooksContentPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseReadPictureBookPageView(context, attrs), ReadPictureBooksAudioProgressListener {

    private val image: AppCompatImageView
    private val text: AppCompatTextView
    private var page: PictureBookPage? = null
    /**
     * Each range holds inclusive start and end character offsets into the page text, grouped under
     * a key.
     */
    private var wordIndexes: Map<String, Set<IntArray>> = emptyMap()
    /**
     * -1 means no line is marked; bindData resets it so a rebound page starts with no line marked.
     */
    private var readLine = -1

    private val progressRunnable = object : Runnable {
        override fun run() {
            val player = MediaUtil.getMediaPlayer() ?: return
            val lines = page?.lrc?.lines ?: return
            val position = try {
                player.currentPosition.toLong()
            } catch (e: IllegalStateException) {
                // Returning here without re-posting ends the polling loop.
                return
            }
            // Index of the last line whose start time has been reached, or -1 before the first;
            // for example, times 0, 1500 and 3200 ms at position 2000 give 1.
            onProgress(lines.indexOfLast { it.time <= position })
            postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books_page, this)
        image = findViewById(R.id.pageImage)
        text = findViewById(R.id.pageText)
    }

    fun bindData(position: Int, size: Int, page: PictureBookPage, dataWrapper: QReadPictureBookDataWrapper) {
        bindData(position, size)
        this.page = page
        wordIndexes = QReadPictureBooksPageHelper.initWordIndexSet(page.text, dataWrapper)
        readLine = -1
        Glide.with(context).load(page.image).into(image)
        showText()
    }

    /** Marks the line [index] of the page's timed lines as the one being read. */
    override fun onProgress(index: Int) {
        if (index == readLine) return
        readLine = index
        showText()
    }

    private fun showText() {
        val pageText = page?.text ?: ""
        val spannable = SpannableString(pageText)
        // range[1] is inclusive, so 1 is added to get the exclusive end that setSpan expects.
        wordIndexes.values.flatten().forEach { range ->
            spannable.setSpan(ForegroundColorSpan(color(R.color.theme_color_sub_yellow)), range[0], range[1] + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val lines = page?.lrc?.lines
        // The marked line runs from its charIndex to the next line's charIndex, or to the end of
        // the text for the last line. Clamping keeps start inside the text and end between start
        // and the text length; for example, charIndexes 8 and 30 on a 20-character text mark 8 to
        // 20.
        if (lines != null && readLine in lines.indices) {
            val start = lines[readLine].charIndex.coerceIn(0, pageText.length)
            val end = (if (readLine + 1 < lines.size) lines[readLine + 1].charIndex else pageText.length)
                .coerceIn(start, pageText.length)
            spannable.setSpan(BackgroundColorSpan(color(R.color.extern_read_line)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        text.text = spannable
    }

    override fun onResume() {
        super.onResume()
        playPageAudio(page?.audio) {
            // Polling stops before the page turns, so no late progress redraws this page.
            removeCallbacks(progressRunnable)
            toNextPage(PAGE_END_DELAY_MS)
        }
        post(progressRunnable)
    }

    override fun onPause() {
        super.onPause()
        removeCallbacks(progressRunnable)
        MediaUtil.releasePlayer()
    }

    private companion object {
        const val PROGRESS_INTERVAL_MS = 200L
    }
}
