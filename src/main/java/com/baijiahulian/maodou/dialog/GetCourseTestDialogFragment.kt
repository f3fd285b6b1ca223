package com.baijiahulian.maodou.dialog

/**
 * The get-course popup (/dialog/GetCourseTestDialogFragment, the home's popup type 6 on a locked
 * course): the home hands it what it hands the test-course popup (the server's bean and the
 * add-teacher source), and it shows and leads the same way.
 */
class GetCourseTestDialogFragment : UnlockCourseTestDialogFragment()
