/*
 * Shows a dialog that restores and saves four recording durations, which are kept together in one
 * ConfigManager string. Once the view exists, initView reads that string, splits it into four
 * parts and checks the radio button that matches each part. It then registers one change listener
 * per radio group. All four listeners capture and share the same four local variables, so any one
 * of them updates its own part and writes the whole string back with the other three parts
 * unchanged. The checks are restored before the listeners are attached, so opening the dialog does
 * not write to ConfigManager.
 */
package com.baijiahulian.maodou.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.R

/**
 * Dialog for choosing four durations (single, word, double, recite). The choice is kept in
 * ConfigManager.recordDuringTime as one underscore-joined string.
 */
class SetRecordTimeDialog : BaseDialogFragment<BaseViewModel>() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflates the duration layout from the fragment's context and returns it as the dialog's
        // view.
        return LayoutInflater.from(context)
            .inflate(R.layout.dialog_set_record_during_layout, container)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView calls requireView, which throws if no view exists yet, so it must run here
        // after the view is created rather than earlier in the lifecycle.
        initView()
    }

    /**
     * Restores the four choices from the stored string and then wires each radio group to rewrite
     * that string.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.commonBack).setOnClickListener { dismiss() }
        // These four locals are assigned from the split parts below and captured by the listeners,
        // which reassign them; they act as the dialog's shared state for as long as the listeners
        // live.
        var single: String
        var word: String
        var double: String
        var recite: String
        // Stored as "single_word_double_recite"
        var list = ConfigManager.instance.getRecordDuringTime().split("_")
        if (list.isEmpty()) {
            return
        }
        // Any count other than four returns before any listener is attached. For example, "5_3"
        // splits into two parts, so the buttons keep their layout state and no selection made in
        // this dialog is saved.
        if (list.size != 4) {
            return
        } else {
            // A part that matches no branch, such as "10", leaves that group's buttons as the
            // layout set them. The variable still holds "10", so it is written back unchanged
            // until that group's selection changes.
            single = list[0]
            // The timeSingleFifteen button is tied to the value "12", both here and in its
            // listener below, so a stored "12" checks that button.
            when (single) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeSingleFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeSingleFifteen).isChecked = true
                }

            }

            // The word group has only the values "3" and "6".
            word = list[1]
            when (word) {
                "3" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = false
                }
                "6" -> {
                    requireView().findViewById<RadioButton>(R.id.timeWordThree).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeWordSix).isChecked = true
                }

            }

            // The double group uses "8", "12" and "20", and its listener writes back the same
            // three strings.
            double = list[2]
            when (double) {
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = false
                }
                "20" -> {
                    requireView().findViewById<RadioButton>(R.id.timeDoubleEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwelve).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeDoubleTwenty).isChecked = true
                }

            }

            // The recite group uses "5", "8" and "12", matching its listener below.
            recite = list[3]
            when (recite) {
                "5" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "8" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = true
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = false
                }
                "12" -> {
                    requireView().findViewById<RadioButton>(R.id.timeReciteFive).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteEight).isChecked = false
                    requireView().findViewById<RadioButton>(R.id.timeReciteTwelve).isChecked = true
                }

            }

            // The listeners are registered only after every isChecked assignment above, so
            // restoring the saved state fires no callback and causes no write.
            requireView().findViewById<RadioGroup>(R.id.tvSetSingleTimeGroup)
                    .setOnCheckedChangeListener(
                            object : RadioGroup.OnCheckedChangeListener {
                                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                    // If checkedId matches none of the ids, for example -1 when
                                    // the group is cleared, single keeps its previous value and
                                    // the unchanged string is still written.
                                    when (checkedId) {

                                        R.id.timeSingleFive -> {
                                            single = "5"
                                        }
                                        R.id.timeSingleEight -> {
                                            single = "8"

                                        }
                                        R.id.timeSingleFifteen -> {
                                            single = "12"
                                        }
                                    }
                                    // The string is rebuilt from all four captured variables. For
                                    // example, with stored "8_3_12_5", choosing timeSingleFive
                                    // saves "5_3_12_5".
                                    ConfigManager.instance.setRecordDuringTime("${single}_${word}_${double}_${recite}")
                                }

                            })
            // Same pattern for the word part: only list index 1 changes, so "8_3_12_5" with
            // timeWordSix becomes "8_6_12_5".
            requireView().findViewById<RadioGroup>(R.id.tvSetWordTimeGroup)
                    .setOnCheckedChangeListener(
                            object : RadioGroup.OnCheckedChangeListener {
                                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                    when (checkedId) {

                                        R.id.timeWordThree -> {
                                            word = "3"
                                        }
                                        R.id.timeWordSix -> {
                                            word = "6"
                                        }
                                    }
                                    ConfigManager.instance.setRecordDuringTime("${single}_${word}_${double}_${recite}")
                                }

                            })
            // Same pattern for the double part. Choosing timeDoubleTwenty turns "8_3_12_5" into
            // "8_3_20_5".
            requireView().findViewById<RadioGroup>(R.id.tvSetDoubleTimeGroup)
                    .setOnCheckedChangeListener(
                            object : RadioGroup.OnCheckedChangeListener {
                                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                    when (checkedId) {

                                        R.id.timeDoubleEight -> {
                                            double = "8"

                                        }
                                        R.id.timeDoubleTwelve -> {
                                            double = "12"
                                        }
                                        R.id.timeDoubleTwenty -> {
                                            double = "20"
                                        }
                                    }
                                    ConfigManager.instance.setRecordDuringTime("${single}_${word}_${double}_${recite}")
                                }

                            })
            // Same pattern for the recite part, which is the last part of the string. Choosing
            // timeReciteTwelve turns "8_3_12_5" into "8_3_12_12".
            requireView().findViewById<RadioGroup>(R.id.tvSetReciteTimeGroup)
                    .setOnCheckedChangeListener(
                            object : RadioGroup.OnCheckedChangeListener {
                                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                                    when (checkedId) {

                                        R.id.timeReciteFive -> {
                                            recite = "5"
                                        }
                                        R.id.timeReciteEight -> {
                                            recite = "8"
                                        }
                                        R.id.timeReciteTwelve -> {
                                            recite = "12"
                                        }
                                    }
                                    // Each change is saved immediately. No confirm step exists, so
                                    // closing through commonBack keeps whatever was last chosen.
                                    ConfigManager.instance.setRecordDuringTime("${single}_${word}_${double}_${recite}")
                                }

                            })

        }


    }

    /**
     * Returns false for the base dialog's needFullScreen hook, so this dialog does not request
     * full-screen handling from BaseDialogFragment.
     */
    override fun needFullScreen() = false
}
