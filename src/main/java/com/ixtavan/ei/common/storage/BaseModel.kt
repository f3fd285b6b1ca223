package com.ixtavan.ei.common.storage

/**
 * A model kept by an IStorage. save() writes it back through the storage that loaded it; the
 * version written with it lets a later model class upgrade what an older one stored.
 */
open class BaseModel {

	@Transient
	private var service: IStorage? = null

	private var persistentModelVersion = 0

	fun setService(storage: IStorage) {
		service = storage
	}

	open fun getModelClassVersion(): Int = 1

	fun getPersistentModelVersion(): Int = persistentModelVersion

	open fun onModelUpgrade(oldVersion: Int, newVersion: Int) {
		persistentModelVersion = newVersion
	}

	open fun onUpgrade() {
		persistentModelVersion = getModelClassVersion()
	}

	fun save() {
		service?.save(this)
	}
}
