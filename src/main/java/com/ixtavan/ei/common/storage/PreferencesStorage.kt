/*
 * Persists BaseModel objects as Gson JSON in a private SharedPreferences file, under the model's
 * class name or a given key. Loading calls onModelUpgrade when stored and class versions differ;
 * with nothing stored or any failure it builds a fresh instance and calls onUpgrade instead.
 */
package com.ixtavan.ei.common.storage

import android.content.Context
import android.content.SharedPreferences
import com.ixtavan.ei.common.config.AppConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator
import com.google.gson.JsonSyntaxException
import com.google.gson.internal.bind.DateTypeAdapter
import java.util.Date

open class PreferencesStorage protected constructor(
	sharedPreferencesName: String,
	applicationContext: Context = AppConfig.getApplication()
) : IStorage {

	protected open val preferences: SharedPreferences
	private val context: Context

	init {
		this.context = applicationContext
		preferences = applicationContext.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
	}

	private fun createGson(): Gson {
		return createGsonBuilder().create()
	}

	/**
	 * A new builder per call lets loadInto add its own InstanceCreator without touching other Gson
	 * instances; complex map keys are written as key-value arrays.
	 */
	private fun createGsonBuilder(): GsonBuilder {
		return GsonBuilder()
			.enableComplexMapKeySerialization()
			.registerTypeAdapter(Date::class.java, DateTypeAdapter())
	}

	override fun <T : BaseModel> save(model: T) {
		val gson = createGson()
		val json = gson.toJson(model)
		// The key is the runtime class name, so load(modelClass) finds it only when modelClass is
		// that exact class; apply writes to disk asynchronously.
		preferences.edit().putString(model::class.java.name, json).apply()
	}

	override fun <T : BaseModel> save(model: T, keyName: String) {
		val gson = createGson()
		val json = gson.toJson(model)
		preferences.edit().putString(keyName, json).apply()
	}

	override fun <T : BaseModel> load(modelClass: Class<T>): T {
		val json = preferences.getString(modelClass.getName(), "")
		var model: T?

		if (!json.isNullOrEmpty()) {
			val gson = createGson()
			try {
				//首先尝试反序列化
				model = gson.fromJson(json, modelClass);

				// E.g. stored version 1 and class version 2 give onModelUpgrade(1, 2); equal
				// versions skip it.
				if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
					// 检测到版本更新
					model.onModelUpgrade(
						model.getPersistentModelVersion(),
						model.getModelClassVersion()
					)
				}
			} catch (e: JsonSyntaxException) {
				model = newModelInstance(modelClass)
				e.printStackTrace()
			} catch (e: IncompatibleClassChangeError) {
				model = newModelInstance(modelClass)
				e.printStackTrace()
			} catch (e: Throwable) {
				// Also catches a null result or an exception thrown by onModelUpgrade, so
				// unreadable data yields a fresh instance.
				model = newModelInstance(modelClass)
				e.printStackTrace()
			}
		} else {
			model = newModelInstance(modelClass)
		}
		// Applies to loaded and fresh models alike; a null from newModelInstance makes the !!
		// below throw.
		model?.setService(this)
		return model!!
	}

	/**
	 * Needs an accessible no-arg constructor; onUpgrade runs only on these fresh instances, and a
	 * reflective failure returns null.
	 */
	private fun <T : BaseModel> newModelInstance(modelClass: Class<T>): T? {
		var obj: T? = null
		try {
			obj = modelClass.newInstance()
			obj?.onUpgrade()
		} catch (e: InstantiationException) {
			e.printStackTrace()
		} catch (e: IllegalAccessException) {
			e.printStackTrace()
		}

		return obj
	}


	override fun <T : BaseModel> loadInto(model: T) {

		val json = preferences.getString(model::class.java.getName(), "")
		if (!json.isNullOrEmpty()) {
			// The InstanceCreator returns the passed model, so Gson fills that object's fields in
			// place and the returned value is ignored; parse errors here are not caught.
			createGsonBuilder().registerTypeAdapter(
				model::class.java,
				InstanceCreator<T> { _ -> model }).create().fromJson(json, model::class.java)

			if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
				// 检测到版本更新
				model.onModelUpgrade(
					model.getPersistentModelVersion(),
					model.getModelClassVersion()
				)
			}
		} else {
			// With no stored JSON the existing object gets onUpgrade, like a fresh instance in
			// load.
			model.onUpgrade()
		}
	}

	/**
	 * Same flow as load(modelClass), but reads the entry written by save(model, keyName).
	 */
	override fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T {

		val json = preferences.getString(keyName, "")
		var model: T?
		if (!json.isNullOrEmpty()) {
			val gson = createGson()
			try {
				//首先尝试反序列化
				model = gson.fromJson(json, modelClass)

				if (model.getPersistentModelVersion() != model.getModelClassVersion()) {
					// 检测到版本更新
					model.onModelUpgrade(
						model.getPersistentModelVersion(),
						model.getModelClassVersion()
					)
				}
			} catch (e: JsonSyntaxException) {
				model = newModelInstance(modelClass)
				e.printStackTrace()
			} catch (e: IncompatibleClassChangeError) {
				model = newModelInstance(modelClass)
				e.printStackTrace()
			} catch (e: Throwable) {
				model = newModelInstance(modelClass)
				e.printStackTrace()
			}

		} else {
			model = newModelInstance(modelClass)
		}
		model?.setService(this)
		return model!!
	}

	companion object {

		/**
		 * Lazy, synchronized single instance whose preferences file is named after this class's
		 * qualified name.
		 */
		private val instanceLazy = lazy { PreferencesStorage(PreferencesStorage::class.java.name) }

		val instance: IStorage
			get() = instanceLazy.value
	}
}
