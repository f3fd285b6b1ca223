package com.ixtavan.maodou.extern_course.question.callbacks

/**
 * An interface to provide externally the ability to request permission
 */
interface QuestionPermissionAction {
    /**
     * Request a permission for a particular question.
     *
     * @param questionType the type of question for which a permission is required
     * @param questionId the ID of the question
     * @param permission the permission that needs to be requested
     */
    fun requestPermissionForQuestion(questionType: Int, questionId: Int, permission: String): Boolean
}
