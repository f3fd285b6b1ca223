package com.ixtavan.ei.config

import com.ixtavan.ei.common.http.CommonPopWindow
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The app config the server answers at start and after a payment: the upgrade offer and the
 * popups it wants shown, by scene ("paySuccessNew" ...).
 */
class ConfigData(
    @SerializedName("data") val data: AppVersion = AppVersion(),
    @SerializedName("popWindows") val popWindows: Map<String, CommonPopWindow>? = null,
    // what the picture home keeps of it: poster-share and course-guide marks, the resource domain,
    // the member's name, the RN intercepts and the level shown
    @SerializedName("info") val info: ConfigInfo = ConfigInfo(),
    @SerializedName("interceptMap") val interceptMap: MutableMap<String, ContainerBean> = mutableMapOf(),
    @SerializedName("showLevelInfo") val showLevelInfo: ShowLevelInfo = ShowLevelInfo()
) : Serializable

class ConfigInfo(
    val posterShareInfo: String = "",
    val domainInfo: DomainInfo = DomainInfo(),
    val courseGuide: String = "",
    val vipName: String = ""
) : Serializable

class DomainInfo(val dir: String = "", val domain: String = "") : Serializable

class ShowLevelInfo(val level: Int = 0) : Serializable
