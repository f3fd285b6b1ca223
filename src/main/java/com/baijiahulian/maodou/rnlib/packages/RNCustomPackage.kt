/*
 * Registers one native module, RNNativeModule, with React Native, and no view managers. React
 * Native asks for both lists when it sets up, so each call builds a new module for the given
 * context.
 */
package com.baijiahulian.maodou.rnlib.packages

import com.baijiahulian.maodou.rnlib.module.RNNativeModule
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The app's native module for the RN pages: the bridge `mdRNBridge`. */
class RNCustomPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(RNNativeModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return emptyList()
    }
}
