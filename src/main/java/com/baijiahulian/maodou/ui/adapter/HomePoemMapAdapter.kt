/*
 * Builds the course map list for a RecyclerView from week data and draws it in one of two layouts,
 * chosen by courseType: 2 selects the school-style rows, and any other value selects the classic
 * rows. setData stores the weeks and levels, then parseWeekList flattens them into courseInfoList.
 * That list mixes real courses with header rows marked by negative courseId values and computes
 * firstNormalClassId, hasAllExpClassFinished and freeReviewClassIds. injectParentCourse may then
 * insert one extra row with courseKind -1. getItemViewType maps each row to a view type,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sets icon visibility from
 * those computed fields together with isBuy and the per-course flags. Clicks go to the
 * OnMapItemClickListener with indices looked up in the original week list.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.ixtavan.ei.config.ConfigManager
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.maodou.extern_course.storage.MMKVHolder
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.CourseInfo
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.data.vo.ParentCourse
import com.baijiahulian.maodou.data.vo.WeekInfo
import com.baijiahulian.maodou.ui.interfaces.OnMapItemClickListener
import com.baijiahulian.maodou.utils.Constants
import com.baijiahulian.maodou.view.AutoFloatViewGroup
import com.baijiahulian.maodou.widget.FontTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import me.jessyan.autosize.utils.AutoSizeUtils
import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * Uses the plain RecyclerView.ViewHolder type so that five holder classes can share one adapter;
 * onBindViewHolder tells them apart with is-checks.
 */
class HomePoemMapAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * Assigned from the parent in onCreateViewHolder. The classic bind uses it for Glide, which
     * works because RecyclerView creates a holder before it binds it.
     */
    private lateinit var mContext: Context
    /**
     * Stays null until setOnItemClickListener runs. Every click handler calls it through a safe
     * call, so clicks before that are dropped.
     */
    private var onItemClickListener: OnMapItemClickListener? = null
    /**
     * Set by injectParentCourse and cleared again when its anchor course is not found. Click
     * handlers for courseKind -1 rows then do nothing.
     */
    private var parentCourse: ParentCourse? = null

    override fun getItemViewType(position: Int): Int {
        // School mode: course cards and the injected row use type 4, and week header rows use type
        // 5.
        if (courseType == 2) {//教材同步
            if (courseInfoList.size > position) {
                val info = courseInfoList[position]
                // The injected parent row has courseKind -1 and counts as a card. A row with
                // courseId -1 and any other kind is a week header built in parseWeekList.
                return if (info.courseKind == -1 || info.courseId != -1) {
                    4
                } else {
                    5
                }
            }
            // Positions past the list end fall back to the header type in school mode.
            return 5
        } else {//经典
            if (courseInfoList.size > position) {
                val info = courseInfoList[position]
                // Checked before courseId, so the injected row always gets a course item even if
                // its courseId happened to match a marker.
                return if (info.courseKind == -1) {
                    1
                } else {
                    if (courseInfoList[position].courseId == -1) {
                        2
                    } else if (courseInfoList[position].courseId == -3 || courseInfoList[position].courseId == -2) {
                        3 //等级头部
                    } else {
                        1 //课程ITEM
                    }
                }
            }
        }
        // Reached only in classic mode for a position past the list end.
        return 2
    }

    /**
     * Counts the flattened rows, including headers, dividers, level rows and any injected parent
     * row, not just courses.
     */
    override fun getItemCount() = courseInfoList.size
    /**
     * Only the value 1 changes binding: it replaces the shop or try-to-see icons with the lock
     * handling in both layouts.
     */
    private var isBuy = 0
    /**
     * Reset to 0 on every parse. A course whose id equals it is shown unlocked once
     * hasAllExpClassFinished is true.
     */
    private var firstNormalClassId = 0
    /**
     * Reset on every parse. In school mode it is true when week one has no unfinished expFlag 1
     * course; in classic mode it is set while scanning for the first normal course.
     */
    private var hasAllExpClassFinished = false

    /**
     * Returns the adapter's own map, not a copy. Callers see the entries the latest parse built
     * and can change them.
     */
    fun findFreeReviewClassIds(): MutableMap<Int, Boolean> {
        return freeReviewClassIds
    }

    /**
     * Rebinds every row, because the lock, shop and gray-cover choices in onBindViewHolder read
     * this value.
     */
    fun isBuy(isBuy: Int) {
        XLog.debug("HomeMapAdapter", "isbuy = $isBuy")
        this.isBuy = isBuy
        notifyDataSetChanged()
    }

    companion object {
        /**
         * Lives in the companion object, so one value is shared by all instances of the adapter.
         */
        var FLOAT_TIME = 0f
    }

    /**
     * The order matters. mWeekInfoList and levelList must be stored before parseWeekList and the
     * position lookup read them, and notifyDataSetChanged runs last, once the flattened list is
     * complete.
     */
    fun setData(
        weekInfo: List<WeekInfo>,
        currentId: Int,
        levelList: List<HomeCourseLevel>?,
        currentLevel: Int,
        courseType: Int,
        isTryToSee: Boolean,
        parentCourse: ParentCourse?
    ) {
        XLog.debug("HomeMapAdapter", "weekInfo:" + weekInfo.size + "  currentId:" + currentId + " courseType:" + courseType)
        XLog.debug("HomeMapAdapter", "mWeekInfoList:" + mWeekInfoList.size + " ")
        // The click handlers and findCurrentLearnWeekAndCoursePosition search this original week
        // list, not the flattened courseInfoList.
        mWeekInfoList = weekInfo//mWeekInfoList里面是每一个周，周包含课程
        // A null levelList keeps the previous levels rather than clearing them. This must happen
        // before parseWeekList, which reads the levelList field in classic mode.
        levelList?.run { this@HomePoemMapAdapter.levelList = this }//等级

        this.isTryToSee = isTryToSee
        this.courseType = courseType
        parseWeekList(weekInfo, parentCourse, currentLevel, courseType)
        this.currentId = currentId
        // The pair holds a week index and a course index within that week, or (-1, -1) when
        // currentId is in no week.
        this.currentToLearn = findCurrentLearnWeekAndCoursePosition(currentId)//所在周和课程的下标
        notifyDataSetChanged()
    }

    private var currentToLearnId: Int = -1
    private var mWeekInfoList: List<WeekInfo> = arrayListOf()
    private var levelList: List<HomeCourseLevel> = arrayListOf()
    /**
     * Flattened rows in display order. A courseId of -1 marks a week header or divider, -2 marks
     * the level row placed before the courses, and -3 marks the level row placed after them.
     */
    private var courseInfoList: MutableList<CourseInfo> = arrayListOf()  //展示课程的list
    private var currentLevel = 0
    private var currentId = -1
    private var isFirstLevel = true
    private var isTryToSee = false
    private var currentToLearn: Pair<Int, Int> = Pair(-1, -1)
    private var courseType = 1  //课程样式类型
    /**
     * Parses CourseInfo.finishTime in findLastFinishedLearnCoursePosition, using the device's
     * default locale and time zone.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


    /**
     * Keys are course ids. Bind only tests containsKey, so an entry with value false still selects
     * the lock icon instead of the shop icon.
     */
    private var freeReviewClassIds: MutableMap<Int, Boolean> = mutableMapOf()//isDone

    /**
     * Clears the list and all derived state first, so calling setData again rebuilds from scratch
     * instead of appending.
     */
    private fun parseWeekList(weekInfo: List<WeekInfo>, parentCourse: ParentCourse?, currentLevel: Int, courseType: Int) {
        this.currentLevel = currentLevel //当前班级等级

        courseInfoList.clear()
        freeReviewClassIds.clear()
        firstNormalClassId = 0
        hasAllExpClassFinished = false

        XLog.debug("HomeMapAdapter", "courseInfoList:" + courseInfoList.size)
        XLog.debug("HomeMapAdapter", "courseType:" + courseType)

        // School layout. Example: weeks W1=[A(expFlag 1), B] and W2=[C, D] become [A, B, header
        // W2, C, D] with firstNormalClassId = C. Without any expFlag 1 course the list is [header
        // W1, A, B, header W2, C, D] and firstNormalClassId = A.
        if (courseType == 2) {
            XLog.debug("HomeMapAdapter", "教材同步模式")
            if (weekInfo.isNotEmpty()) {
                // Starts true and is cleared by any unfinished expFlag 1 course in week one. It
                // stays false when weekInfo is empty.
                hasAllExpClassFinished = true
                for ((index, weekIn) in weekInfo.withIndex()) {
                    // Only week one is searched for expFlag 1 courses; later weeks always get a
                    // header followed by their courses.
                    if (index == 0) {         //第一周有体验课，那么就放完第一周
                        var showExpClass = false
                        for (course in weekIn.courseInfoList) {
                            if (course.expFlag == 1) {
                                showExpClass = true
                                break
                            }
                        }
                        // When week one has such a course, its courses go in without a header row,
                        // so the first header appears before week two.
                        if (showExpClass) {
                            val courses = weekIn.courseInfoList
                            XLog.debug("HomeMapAdapter", "存在体验课")
                            courseInfoList.addAll(courses)
                            // Stays 0 when there is no second week or when its course list is
                            // empty.
                            if (weekInfo.size > 1 && weekInfo[1].courseInfoList.isNotEmpty()) {
                                firstNormalClassId = weekInfo[1].courseInfoList[0].courseId
                            }

                            // A course counts as finished only at progress exactly 100.
                            for (course in courses) {
                                if (course.expFlag == 1 && course.progress != 100) {
                                    hasAllExpClassFinished = false
                                    break
                                }
                            }
                            // Only courseKind 3 courses of week one enter the map in this mode,
                            // and always with the value true.
                            for (i in courses.indices) {
                                if (courses[i].courseKind == 3) {
                                    freeReviewClassIds[courses[i].courseId] = true
                                }
                            }
                        } else {
                            XLog.debug("HomeMapAdapter", "第一周不存在体验课")
                            if (weekInfo[0].courseInfoList.isNotEmpty()) {
                                firstNormalClassId = weekInfo[0].courseInfoList[0].courseId
                            }
                            val header = CourseInfo()
                            header.courseId = -1//周头部
                            // The header carries the week id in courseName, and the type 5 bind
                            // shows it as the week name.
                            header.courseName = weekInfo[0].weekId
                            courseInfoList.add(header)
                            //对应周的课程头部加好之后  添加课程
                            //因此 如果不存在体验课  顺序是   第一周+第一周课程+第二周+第二周课程+......
                            courseInfoList.addAll(weekIn.courseInfoList)
                        }
                    } else {
                        val header = CourseInfo()
                        header.courseId = -1
                        header.courseName = weekIn.weekId
                        courseInfoList.add(header)
                        courseInfoList.addAll(weekIn.courseInfoList)
                    }
                }
            } else {
                XLog.debug("HomeMapAdapter", "weekInfo is Empty()")
            }
            // The parent row can also be inserted in this layout. The return skips the classic
            // parsing below.
            injectParentCourse(parentCourse, courseInfoList)
            return
        }

        //经典模式
        XLog.debug("HomeMapAdapter", "经典模式，默认")
        // Classic layout. Example: levels 1..3, current level 2 and weeks [A, B], [C] give [-2, A,
        // B, -1, C, -3]. There is no divider after the last week.
        if (levelList.isNotEmpty()) {
            val levelId = levelList[0].levelId
            // Set here but not read anywhere else in this adapter.
            isFirstLevel = levelId == currentLevel
            XLog.debug("HomeMapAdapter", "first level : " + levelId)
            // A current level above the first level's id gets a -2 level row at the top.
            if (currentLevel > levelId) {
                val header = CourseInfo()
                header.courseId = -2
                courseInfoList.add(header)
            }
        }
        for ((index, weekIn) in weekInfo.withIndex()) {
            val courses = weekIn.courseInfoList
            courseInfoList.addAll(courses)
            val header = CourseInfo()
            header.courseId = -1
            // Records which week the divider follows. The divider goes after each week except the
            // last.
            header.weekIndex = index
            if (index != weekInfo.size - 1) {
                courseInfoList.add(header)
            }
        }
        if (levelList.isNotEmpty()) {
            val levelId = levelList[levelList.size - 1].levelId
            XLog.debug("HomeMapAdapter", "last level : " + levelId)
            // A current level below the last level's id gets a -3 level row at the end.
            if (currentLevel < levelId) {
                val header = CourseInfo()
                header.courseId = -3
                courseInfoList.add(header)
            }
        }
        // Walks the rows up to the first normal course, meaning expFlag not 1 and courseKind not
        // 3, and records the expFlag 1 and courseKind 3 rows seen on the way. Example: [E1
        // progress 100, E2 progress 50, N] gives map {E1: true, E2: false}, firstNormalClassId = N
        // and hasAllExpClassFinished = false.
        for ((index, course) in courseInfoList.withIndex()) {
            if (course.expFlag != 1 && course.courseKind != 3) {
                //先判断是否为负id
                if (course.courseId == -1 || course.courseId == -2 || course.courseId == -3) {
                    // Header, divider and level rows are skipped, so the first real course after
                    // them is the one taken.
                    continue
                }
                if (course.expFlag != 1 && course.courseKind != 3) {
                    firstNormalClassId = course.courseId
                    // Kotlin's all returns true on an empty map, so a list that starts with a
                    // normal course yields true.
                    hasAllExpClassFinished = freeReviewClassIds.values.all { it }
                }
                break
            } else {
                // A finished special course immediately after which a normal course follows ends
                // the scan early. Example: [E1 progress 100, N] gives firstNormalClassId = N and
                // hasAllExpClassFinished = true.
                if (course.progress == 100) {
                    freeReviewClassIds[course.courseId] = true

                    //拿到体验课后面的一位
                    if (index + 1 < courseInfoList.size) {
                        val nextCourse = courseInfoList[index + 1]
                        if (nextCourse.expFlag == 1 || nextCourse.courseKind == 3 || nextCourse.courseId == -1 || nextCourse.courseId == -2 || nextCourse.courseId == -3) {
                            // If the next row is another special course or a marker row, scanning
                            // continues with it. At the end of the list the loop simply stops.
                            continue
                        }
                        firstNormalClassId = nextCourse.courseId
                        hasAllExpClassFinished = true
                        break
                    }

                } else {
                    // Unfinished special courses are still recorded, with the value false.
                    freeReviewClassIds[course.courseId] = false
                }
            }
        }

        injectParentCourse(parentCourse, courseInfoList)
    }

    /**
     * Inserts one row directly after the first row whose courseId equals showAfterCourseId.
     * Example: with [A(id 5), B(id 7)] and showAfterCourseId 5, the result is [A, parent, B].
     */
    private fun injectParentCourse(parentCourse: ParentCourse?, courseInfoList: MutableList<CourseInfo>) {
        this.parentCourse = parentCourse
        if (parentCourse != null) {
            var i: Int

            // find the targeted pos
            i = 0
            while (i < courseInfoList.size) {
                if (courseInfoList[i].courseId == parentCourse.showAfterCourseId) {
                    break
                }
                i++
            }

            // The search ran past the end, so nothing is inserted and the parent course is
            // forgotten. Its click handling then does nothing.
            if (i == courseInfoList.size) {
                this.parentCourse = null
                XLog.debug("HomeMapAdatper", "inject parent course fail: showAfterCourseId: " + parentCourse.showAfterCourseId +
                    " not found in original list")
            } else {
                val targetCourse = courseInfoList[i]
                XLog.debug("HomeMapAdapter", "inject parent course success: after course: " + targetCourse.courseName + ", id: " + targetCourse.courseId)
                // Moves the insert position to just after the anchor row.
                i++
                val finishedForParent = if (MMKVHolder.getMMKV().decodeBool("${AuthManager.instance.userInfo?.userId ?: ""}_parent_course_finished", false)) 100 else 0
                val expFlag = targetCourse.expFlag
                val coverUrl = parentCourse.coverUrl
                // The inserted row copies the anchor's expFlag and is marked with courseKind -1
                // and trySeeState 1. Its progress is 100 or 0, depending on a per-user finished
                // flag stored in MMKV.
                courseInfoList.add(i, CourseInfo(coverUrl = coverUrl, courseKind = -1, trySeeState = 1, progress = finishedForParent, expFlag = expFlag))
            }
        } else {
            XLog.debug("HomeMapAdapter", "parentCourse is null, no need to inject it into course list")
        }
    }

    //根据当前courseId 找出当前在列表的位置
    fun findCurrentLearnCoursePosition(currentId: Int): Int {
        XLog.debug("HomeMapAdapter", "findCurrentLearnCoursePosition current course id $currentId")
        for (i in 0 until courseInfoList.size) {
            if (courseInfoList[i].courseId == currentId) {
                XLog.debug("HomeMapAdapter", "find current $i")
                return i
            }

        }
        return -1
    }

    //拿到最近一次完成课的position
    fun findLastFinishedLearnCoursePosition(): Int {
        var currentCoursePos = 0
        var time = 0L
        for (i in courseInfoList.indices) {
            if (courseInfoList[i].finishTime.isNotEmpty()) {
                try {
                    val date = simpleDateFormat.parse(courseInfoList[i].finishTime)
                    if (time < date.time) {
                        time = date.time
                        currentCoursePos = i
                    }
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }

        XLog.debug("HomeMapAdapter", "find current $currentCoursePos")
        return currentCoursePos
    }

    //根据当前courseId 找出所在周和课程的位置
    fun findCurrentLearnWeekAndCoursePosition(currentId: Int): Pair<Int, Int> {
        XLog.debug("HomeMapAdapter", "findCurrentLearnWeekAndCoursePosition current course id $currentId")

        for (i in mWeekInfoList.indices) {
            val weeks = mWeekInfoList[i]
            for (j in weeks.courseInfoList.indices) {
                if (weeks.courseInfoList[j].courseId == currentId) {
                    XLog.debug("HomeMapAdapter", "find current $i : $j")
                    return Pair(i, j)
                }
            }
        }
        return Pair(-1, -1)
    }

    /**
     * Returns null for any position outside 0 until the list size.
     */
    fun getCourseInfoByPosition(position: Int): CourseInfo? {
        if (position >= courseInfoList.size) {
            return null
        }
        if (position < 0) {
            return null
        }
        return courseInfoList[position]
    }

    /**
     * Each view type from getItemViewType maps to one holder. Type 1 and any unknown type fall to
     * the classic course item.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        when (viewType) {
            2 -> {//日课的分割线
                return DividerHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.course_divider_item_layout, parent, false)
                )
            }
            3 -> {//日课的等级图片
                return LevelHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.course_level_item_layout, parent, false)
                )
            }
            4 -> {//教材同步 item
                return SchoolTypeCourseHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.course_item_layout_for_school_type, parent, false)
                )
            }

            5 -> {

                return SchoolTypeDividerHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.course_divider_item_layout_for_school_type, parent, false)
                )

            }
            else -> {//日课每一个item
                return MapViewHolder(
                        LayoutInflater.from(parent.context)
                                .inflate(R.layout.course_item_layout, parent, false)
                )
            }
        }

    }

    /**
     * Unlike getCourseInfoByPosition, a position at or past the end yields a new blank CourseInfo
     * instead of null.
     */
    fun getCourseInfo(position: Int): CourseInfo {
        if (position < courseInfoList.size)
            return courseInfoList[position]
        return CourseInfo()
    }

    /**
     * 当前账号是否允许试听
     */
    private fun checkTryToSee(): Boolean {
        val allow = isTryToSee && (AuthManager.instance.userInfo?.userRole != 9) &&
            ConfigManager.instance.getVipState() == 0
        return allow
    }

    fun setOnItemClickListener(listener: OnMapItemClickListener) {
        this.onItemClickListener = listener
    }

    /**
     * Looks up its views once when the holder is created, so classic binds reuse them.
     */
    class MapViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val weekView = v.findViewById<AutoFloatViewGroup>(R.id.weekView)
        val weekItemView = v.findViewById<View>(R.id.weekItemView)
        val coverImg = v.findViewById<ImageView>(R.id.courseItemIcon)
        val courseLearnState = v.findViewById<ImageView>(R.id.courseLearnState)
        val courseName = v.findViewById<FontTextView>(R.id.course_name)
        val courseShop = v.findViewById<ImageView>(R.id.course_lock)
        val courseLock = v.findViewById<ImageView>(R.id.courseLockImg)
        val courseExp = v.findViewById<ImageView>(R.id.courseExpImg)
        val courseItemGrayCover = v.findViewById<ImageView>(R.id.courseItemGrayCover)
        val courseIconGroup = v.findViewById<Group>(R.id.courseIconGroup)
        val courseIconReviewClass = v.findViewById<ImageView>(R.id.courseReviewIcon)
        val courseTryToSeeIcon = v.findViewById<ImageView>(R.id.courseTryToSeeImg)
    }

    class LevelHolder(v: View) : RecyclerView.ViewHolder(v) {
        val level = v.findViewById<ImageView>(R.id.courseLevel)
    }

    class DividerHolder(v: View) : RecyclerView.ViewHolder(v) {
        val divider = v.findViewById<ImageView>(R.id.courseDivider)
    }

    /**
     * Holds no view fields. The school-mode bind looks up every view by id on each bind.
     */
    class SchoolTypeCourseHolder(v: View) : RecyclerView.ViewHolder(v) {

    }

    class SchoolTypeDividerHolder(v: View) : RecyclerView.ViewHolder(v) {

    }


    /**
     * Both branches set the same five views, so a recycled holder is fully switched between the
     * two color sets whatever it showed before.
     */
    private fun judgeLevelChangeUIForSchool(holder: SchoolTypeCourseHolder, isAllowLevelChange: Boolean){

        if (isAllowLevelChange){

            holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.color_FFFFFF)
            )
            holder.itemView.findViewById<ImageView>(R.id.courseItemBgImageForSchool).setImageResource(
                R.drawable.type_school_course_item_bg_yellow
            )
            holder.itemView.findViewById<ImageView>(R.id.experienceIconForSchool).setImageResource(
                R.drawable.type_school_ti_yan_course_icon_yellow
            )
            holder.itemView.findViewById<ImageView>(R.id.finishIconForSchool).setImageResource(
                R.drawable.type_school_course_finish_icon_yellow
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.courseReviewIconForSchool).setImageResource(
                R.drawable.review_class_school_yellow
            )

        }else{

            holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).setTextColor(
                ContextCompat.getColor(holder.itemView.context, R.color.color_3C6D06)
            )
            holder.itemView.findViewById<ImageView>(R.id.courseItemBgImageForSchool).setImageResource(
                R.drawable.type_school_course_item_bg_green
            )
            holder.itemView.findViewById<ImageView>(R.id.experienceIconForSchool).setImageResource(
                R.drawable.type_school_ti_yan_course_icon_green
            )
            holder.itemView.findViewById<ImageView>(R.id.finishIconForSchool).setImageResource(
                R.drawable.type_school_course_finish_icon_green
            )
            holder.itemView.findViewById<AppCompatImageView>(R.id.courseReviewIconForSchool).setImageResource(
                R.drawable.review_class_school_green
            )

        }
    }

    /**
     * The branch is chosen by courseType first and only then by holder type, so each layout's rows
     * are bound only by their own branch.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (courseType == 2) {//教材同步
            // Read before the type check. For header rows, courseName holds the week id set in
            // parseWeekList.
            val info = courseInfoList[position]
            if (holder is SchoolTypeDividerHolder){
                val weekName = holder.itemView.findViewById<FontTextView>(R.id.weekNameForSchool)
                weekName.setText(info.courseName)
            }else if (holder is SchoolTypeCourseHolder){
                //课程的封面图
                Glide.with(holder.itemView)
                    .load(
                        if (info.coverUrl.isEmpty()) info.defaultCoverUrl else info.coverUrl
                    )
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.courseItemImageForSchool))

                // trySeeState 1 shows the course as open: every lock-style icon is hidden, and the
                // finish icon appears for any nonzero progress.
                if (info.trySeeState == 1) {
                    holder.itemView.findViewById<ImageView>(R.id.tryToSeeIconForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                    if (info.progress == 0) {
                        holder.itemView.findViewById<ImageView>(R.id.finishIconForSchool).setVisibility(View.GONE)
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.finishIconForSchool).setVisibility(View.VISIBLE)
                    }
                }else{
                    // The locked path shows the lock first, then adjusts it below. With isBuy 1,
                    // only the shop icon and gray cover are hidden, and the lock stays visible.
                    holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<ImageView>(R.id.finishIconForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.tryToSeeIconForSchool).setVisibility(View.GONE)

                    if (isBuy == 1) {
                        holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                        holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                    }else{
                        if (info.expFlag == 0) {
                            // Checked in order. First comes try-to-see, which skips courseKind 3.
                            // Next is the first normal course once every experience course is
                            // finished, which hides all locks. Example: courseId ==
                            // firstNormalClassId and hasAllExpClassFinished true leaves the card
                            // fully open. Next, ids in freeReviewClassIds get the lock. Everything
                            // else gets the shop icon and gray cover.
                            if (checkTryToSee() && info.courseKind != 3) {
                                holder.itemView.findViewById<ImageView>(R.id.tryToSeeIconForSchool).setVisibility(View.VISIBLE)
                                holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                                holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.GONE)
                                holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                            } else if (info.courseId == firstNormalClassId && hasAllExpClassFinished) {
                                holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                                holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.GONE)
                                holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                            } else {
                                if (freeReviewClassIds.containsKey(info.courseId)) {
                                    holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                                    holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.VISIBLE)
                                    holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.GONE)
                                    holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.VISIBLE)
                                }
                            }
                        } else {
                            // A locked course with any nonzero expFlag shows only the lock.
                            holder.itemView.findViewById<ImageView>(R.id.shopIconForSchool).setVisibility(View.GONE)
                            holder.itemView.findViewById<ImageView>(R.id.lockIconForSchool).setVisibility(View.VISIBLE)
                            holder.itemView.findViewById<AppCompatImageView>(R.id.courseItemGrayCoverForSchool).setVisibility(View.GONE)
                        }
                    }
                }

                // Runs after the state block, so an expFlag 1 course never keeps the try-to-see
                // icon. INVISIBLE keeps the icon's layout space, unlike GONE.
                if (info.expFlag == 1) {
                    holder.itemView.findViewById<ImageView>(R.id.tryToSeeIconForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<ImageView>(R.id.experienceIconForSchool).setVisibility(View.VISIBLE)
                }else{
                    holder.itemView.findViewById<ImageView>(R.id.experienceIconForSchool).setVisibility(View.INVISIBLE)
                }

                // A courseKind 3 card swaps the icon group for the review icon and drops any
                // try-to-see icon set above.
                if (info.courseKind == 3) {
                    holder.itemView.findViewById<ImageView>(R.id.tryToSeeIconForSchool).setVisibility(View.GONE)
                    holder.itemView.findViewById<Group>(R.id.courseIconGroupForSchool).setVisibility(View.INVISIBLE)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.courseReviewIconForSchool).setVisibility(View.VISIBLE)
                }else{
                    holder.itemView.findViewById<Group>(R.id.courseIconGroupForSchool).setVisibility(View.VISIBLE)
                    holder.itemView.findViewById<AppCompatImageView>(R.id.courseReviewIconForSchool).setVisibility(View.GONE)
                }

                // Names longer than 9 characters are broken after the ninth with a newline and get
                // a 6dp bottom margin instead of 12dp. Example: a 12-character name shows as 9
                // characters, then 3. Length counts UTF-16 units.
                if ((info.courseName).length > 9) {
                    val courseName = holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool)
                    var realCourseName = ""
                    realCourseName += (info.courseName).substring(0, 9) + "\n"
                    realCourseName += (info.courseName).substring(9, (info.courseName).length)
                    courseName.setText(realCourseName)

                    val layoutParams = holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomMargin = AutoSizeUtils.dp2px(holder.itemView.context, 6f)
                    holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).layoutParams = layoutParams
                }else {
                    holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).setText(info.courseName)

                    val layoutParams = holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.bottomMargin = AutoSizeUtils.dp2px(holder.itemView.context, 12f)
                    holder.itemView.findViewById<FontTextView>(R.id.courseNameForSchool).layoutParams = layoutParams
                }

                // A current level above 3 selects the yellow set, and anything else selects the
                // green set.
                judgeLevelChangeUIForSchool(holder = holder,isAllowLevelChange =  currentLevel > 3)

                // Each bind replaces the listener on the recycled view, so the lambda always
                // refers to this row's info. The injected row reports the parent course with -1
                // indices, and real courses report their week and course indices.
                holder.itemView.findViewById<ImageView>(R.id.courseItemBgImageForSchool)?.setOnClickListenerWithoutEffect {
                    if(info.courseKind == -1){
                        parentCourse?.run {
                            onItemClickListener?.onItemClick(it , -1 , -1 , this)
                        }
                    }else{
                        val courseLocation = findCurrentLearnWeekAndCoursePosition(info.courseId)
                        val week = courseLocation.first
                        val course = courseLocation.second
                        onItemClickListener?.onItemClick(it , week, course , info)
                    }

                }

                // The review icon reports the same indices as tapping the card.
                holder.itemView.findViewById<AppCompatImageView>(R.id.courseReviewIconForSchool)?.setOnClickListenerWithoutEffect {

                    val courseLocation = findCurrentLearnWeekAndCoursePosition(info.courseId)
                    val week = courseLocation.first
                    val course = courseLocation.second
                    onItemClickListener?.onItemClick(it , week, course , info)
                }

            }
        }else{
            if (holder is MapViewHolder) {
                val info = courseInfoList[position]
                val h = holder as MapViewHolder
                h.weekView.setPostion(position)
                h.courseName.text = info.courseName

                // Names of 8 or more characters get text size 9 instead of 11.
                if(info.courseName.length >= 8){
                    h.courseName.setTextSize(9F)
                }else{
                    h.courseName.setTextSize(11F)
                }

                // Same click rules as the school-mode card: the injected row sends parentCourse,
                // and other rows send their week and course indices.
                h.weekItemView.setOnClickListenerWithoutEffect {
                    if(info.courseKind == -1){
                        parentCourse?.run {
                            onItemClickListener?.onItemClick(it , -1 , -1 , this)
                        }
                    }else{
                        val courseLocation = findCurrentLearnWeekAndCoursePosition(info.courseId)
                        val week = courseLocation.first
                        val course = courseLocation.second
                        onItemClickListener?.onItemClick(it , week, course , info)
                    }
                }

                // Covers are cropped to a circle. A null or empty coverUrl falls back to
                // defaultCoverUrl.
                val options = RequestOptions.bitmapTransform(CircleCrop())
                Glide.with(mContext)
                        .asBitmap()
                    .load(if (info.coverUrl.isNullOrEmpty()) info.defaultCoverUrl else info.coverUrl)
                        .apply(options)
                        .into(h.coverImg)



                // An open course hides every lock-style icon. The learning-state icon shows the
                // finish image only when progress is nonzero.
                if (info.trySeeState == 1) {
                    h.courseTryToSeeIcon.visibility = View.GONE
                    h.courseShop.visibility = View.GONE
                    h.courseLock.visibility = View.GONE
                    h.courseItemGrayCover.visibility = View.GONE
                    if (info.progress == 0) {
                        h.courseLearnState.visibility = View.GONE
                        h.courseLearnState.setImageResource(R.drawable.course_learning)
                    } else {
                        h.courseLearnState.visibility = View.VISIBLE
                        h.courseLearnState.setImageResource(R.drawable.course_learn_finish)
                    }
                } else{
                    // The locked path starts with the gray cover shown and then narrows it below.
                    // With isBuy 1, only the lock remains.
                    h.courseLearnState.visibility = View.GONE

                    h.courseItemGrayCover.visibility = View.VISIBLE
                    if (isBuy == 1) {
                        h.courseTryToSeeIcon.visibility = View.GONE
                        h.courseLock.visibility = View.VISIBLE
                        h.courseItemGrayCover.visibility = View.GONE
                        h.courseShop.visibility = View.GONE
                    } else {
                        if (info.expFlag == 0) {
                            // Unlike school mode, this check does not exclude courseKind 3. The
                            // courseKind 3 block further down hides the try-to-see icon for those
                            // rows.
                            if (checkTryToSee()) {
                                h.courseTryToSeeIcon.visibility = View.VISIBLE
                                h.courseShop.visibility = View.GONE
                                h.courseItemGrayCover.visibility = View.GONE
                                h.courseLock.visibility = View.GONE

                            } else {

                                h.courseTryToSeeIcon.visibility = View.GONE

                                // The first normal course after every experience course is
                                // finished is shown fully open, even without a purchase.
                                if (info.courseId == firstNormalClassId && hasAllExpClassFinished) {
                                    h.courseShop.visibility = View.GONE
                                    h.courseItemGrayCover.visibility = View.GONE
                                    h.courseLock.visibility = View.GONE
                                } else {
                                    if (freeReviewClassIds.containsKey(info.courseId)) {
                                        h.courseShop.visibility = View.GONE
                                        h.courseItemGrayCover.visibility = View.GONE
                                        h.courseLock.visibility = View.VISIBLE
                                    } else {
                                        h.courseShop.visibility = View.VISIBLE
                                        h.courseItemGrayCover.visibility = View.VISIBLE
                                        h.courseLock.visibility = View.GONE
                                    }
                                }
                            }
                        } else {
                            // A locked course with any nonzero expFlag shows only the lock.
                            h.courseTryToSeeIcon.visibility = View.GONE
                            h.courseLock.visibility = View.VISIBLE
                            h.courseShop.visibility = View.GONE
                            h.courseItemGrayCover.visibility = View.GONE
                        }
                    }
                }

                // Applied after the state block, so an expFlag 1 course shows the experience badge
                // and never the try-to-see icon.
                if ( info.expFlag == 1) {
                    h.courseTryToSeeIcon.visibility = View.GONE
                    h.courseExp.visibility = View.VISIBLE
                } else {
                    h.courseExp.visibility = View.GONE
                }

                // A courseKind 3 row hides the normal icon group and shows the review icon. Any
                // gray cover set above is removed.
                if (info.courseKind == 3){
                    h.courseTryToSeeIcon.visibility = View.GONE
                    h.courseIconGroup.visibility = View.INVISIBLE
                    h.courseIconReviewClass.visibility = View.VISIBLE
                    if(h.courseItemGrayCover.visibility == View.VISIBLE)
                        h.courseItemGrayCover.visibility = View.GONE
                }else{
                    h.courseIconGroup.visibility = View.VISIBLE
                    h.courseIconReviewClass.visibility = View.GONE
                }

                if (courseType == 2){
                    if (Constants.trainCamp){
                        h.courseTryToSeeIcon.visibility = View.GONE
                    }else{
                        if (checkTryToSee()){
                            h.courseTryToSeeIcon.visibility = View.VISIBLE
                        }else{
                            h.courseShop.visibility = View.VISIBLE
                            h.courseItemGrayCover.visibility = View.VISIBLE
                            h.courseLock.visibility = View.GONE
                        }
                    }
                }
            } else if (holder is DividerHolder) {
                val h = holder as DividerHolder
                holder.itemView.setTag(Unit)
                // Divider rows carry no row data, and each one gets the same image.
                h.divider.setImageResource(R.drawable.course_divider)
            } else if (holder is LevelHolder) {
                val h = holder as LevelHolder
                val info = courseInfoList[position]
                // The -3 row shows the next-level image and the -2 row the previous-level image.
                // Both clicks pass 0 as the week and the marker id as the course argument, so the
                // listener can tell the two apart.
                if (info.courseId == -3) {
                    h.level.setImageResource(R.drawable.next_level)
                    h.level.setOnClickListenerWithoutEffect {
                        onItemClickListener?.onItemClick(it, 0, info.courseId, info)
                    }
                } else if (info.courseId == -2) {
                    h.level.setImageResource(R.drawable.last_level)
                    h.level.setOnClickListenerWithoutEffect {
                        onItemClickListener?.onItemClick(it, 0, info.courseId, info)
                    }

                }
            }
        }
    }
}
