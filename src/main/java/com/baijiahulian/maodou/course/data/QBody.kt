package com.baijiahulian.maodou.course.data

import java.io.Serializable

/** The body of a question: its audio, text and image (resources of the course package). */
class QBody(var audio: String = "", var text: String = "", var image: String = "") : Serializable

/** A selection of a question: its text. */
class QSelection(var text: String = "") : Serializable

/** The first two words of an answer: their audio and text. */
class QAnswerInfo(var audio: String = "", var text: String = "") : Serializable
