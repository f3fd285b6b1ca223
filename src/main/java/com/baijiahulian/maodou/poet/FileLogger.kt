/*
 * Appends timestamped, thread-tagged lines to a log file from a background executor, through one
 * lazily created shared instance. writeLog stamps the time on the caller, then queues a task that
 * locks the shared writer, writes one line and flushes. release closes the writer, stops the
 * executor and clears the initialized flag, after which writeLog only warns and returns.
 */
package com.baijiahulian.maodou.poet

import com.ixtavan.lib.log.Logger
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class FileLogger private constructor() {
    private var writer: FileWriter? = null
    private var executor: ExecutorService? = null
    private val initialized = AtomicBoolean(false)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    companion object {
        @Volatile
        private var instance: FileLogger? = null

        fun getInstance(): FileLogger {
            // Double-checked locking: the volatile read skips the lock once an instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                instance ?: FileLogger().also { instance = it }
            }
        }
    }

    private fun shutdownExecutor() {
        executor?.let {
            // Cleared before shutdown so that later writeLog calls reach a null executor and
            // submit nothing.
            executor = null
            try {
                if (!it.isShutdown) {
                    it.shutdown()
                    // Gives queued writes up to one second to finish before they are interrupted.
                    if (!it.awaitTermination(1, TimeUnit.SECONDS)) {
                        it.shutdownNow()
                    }
                }
            } catch (e: InterruptedException) {
                it.shutdownNow()
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt()
            }
        }
    }

    fun writeLog(tag: String, message: String) {
        if (!initialized.get()) {
            Logger.warn("PoetLog", "PoetLog not initialized")
            return
        }

        val threadName = Thread.currentThread().name
        // Taken on the calling thread, so an entry shows when writeLog was called, not when the
        // executor ran it.
        val timestamp = dateFormat.format(Date())

        // Entries are written off the calling thread
        executor?.execute {
            try {
                val logEntry = buildString {
                    append("[").append(timestamp).append("]")
                    append("[").append(threadName).append("]")
                    append("[").append(tag).append("] ")
                    append(message).append("\n")
                }
                writer?.let { fileWriter ->
                    synchronized(fileWriter) {
                        fileWriter.write(logEntry)
                        fileWriter.flush()
                    }
                }
            } catch (e: IOException) {
                Logger.warn("PoetLog", "Failed to write log: ${e.message}")
            }
        }
    }

    fun release() {
        try {
            writer?.close()
            writer = null
            shutdownExecutor()
            initialized.set(false)
        } catch (e: IOException) {
            Logger.warn("PoetLog", "Error closing log file: ${e.message}")
        }
    }

    fun isInitialized(): Boolean {
        return false
    }
}
