package com.ixtavan.ei.common.widget.lyricview

import android.content.Context

/** One line of a .lrc lyric: when it starts (ms into the media) and its text. */
data class LrcLine(val time: Long, val text: String)

private val TIME_TAG = Regex("""\[(\d{1,2}):(\d{1,2})(?:[.:](\d{1,3}))?]""")

/**
 * Reads a .lrc lyric from the assets: each "[mm:ss.xx]text" line (a line may carry several
 * times), sorted by time. Tags without a time ([ar:], [ti:] ...) are skipped; a file that can't be
 * read gives no lines.
 */
fun parseLrcFile(context: Context, fileName: String): List<LrcLine> {
    val text = try {
        context.assets.open(fileName).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        return emptyList()
    }
    val lines = mutableListOf<LrcLine>()
    text.lineSequence().forEach { raw ->
        val tags = TIME_TAG.findAll(raw).toList()
        if (tags.isEmpty()) return@forEach
        val words = raw.substring(tags.last().range.last + 1).trim()
        tags.forEach { tag ->
            val (min, sec, frac) = tag.destructured
            val fraction = if (frac.isEmpty()) 0L else frac.padEnd(3, '0').toLong()
            lines.add(LrcLine(min.toLong() * 60_000 + sec.toLong() * 1000 + fraction, words))
        }
    }
    return lines.sortedBy { it.time }
}
