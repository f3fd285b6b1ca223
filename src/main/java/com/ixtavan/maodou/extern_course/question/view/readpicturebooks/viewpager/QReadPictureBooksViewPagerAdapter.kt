/*
 * Builds the pages of a picture-book pager from a data wrapper, choosing a cover view or a content
 * view from each page's pageType(). setData replaces the page list that getCount, getItem and
 * getItemViewType read. getView creates a view only when no convertView is given, then always
 * binds it through onBindData. onBindData casts the item and the view to the classes that match
 * the type.
 */
package com.ixtavan.maodou.extern_course.question.view.readpicturebooks.viewpager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.BaseReadPictureBooksPageDto
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookCover
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.PictureBookPage
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.dto.QReadPictureBookDataWrapper
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page.QReadPictureBooksContentPageView
import com.ixtavan.maodou.extern_course.question.view.readpicturebooks.page.QReadPictureBooksCoverPageView
import com.ixtavan.maodou.extern_course.view.turning.BaseTurningPageAdapter

class QReadPictureBooksViewPagerAdapter(private val mContext: Context) : BaseTurningPageAdapter() {
    private var mDataWrapper: QReadPictureBookDataWrapper? = null
    /**
     * Copy of the wrapper's pages; stays empty when books or pages is null, which gives a count of
     * 0.
     */
    private var pageList: MutableList<BaseReadPictureBooksPageDto> = mutableListOf()

    fun setData(dataWrapper: QReadPictureBookDataWrapper) {
        this.mDataWrapper = dataWrapper
        // Clearing first makes a repeated setData replace the pages rather than append to them.
        this.pageList.clear()
        dataWrapper.books?.pages?.let { this.pageList.addAll(it) }
    }

    override fun getCount(): Int {
        return this.pageList.size
    }

    override fun getItem(position: Int): Any? {
        // Indexes the list directly, so position must lie in 0 until getCount().
        return pageList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        // A reused convertView is bound as it is; with no convertView and a type other than 1 or
        // 2, view stays null and null is returned.
        var view: View? = convertView
        if (null == convertView) {
            // view type 1 is the cover page, 2 is a content page
            when (getItemViewType(position)) {
                1 -> {
                    view = QReadPictureBooksCoverPageView(mContext)
                }
                2 -> {
                    view = QReadPictureBooksContentPageView(mContext)
                }
            }
        }
        view?.let { v -> onBindData(position, v) }
        return view
    }

    override fun getItemViewType(position: Int): Int {
        // -1 matches neither branch in getView or onBindData, so an out-of-range position creates
        // and binds nothing.
        if (position < 0 || position >= this.pageList.size) {
            return -1
        }
        return this.pageList[position].pageType()
    }

    private fun onBindData(position: Int, view: View) {
        val item = pageList[position]
        when (getItemViewType(position)) {
            // An item that is not a PictureBookCover is skipped; the view is cast directly, so the
            // view passed in must be the cover class for this type.
            1 -> {
                (item as? PictureBookCover)?.let {
                    (view as QReadPictureBooksCoverPageView).bindData(position, getCount(), it, mDataWrapper)
                }
            }
            // Content pages read mDataWrapper with !!, so setData must have run before any content
            // page is bound, whereas the cover passes it as nullable.
            2 -> {
                (item as? PictureBookPage)?.let {
                    (view as QReadPictureBooksContentPageView).bindData(position, count, it, mDataWrapper!!)
                }
            }
        }
    }
}
