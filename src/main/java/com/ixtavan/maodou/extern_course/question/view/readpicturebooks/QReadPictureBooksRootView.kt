package com.ixtavan.maodou.extern_course.question.view.readpicturebooks

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.google.gson.Gson
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.maodou.extern_course.R
import com.ixtavan.maodou.extern_course.data.ChineseCharacter
import com.ixtavan.maodou.extern_course.data.QContentKey
import com.ixtavan.maodou.extern_course.data.Word
import com.ixtavan.maodou.extern_course.manager.BaseRegulation
import com.ixtavan.maodou.extern_course.manager.ResourceManager
import com.ixtavan.maodou.extern_course.question.view.BaseQuestionView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.QReadPictureBooksWordAccumulationBaseWordView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.accumulation.QReadPictureBooksWordAccumulationWordsLinearLayout
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.viewpager.QReadPictureBooksViewPager
import com.ixtavan.maodou.extern_course.view.turning.SlideTurningPageAnimationView
import com.baijiahulian.maodou.utils.FileUtils2
import com.baijiahulian.maodou.utils.MediaUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Read a picture book (type 506): the cover and then each page is read out, and the book turns
 * to the next page when a page is done. After the last page the characters and words the book
 * teaches (qJson: a file with "words" and "characters", their audio and pictures named like the
 * book's other resources) are shown and read one by one, and the question is done.
 */
class QReadPictureBooksRootView(context: Context) : BaseQuestionView(context) {

    /** What qJson holds. */
    private class BookWords(val words: List<Word>? = null, val characters: List<ChineseCharacter>? = null)

    private val viewPager: QReadPictureBooksViewPager
    private val resultLayout: View
    private val charsLayout: QReadPictureBooksWordAccumulationWordsLinearLayout
    private val wordsLayout: QReadPictureBooksWordAccumulationWordsLinearLayout
    private var dataWrapper: QReadPictureBookDataWrapper? = null
    private var scope: CoroutineScope? = null
    private var resultShown = false

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_question_read_picture_books, this)
        viewPager = findViewById(R.id.bookPager)
        resultLayout = findViewById(R.id.bookResult)
        charsLayout = findViewById(R.id.bookChars)
        wordsLayout = findViewById(R.id.bookWords)
        viewPager.setAnimationClass(SlideTurningPageAnimationView::class.java)
    }

    override fun onStartQuestion() {
        val rule = regulation as? BaseRegulation.RReadPictureBooks ?: return finishQuestion()
        val bookWords = readBookWords()
        val wrapper = QReadPictureBookDataWrapper(rule, bookWords.words ?: emptyList(), bookWords.characters ?: emptyList())
        dataWrapper = wrapper
        resultShown = false
        resultLayout.visibility = View.GONE
        viewPager.bindData(wrapper)
        viewPager.onResume()
    }

    private fun readBookWords(): BookWords {
        val uuid = question.contents?.lastOrNull { it.key == QContentKey.QJSON.value }?.value
        val path = ResourceManager.getResourceFile(uuid)?.absolutePath ?: return BookWords()
        return try {
            val bookWords = Gson().fromJson(FileUtils2.readText(path), BookWords::class.java) ?: BookWords()
            // the audio and pictures are named like the book's other resources
            bookWords.words?.forEach {
                it.audioUrl = resolve(it.audioUrl)
                it.imageUrl = resolve(it.imageUrl)
            }
            bookWords.characters?.forEach { it.audioUrl = resolve(it.audioUrl) }
            bookWords
        } catch (e: Exception) {
            XLog.e(TAG, "picture book words $path: ${e.message}")
            BookWords()
        }
    }

    private fun resolve(uuid: String): String =
        if (uuid.isEmpty()) uuid else ResourceManager.getResourceFileAbsolutePath(uuid)

    /** The book is read: the characters and words it teaches are read out, then it is done. */
    fun resultPage() {
        if (resultShown) return
        resultShown = true
        val wrapper = dataWrapper ?: return finishQuestion()
        viewPager.onPause()
        viewPager.visibility = View.GONE
        resultLayout.visibility = View.VISIBLE
        charsLayout.bindChars(wrapper.characters)
        wordsLayout.bindWords(wrapper.words)
        val mainScope = MainScope()
        scope = mainScope
        mainScope.launch {
            for (layout in listOf(charsLayout, wordsLayout)) {
                for (i in 0 until layout.childCount) {
                    (layout.getChildAt(i) as? QReadPictureBooksWordAccumulationBaseWordView)?.syncShow(this)
                }
            }
            finishQuestion()
        }
    }

    override fun onResume() {
        if (!resultShown && dataWrapper != null) viewPager.onResume()
    }

    override fun onPause() {
        viewPager.onPause()
    }

    override fun onDestroy() {
        scope?.cancel()
        viewPager.onPause()
        MediaUtil.releasePlayer()
    }
}
