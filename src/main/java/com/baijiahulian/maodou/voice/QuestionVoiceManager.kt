/*
 * Picks a voice clip for question and session results from two catalogs, one downloaded into the
 * app's files directory and one bundled in assets. loadVoice fills the downloaded maps from
 * info.json in the single subfolder of files/voice, and every load that gets past its early return
 * also fills the asset maps. The find methods search the downloaded map first and fall back to the
 * asset map. init must run before loadVoice, because voiceRootPath and the asset manager both come
 * from the Application.
 */
package com.baijiahulian.maodou.voice

import android.app.Application
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.utils.FileWRUtils
import com.google.gson.Gson
import java.io.File
import java.io.InputStream
import java.util.Random

/**
 * Single shared instance, reached through instance; the constructor is private.
 */
class QuestionVoiceManager private constructor() {

    /**
     * Keyed by questionType or sessionType from the downloaded info.json; clearVoiceCache empties
     * these two maps.
     */
    private val questionVoiceMap = mutableMapOf<Int, List<VoiceItemTypeModel>>()
    private val sessionVoiceMap = mutableMapOf<Int, List<VoiceItemTypeModel>>()

    /**
     * Filled from the bundled assets json; clearVoiceCache does not clear these, and a later load
     * overwrites them key by key.
     */
    private val questionVoiceLocalMap = mutableMapOf<Int, List<VoiceItemTypeModel>>()
    private val sessionVoiceLocalMap = mutableMapOf<Int, List<VoiceItemTypeModel>>()

    private var application: Application? = null

    /**
     * Grows as loadVoice runs: files/ becomes files/voice/ and then files/voice/xxx/, which the
     * find methods use as the prefix for downloaded file names.
     */
    private var voiceRootPath = ""


    fun init(application: Application) {
        this.application = application
        voiceRootPath = application.filesDir.absolutePath + File.separator
    }

    suspend fun loadVoice() {
        // Loading is skipped only when both downloaded maps already hold entries, so a downloaded
        // json with no session voices is read again on every call.
        if (questionVoiceMap.isNotEmpty() && sessionVoiceMap.isNotEmpty()) {
            XLog.debug("QuestionVoiceManager", "voice has load")
            return
        }
        // This resets voiceRootPath to the files directory, so the append below does not stack on
        // repeated loads.
        clearVoiceCache()
        voiceRootPath += "voice${File.separator}"
        XLog.debug("QuestionVoiceManager", "loadVoice : $voiceRootPath")
        //load voice files from /data/data/packageName/files/voice
        val voiceDir = File(voiceRootPath)
        if (!voiceDir.exists()) {
            voiceDir.mkdirs()
        }
        val voiceDirFileArray = (voiceDir.listFiles())
        if (voiceDirFileArray.isEmpty()) {
            XLog.debug("QuestionVoiceManager", "voiceDir is empty")
            loadLocalVoice()
            return
        }
        //这个for循环就会有一个文件，所以文件路径就是 /data/data/packageName/files/voice/xxx/
        var voiceRealDir = ""
        // The loop keeps the last entry listed, so with several subfolders only one is used, and
        // File.listFiles gives no fixed order.
        for (i in voiceDirFileArray ?: emptyArray())
            voiceRealDir = i.absolutePath
        voiceRootPath = voiceRealDir + File.separator
        XLog.debug("QuestionVoiceManager", "voiceRealDir : $voiceRootPath")
        parseVoiceJson("${voiceRootPath}info.json")
    }

    private fun parseVoiceJson(json: String) {
        if (json.isNullOrEmpty()) {
            XLog.debug("QuestionVoiceManager", "json is null")
            loadLocalVoice()
            return
        }
        if (!File(json).exists()) {
            XLog.debug("QuestionVoiceManager", "json file is not exist")
            loadLocalVoice()
            return
        }
        // Downloaded entries go into questionVoiceMap and sessionVoiceMap, then assets fill the
        // local maps as the fallback.
        realLoadFromJson(json, 2)
        loadLocalVoice()
    }

    private fun loadLocalVoice() {
        XLog.debug("QuestionVoiceManager", "loadLocalVoice")
        realLoadFromJson("voice/info.json", 1)
    }

    // type 1: json in assets, type 2: json file in the voice folder
    private fun realLoadFromJson(jsonPath: String, type: Int) {
        // For the asset source, a failed open or parse is logged and the empty VoiceModel built
        // here is used instead.
        var inputStream: InputStream? = null
        var voiceModel: VoiceModel = VoiceModel()
        when (type) {
            1 -> {
                try {
                    inputStream = application?.assets?.open(jsonPath)
                    val str = FileWRUtils.readExternalByStream(inputStream)
                    voiceModel = Gson().fromJson(str, VoiceModel::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    XLog.debug("QuestionVoiceManager", "readExternalByStream ${e.message}")
                }
                XLog.debug("QuestionVoiceManager", "voiceModel $voiceModel")
                voiceModel.questionVoices.forEach { typeModel ->
                    questionVoiceLocalMap[typeModel.questionType] = typeModel.items
                }
                voiceModel.sessionVoices.forEach { typeModel ->
                    sessionVoiceLocalMap[typeModel.sessionType] = typeModel.items
                }
            }

            // No try here, so an exception from reading or parsing the downloaded json goes up to
            // the caller of loadVoice.
            2 -> {
                val str = FileWRUtils.readExternal(jsonPath)
                if (!str.isNullOrEmpty()) {
                    voiceModel =
                            Gson().fromJson<VoiceModel>(str, VoiceModel::class.java)
                    XLog.debug("QuestionVoiceManager", "voiceModel $voiceModel")
                    voiceModel.questionVoices.forEach { typeModel ->
                        questionVoiceMap[typeModel.questionType] = typeModel.items
                    }
                    voiceModel.sessionVoices.forEach { typeModel ->
                        sessionVoiceMap[typeModel.sessionType] = typeModel.items
                    }
                }
            }
        }
    }

    /**
     * The VoiceResult holds the path, a source flag (0 means downloaded, 1 means assets) and the
     * clip text. If neither source has the clip, the path is empty and the flag is 1.
     */
    fun findSessionResultVoice(sessionType: Int, type: String): VoiceResult {
        XLog.debug("QuestionVoiceManager", "findSessionResultVoice $sessionType  type : $type")
        var loadFromLocal = 0
        var voicePath =
            realFindVoicePath(sessionVoiceMap, sessionType, type, voiceRootPath, false)
        if (voicePath[0].isNullOrEmpty()) {
            XLog.debug("QuestionVoiceManager", "can't find voice, so find local")
            voicePath =
                    realFindVoicePath(sessionVoiceLocalMap, sessionType, type, "voice/", true)
            loadFromLocal = 1
        }
        if (voicePath[0].isNullOrEmpty()) {
            XLog.debug("QuestionVoiceManager", "can't find voice, default")
        }
        return VoiceResult(voicePath[0], loadFromLocal,voicePath[1])
    }

    fun findQuestionResultVoice(questionType: Int, type: String): VoiceResult {
        XLog.debug("QuestionVoiceManager", "findQuestionResultVoice $questionType  type : $type")
        var loadFromLocal = 0
        //search from downloaded files
        var voice = realFindVoicePath(questionVoiceMap, questionType, type, voiceRootPath, false)
        if (voice[0].isNullOrEmpty()) {
            //search from local
            XLog.debug("QuestionVoiceManager", "can't find voice, so find local")
            // Asset paths are relative to the assets root, such as voice/ followed by the file
            // name.
            voice = realFindVoicePath(questionVoiceLocalMap, questionType, type, "voice/", true)
            loadFromLocal = 1
        }
        if (voice[0].isNullOrEmpty()) {
            XLog.debug("QuestionVoiceManager", "can't find voice, default")
        }
        return VoiceResult(voice[0], loadFromLocal,voice[1])
    }

    /**
     * Returns an array of two strings, path then text, or two empty strings. Each item whose type
     * matches is tried in order. One clip is picked at random per item, and if its name is empty
     * or its file is missing, the next matching item is tried rather than another clip.
     */
    private fun realFindVoicePath(
            voiceMap: Map<Int, List<VoiceItemTypeModel>>,
            sessionType: Int,
            voiceType: String,
            voiceRootPath: String,
            isLocal: Boolean
    ): Array<String> {
        if (voiceMap.isEmpty()) {
            XLog.debug("QuestionVoiceManager", "voice map is null")
            return arrayOf("", "")
        }
        // 相同类型的，找到其一即可
        voiceMap[sessionType]?.forEach { itemTypeModel ->
            if (itemTypeModel.type == voiceType) {
                itemTypeModel.voiceList.apply {
                    val random = randomVoice(size)
                    XLog.debug("QuestionVoiceManager", "random: $random")
                    val fileName = this[random].fileName
                    XLog.debug("QuestionVoiceManager", "realFindVoicePath $fileName")
                    if (!fileName.isNullOrEmpty()) {
                        if (isLocal) {
                            // Opening the asset confirms that it exists, and use closes the stream
                            // before the path is returned.
                            application?.assets?.open("$voiceRootPath$fileName")?.use {
                                return arrayOf("$voiceRootPath$fileName",this[random].text)
                            }
                        } else {
                            //use exist file
                            val file = File("$voiceRootPath$fileName")
                            if (file.exists()) {
                                return arrayOf(file.absolutePath,this[random].text)
                            }
                        }
                    }
                }
            }
        }
        // 获取不到音频时返回空路径
        return arrayOf("",  "")
    }

    /**
     * Gives an index from 0 to max-1; for example, max 3 yields 0, 1 or 2.
     */
    private fun randomVoice(max: Int): Int {
        return Random().nextInt(max)
    }

    fun clearVoiceCache() {
        XLog.debug("QuestionVoiceManager", "clearVoiceCache")
        voiceRootPath = application?.filesDir?.absolutePath + File.separator
        questionVoiceMap.clear()
        sessionVoiceMap.clear()
    }

    companion object {
        /**
         * Created once on first access; the SYNCHRONIZED mode keeps concurrent first calls from
         * building two instances.
         */
        val instance: QuestionVoiceManager by
                lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuestionVoiceManager() }
    }
}
