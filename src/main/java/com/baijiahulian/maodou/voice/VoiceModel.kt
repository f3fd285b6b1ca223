package com.baijiahulian.maodou.voice

/**
 * The voice catalogue (voice/info.json): for each question type and session type, the lists of
 * voice files by voice type ("right", "wrong" ...).
 */
data class VoiceModel(
    val questionVoices: List<QuestionVoiceTypeModel> = emptyList(),
    val sessionVoices: List<SessionVoiceTypeModel> = emptyList()
)

data class QuestionVoiceTypeModel(
    val questionType: Int = 0,
    val items: List<VoiceItemTypeModel> = emptyList()
)

data class SessionVoiceTypeModel(
    val sessionType: Int = 0,
    val items: List<VoiceItemTypeModel> = emptyList()
)

/**
 * The voices of one voice type; one of them is picked at random.
 */
data class VoiceItemTypeModel(
    val type: String = "",
    val voiceList: List<VoiceItem> = emptyList()
)

data class VoiceItem(
    val fileName: String? = "",
    val text: String = ""
)

/**
 * A voice found for a result: its path (empty when none), type 0 for a file on disk or 1 for a
 * path in the assets, and its text.
 */
data class VoiceResult(
    val path: String,
    val type: Int,
    val resourceName: String
)
