package com.ixtavan.ei.common.utils

import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

object GenericTypeUtils {

    /**
     * The ViewModel class a screen names as its superclass's type argument.
     */
    @Suppress("UNCHECKED_CAST")
    fun getViewModelClass(clazz: Class<*>): Class<ViewModel> = getGeneric(clazz)

    fun <T> getGeneric(clazz: Class<*>): Class<T> = getActualType(clazz)

    /**
     * The first class type argument met on the way up from clazz's superclass.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getActualType(clazz: Class<*>): Class<T> {
        var type: Class<*>? = clazz
        while (type != null) {
            val superType = type.genericSuperclass
            if (superType is ParameterizedType) {
                superType.actualTypeArguments.firstOrNull { it is Class<*> }?.let { return it as Class<T> }
            }
            type = type.superclass
        }
        throw IllegalArgumentException("no type argument on ${clazz.name}")
    }
}
