/*
 * Declares saving and loading of BaseModel objects by class or explicit key, plus refilling an
 * existing object.
 */
package com.ixtavan.ei.common.storage

interface IStorage {
	fun <T : BaseModel> load(modelClass: Class<T>): T

	fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T

	fun <T : BaseModel> save(model: T)

	fun <T : BaseModel> save(model: T, keyName: String)

	fun <T : BaseModel> loadInto(model: T)
}
