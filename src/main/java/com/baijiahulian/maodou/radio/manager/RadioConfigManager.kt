package com.baijiahulian.maodou.radio.manager

import android.content.Context
import com.ixtavan.ei.common.config.AppConfig

/**
 * The poem radio's saved choices: the list shown (0 recommend, 1 custom), the play mode
 * (0 list loop, 1 single loop, 2 random) and the id of the last track played (-1 for none).
 */
class RadioConfigManager private constructor() {

    companion object {
        private const val KEY_LIST_NAME = "radio_list_name"
        private const val KEY_PLAY_MODE = "radio_play_mode"
        private const val KEY_RADIO_ID = "radio_id"
        private val single by lazy { RadioConfigManager() }

        fun getInstance(): RadioConfigManager = single
    }

    private val sp by lazy {
        AppConfig.instance.context.getSharedPreferences("maodou_radio_config", Context.MODE_PRIVATE)
    }

    fun getRadioListName(): Int = sp.getInt(KEY_LIST_NAME, 0)

    fun setRadioListName(name: Int) = sp.edit().putInt(KEY_LIST_NAME, name).apply()

    fun getPlayMode(): Int = sp.getInt(KEY_PLAY_MODE, 0)

    fun setPlayMode(mode: Int) = sp.edit().putInt(KEY_PLAY_MODE, mode).apply()

    fun getRadioId(): Int = sp.getInt(KEY_RADIO_ID, -1)

    fun setRadioId(id: Int) = sp.edit().putInt(KEY_RADIO_ID, id).apply()
}
