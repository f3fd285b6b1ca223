package androidx.core.app

/**
 * The base of the app's media task services: a JobIntentService whose work items carry their
 * task in a "bundle" extra.
 */
abstract class CommonJobIntentService : JobIntentService()
