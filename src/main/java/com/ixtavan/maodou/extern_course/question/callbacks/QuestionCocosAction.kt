/*
 * Declares an empty marker interface with no members to implement.
 */
package com.ixtavan.maodou.extern_course.question.callbacks

interface QuestionCocosAction
