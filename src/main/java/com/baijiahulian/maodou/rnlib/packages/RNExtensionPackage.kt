/*
 * Registers the nine-patch image view manager with React Native, and no native modules. React
 * Native asks for both lists when it sets up, and each createViewManagers call builds a new
 * manager for the given context.
 */
package com.baijiahulian.maodou.rnlib.packages

import com.baijiahulian.maodou.rnlib.view.JavaDotNineImageViewManager
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/** The app's native views for the RN pages (the nine-patch image view). */
class RNExtensionPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return emptyList()
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(JavaDotNineImageViewManager(reactContext))
    }
}
