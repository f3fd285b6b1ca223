/*
 * Maps each question content, timestamp and option key to the exact string course.json uses. Views
 * find an entry by comparing its key with value, so the match is case-sensitive.
 */
package com.baijiahulian.maodou.course.v3

/**
 * Keys of a question's contents, timestamps and option contents in course.json; value is the key
 * as the file writes it.
 */
enum class QContentType(val value: String) {
    /**
     * The timestamp keys name entries of a question's timeStamps.
     */
    TIMESTAMP("timestamp"),
    STARTTIMESTAMP("startTimestamp"),
    READYTIMESTAMP("readyTimestamp"),
    STOPTIMESTAMP("stopTimestamp"),
    PRODUCTTIMESTAMP("productTimestamp"),
    SKIPTIMESTAMP("skipTimestamp"),
    SUBTITLEREADYTIMESTAMP("subtitleReadyTimestamp"),
    SUBTITLESTARTTIMESTAMP("subtitleStartTimestamp"),
    TOTALDURATION("totalDuration"),
    /**
     * qAudio, qText and qImage are the keys the voice and writing views read their stem from.
     */
    QAUDIO("qAudio"),
    QTEXT("qText"),
    QIMAGE("qImage"),
    QJSON("qJson"),
    QSUBJECT("qSubject"),
    QVOCAL("qVocal"),
    QMVURL("qMvUrl"),
    QPOEMCONTENT("qPoemContent"),
    QVOICE("qVoice"),
    QMASK("qMask"),
    QRESOURCE("qResource"),
    QWRONGANSWER("qWrongAnswer"),
    QPOSITIONX("qPositionX"),
    QPOSITIONY("qPositionY"),
    QPOSITIONW("qPositionW"),
    QPOSITIONH("qPositionH"),
    QLOTTIEREADY("qLottieReady"),
    QLOTTIELOOP("qLottieLoop"),
    QLOTTIEFINISH("qLottieFinish"),
    SELECTTEXT("selectText"),
    SELECTAUDIO("selectAudio"),
    SELECTIMAGE("selectImage"),
    UNSELECTIMAGE("unselectImage"),
    VIDEOSTATE("videoState"),
    QUESTIONDIFFICULTYLEVEL("questionDifficultyLevel"),
    CAPABILITYTYPE("capabilityType"),
    POETID("poetId"),
    MOTIVATEVIDEOFILE("motivateVideoFile")
}
