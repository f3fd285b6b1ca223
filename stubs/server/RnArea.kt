package stubs.server

import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The backend's side of the React Native pages' native bridge (share-card reports are ShareArea's):
 * a package server for what the bridge downloads: the companion apps' channel packages (`/rn/packages/<package>.apk`, a zip naming its
 * package) and the memory cards' bundles (`/rn/memory/<cardId>.zip`, one folder with the card),
 * for the packages and cards in `stubs/server/data/rn.json`.
 */
class RnArea(server: BackendServer, dataFile: File = File("stubs/server/data/rn.json")) : BackendArea(server) {
    private val data = JSONObject(dataFile.readText())
    private val packages = data.getJSONArray("packages").let { a -> (0 until a.length()).map { a.getString(it) } }
    private val cards = data.getJSONArray("memoryCards").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** Paths the package server was asked for, in order. */
    val packageRequests = CopyOnWriteArrayList<String>()

    override val endpoints: Map<String, (BackendServer.Request) -> Any?> = emptyMap()

    private val files: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/rn/") { exchange ->
            exchange.use {
                packageRequests += it.requestURI.path
                val name = it.requestURI.path.substringAfterLast('/')
                val bytes = when {
                    it.requestURI.path.startsWith("/rn/packages/") && name.removeSuffix(".apk") in packages ->
                        zip(mapOf("AndroidManifest.xml" to "package=${name.removeSuffix(".apk")}"))
                    it.requestURI.path.startsWith("/rn/memory/") -> cards.firstOrNull { card -> "${card.getInt("cardId")}.zip" == name }
                        ?.let { card -> zip(mapOf("card_${card.getInt("cardId")}/card.json" to card.toString())) }
                    else -> null
                }
                it.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
                bytes?.let { b -> it.responseBody.write(b) }
            }
        }
        start()
    }

    val filesUrl: String get() = "http://127.0.0.1:${files.address.port}"

    fun packageUrl(packageName: String) = "$filesUrl/rn/packages/$packageName.apk"

    fun memoryBundleUrl(cardId: Int) = "$filesUrl/rn/memory/$cardId.zip"

    fun stopFiles() = files.stop(0)

    private fun zip(entries: Map<String, String>): ByteArray = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { zip ->
            entries.forEach { (path, text) ->
                zip.putNextEntry(ZipEntry(path))
                zip.write(text.toByteArray())
                zip.closeEntry()
            }
        }
    }.toByteArray()
}
