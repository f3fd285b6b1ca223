package com.baijiahulian.maodou.radio.poem

import android.os.Bundle
import com.baijiahulian.maodou.R
import com.ixtavan.ei.common.base.BaseActivity

/**
 * The poem radio (/radio/ui/RadioPoemActivity): hosts RadioFragment, which holds the lists, the
 * player controls and the sleep timer. The course level ("arg_param_current_level", 1 when not
 * given) is where the custom-list editor opens.
 */
class RadioPoemActivity : BaseActivity() {

    override fun getLayout(): Int = R.layout.activity_radio_poem

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.radioFragmentContainer, RadioFragment())
                .commit()
        }
    }

    fun getCurrentLevel(): Int = intent.getIntExtra("arg_param_current_level", 1)
}
