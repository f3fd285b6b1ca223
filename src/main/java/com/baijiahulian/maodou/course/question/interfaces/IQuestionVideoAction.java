package com.baijiahulian.maodou.course.question.interfaces;

import com.baijiahulian.maodou.course.v3.Question;

/**
 * What a question view may ask of the video it sits on: play, pause, the controller, the current
 * position, seeking, the lock, and recording the child with the camera.
 */
public interface IQuestionVideoAction {
    void startPlay();

    void stopPlay();

    void useController(boolean use);

    long getCurrentPosition();

    void seekTo(int position);

    void hideLock();

    void startRecordVideo(Question question);

    void stopRecordVideo(long delay);
}
