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
    @SerializedName("popWindows") val popWindows: Map<String, CommonPopWindow>? = null
) : Serializable
