/*
 * Gives subclasses a model loaded from storage by class on first access and reused afterwards.
 */
package com.ixtavan.ei.common.storage

abstract class BaseModelManager<T : BaseModel>(
	private val modelClass: Class<T>,
	private val storage: IStorage = PreferencesStorage.instance
) {

	private val modelLazy = lazy { storage.load(modelClass) }

	protected val model: T
		get() = modelLazy.value

}
