/*
 * Runs the speech evaluator end to end against a stub evaluation server, with Robolectric's
 * AudioRecord fed from a WAV file the test writes. setUp grants the microphone permission, points
 * the engine at the stub through a system property and installs an audio source. That source reads
 * the file after its header and sets drained once it runs out. Tests start an evaluation, wait for
 * the audio to drain or for a callback, and then check results or the error code. The callback
 * only collects results and the last error.
 */
package com.ixtavan.lib.speech

import android.Manifest
import android.app.Application
import android.media.AudioRecord
import androidx.test.core.app.ApplicationProvider
import com.ixtavan.lib.speech.callback.SpeechCallback
import com.ixtavan.lib.speech.d.EvalConfig
import com.ixtavan.lib.speech.f.EvaluatorResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import stubs.server.SpeechEvalServer
import java.io.File
import java.io.RandomAccessFile
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeechEvaluatorTest {

    private lateinit var app: Application
    /**
     * Started while the test instance is built; "maodou-app" is the only app id it accepts, which
     * is why the refusal test uses another id.
     */
    private val server = SpeechEvalServer(setOf("maodou-app")).start()
    private val results = mutableListOf<EvaluatorResult>()
    private var error: SpeechException? = null
    /**
     * Volatile because the audio-reading thread sets it while the test thread polls it.
     */
    @Volatile private var drained = false

    private val callback = object : SpeechCallback {
        override fun onBeginOfSpeech(requestId: String) {}
        override fun onVolumeChanged(volume: Int, stream: ByteArray) {}
        override fun onEndOfSpeech() {}
        override fun onResult(result: EvaluatorResult, isLast: Boolean) { results.add(result) }
        override fun onError(exception: SpeechException) { error = exception }
    }

    @Before
    fun setUp() {
        app = ApplicationProvider.getApplicationContext()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The engine takes the server URL from this property, which the failed-connection test
        // overrides.
        System.setProperty("maodou.speechUrl", server.url)
        // the microphone hears a WAV the test makes: 1 s of a tone, then 1 s of silence
        val wav = File(app.cacheDir, "reading.wav").also { writeWav(it, 16000, 16000) }
        // 44 bytes is the size of the header writeWav writes, so reads start at the PCM data.
        val raf = RandomAccessFile(wav, "r").apply { seek(44) }
        ShadowAudioRecord.setSourceProvider { _: AudioRecord ->
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    val n = raf.read(data, offset, size)
                    // Once the file is used up, reads return 0 after a 5 ms pause rather than an
                    // error, so the recorder keeps running until the test stops it.
                    if (n <= 0) { drained = true; Thread.sleep(5); return 0 }
                    return n
                }
            }
        }
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("maodou.speechUrl")
    }

    /**
     * Each test builds a new evaluator from the same question type and language.
     */
    private fun evaluator(): SpeechEvaluator =
        SpeechFacade.createEvaluator(EvalConfig.builder().setQuestionType(1).setLang(0).build())

    /**
     * Polls for up to 15 s without throwing on timeout; the final idle runs any callback that was
     * posted just as the condition became true.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 15_000_000_000L
        while (!done() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aReadingIsScoredPerCharacterFromTheAudioSent() {
        SpeechFacade.init(app, "maodou-app")
        val evaluator = evaluator()
        // 0 here means the evaluation was started; results arrive later through the callback.
        assertEquals(0, evaluator.evaluate("床前明月光", 10.0, callback))
        // Stops only after the whole file has been read, so all the audio reaches the server.
        waitFor { drained }
        evaluator.stopEvaluating()
        waitFor { results.isNotEmpty() || error != null }

        assertNull(error)
        val result = results.last()
        assertEquals(true, result.lastResponse)
        // 32000 samples × 2 bytes = 64000, the whole PCM body sent in one take.
        assertEquals(64000, server.takes.single().audio.size())
        // the tone covers the first two characters and half the third
        assertEquals(listOf("床", "前", "明", "月", "光"), result.wordInfos.map { it.baseInfo.textContent })
        // With 5 characters spread over 2 s of audio, the 1 s tone ends halfway through the third
        // character.
        assertEquals(listOf(100, 100, 50, 0, 0), result.wordInfos.map { it.baseInfo.pronunciationScore })
        // The mean of the character scores: (100 + 100 + 50 + 0 + 0) / 5 = 50.
        assertEquals(50, result.overall)
        assertEquals(40, result.integrity)
        assertEquals("床前明月光", result.baseInfo.textContent)
    }

    @Test
    fun aConfigTheServerRefusesComesBackAsASpeechError() {
        // An app id the stub does not accept.
        SpeechFacade.init(app, "YOUR_SPEECH_APP_ID")
        assertEquals(0, evaluator().evaluate("床前明月光", 10.0, callback))
        waitFor { error != null }
        // The refusal comes back through onError with code 4001, and no result is delivered.
        assertEquals(4001, error!!.code)
        assertEquals(emptyList<EvaluatorResult>(), results)
    }

    @Test
    fun aFailedConnectionComesBackAsASpeechError() {
        // The socket is closed as soon as its port is known, so nothing listens there.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("maodou.speechUrl", "ws://127.0.0.1:$closedPort/speech-ws/ws")
        SpeechFacade.init(app, "maodou-app")
        val evaluator = evaluator()
        assertEquals(0, evaluator.evaluate("床前明月光", 10.0, callback))
        evaluator.stopEvaluating()
        // no answer within the engine's wait for the result (3 s)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper()
        assertEquals(3002, error!!.code)
        // The evaluator no longer reports evaluating after the error.
        assertEquals(false, evaluator.isEvaluating)
    }

    private fun writeWav(file: File, toneSamples: Int, silentSamples: Int) {
        val pcm = ByteArray((toneSamples + silentSamples) * 2)
        for (i in 0 until toneSamples) {
            // A 440 Hz sine at amplitude 8000, sampled 16000 times a second; the silent half stays
            // zero.
            val s = (8000 * sin(2 * Math.PI * 440 * i / 16000)).toInt()
            // Each 16-bit sample is stored low byte first.
            pcm[2 * i] = s.toByte(); pcm[2 * i + 1] = (s shr 8).toByte()
        }
        RandomAccessFile(file, "rw").use {
            it.setLength(0)
            // RandomAccessFile writes big-endian, so each number is byte-swapped to the
            // little-endian WAV order; the RIFF size is 36 header bytes plus the data.
            it.writeBytes("RIFF"); it.writeInt(Integer.reverseBytes(36 + pcm.size)); it.writeBytes("WAVEfmt ")
            // Shorts are swapped by hand: 0x0100 lands as 1, for PCM format and for one channel.
            it.writeInt(Integer.reverseBytes(16)); it.writeShort(0x0100); it.writeShort(0x0100)
            // Sample rate 16000 and byte rate 32000, that is 16000 samples × 2 bytes.
            it.writeInt(Integer.reverseBytes(16000)); it.writeInt(Integer.reverseBytes(32000))
            // 0x0200 gives a block align of 2 and 0x1000 gives 16 bits per sample.
            it.writeShort(0x0200); it.writeShort(0x1000); it.writeBytes("data")
            it.writeInt(Integer.reverseBytes(pcm.size)); it.write(pcm)
        }
    }
}
