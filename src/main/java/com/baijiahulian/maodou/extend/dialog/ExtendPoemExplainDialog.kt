/*
 * Fills the poem explanation layout from its arguments: the title, a dynasty-and-author line, then
 * one inflated row per PoemInterpretation appended to a LinearLayout. Missing arguments give empty
 * text and no rows, and the close view dismisses.
 */
package com.baijiahulian.maodou.extend.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.PoemInterpretation
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The explanation of an extension course's poem: its title, dynasty and author, and each word with
 * what it means (the arguments "title", "dynasty", "author", "interpretation").
 */
class ExtendPoemExplainDialog : BaseDialogFragment<BaseViewModel>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_extend_poem_explain, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty Bundle stands in when no arguments were passed, so each lookup below yields
        // null and becomes an empty string or list.
        val args = arguments ?: Bundle()
        view.findViewById<FontTextView>(R.id.explainTitleText).text = args.getString("title").orEmpty()
        view.findViewById<FontTextView>(R.id.explainAuthorText).text =
            "${args.getString("dynasty").orEmpty()}  ${args.getString("author").orEmpty()}"
        val list = view.findViewById<LinearLayout>(R.id.explainListLayout)
        args.getParcelableArrayList<PoemInterpretation>("interpretation").orEmpty().forEach {
            // Every row is built at once into the LinearLayout. The cast needs the poem-line
            // layout's root to be a FontTextView.
            val row = LayoutInflater.from(view.context).inflate(R.layout.item_picture_poem_line, list, false) as FontTextView
            // Word and meaning are joined by a full-width colon, so word "a" and meaning "b" show
            // as "a：b".
            row.text = "${it.word}：${it.meaning}"
            list.addView(row)
        }
        view.findViewById<View>(R.id.explainCloseImageView).setOnClickListenerWithEffect { dismiss() }
    }
}
