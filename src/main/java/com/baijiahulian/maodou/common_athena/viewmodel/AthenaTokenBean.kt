/*
 * Carries the imToken string parsed from JSON, defaulting to empty, as a Serializable bean.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AthenaTokenBean(@SerializedName("imToken") val imToken: String = "") : Serializable
