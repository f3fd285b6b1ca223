package memory

/**
 * What a download of memory bundles answers its callback: state 1 when every card's bundle is
 * there, 0 when one failed.
 */
data class MemoryDownloadState(val state: Int = 0)
