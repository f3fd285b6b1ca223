/*
 * Maps star ratings and session types to voice file names for result feedback. Each star function
 * builds a new map on every call, keyed by consecutive indexes from zero. The session-type
 * function returns a bare file name rather than a voice/ path, and only type 1 also looks at the
 * question count.
 */
package com.baijiahulian.maodou.utils

class VoiceConstants {
    companion object {

        /**
         * The keys are 0 and 1, so any index from 0 to size minus one resolves, and get returns
         * null for other keys.
         */
        fun ONE_STAR_MAP(): Map<Int, String> {
            val failVoices = mapOf(
                0 to "voice/one_star/ji_xu_nu_li_o.mp3",
                1 to "voice/one_star/yao_jia_you_lou.mp3"
            )
            return failVoices
        }

        /**
         * The keys run 0 to 2, giving three choices.
         */
        fun TWO_START_MAP(): Map<Int, String> {
            val failVoices = mapOf(
                0 to "voice/two_star/bang_bang_da.mp3",
                1 to "voice/two_star/bu_cuo_gei_ni_dian_zan.mp3",
                2 to "voice/two_star/zhen_li_hai.mp3"
            )
            return failVoices
        }

        /**
         * The keys run 0 to 4, the largest of the three maps.
         */
        fun THREE_START_MAP(): Map<Int, String> {
            val failVoices = mapOf(
                0 to "voice/three_star/ao_wu_bang.mp3",
                1 to "voice/three_star/wo_wo_wu_di_la.mp3",
                2 to "voice/three_star/taibangla.mp3",
                3 to "voice/three_star/tai_li_hai_la.mp3",
                4 to "voice/three_star/tai_wan_mei_la.mp3"
            )
            return failVoices
        }

        // Picks the result voice file for a session type; unknown types give an empty name.
        fun checkResultVoiceWithSessionType(sessionTypeId: Int, questionSize: Int): String {
            return when (sessionTypeId) {
                1 -> {
                    // For example, type 1 with 0 questions gives result_video_7.mp3, while type 1
                    // with 3 questions gives result_video2_8.mp3, the same file as type 8.
                    if (questionSize == 0) {
                        "result_video_7.mp3"
                    } else {
                        "result_video2_8.mp3"
                    }
                }
                2 -> {
                    "result_literacy_9.mp3"
                }
                3 -> {
                    "result_pass_through_10.mp3"
                }
                4 -> {
                    "result_follow_read_12.mp3"
                }
                5 -> {
                    "result_record_13.mp3"
                }
                6 -> {
                    "result_picturebook_11.mp3"
                }
                8 -> {
                    "result_video2_8.mp3"
                }
                else -> {
                    ""
                }
            }
        }
    }
}
