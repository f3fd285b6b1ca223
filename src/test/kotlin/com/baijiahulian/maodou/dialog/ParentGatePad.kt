package com.baijiahulian.maodou.dialog

import android.view.View
import android.widget.TextView
import com.baijiahulian.maodou.R

/**
 * The parent gate's digit pad, as VerificationPoemDialogFragment and the route popups show it:
 * the digits its question asks for, in order, and the button of a digit.
 */
object ParentGatePad {
    private const val NUMERALS = "壹贰叁肆伍陆柒捌玖"
    private val buttons = listOf(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)

    fun asked(view: View): List<Int> = view.findViewById<TextView>(R.id.questionTextView).text.map { NUMERALS.indexOf(it) + 1 }

    fun button(view: View, digit: Int): View = view.findViewById(buttons[digit - 1])
}
