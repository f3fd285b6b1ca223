/*
 * Shows the signed-in user's works in a three-column grid, loading them page by page from
 * WorksViewModel and opening WorksPlayingActivity when one is tapped. Paging state lives in
 * pageNum and mDownToEnd: a scroll that comes to rest on the last item asks for the next page, and
 * an empty later page stops further requests. In edit mode the adapter reports selections, which
 * are kept in deleteList and pushed to the activity-scoped EditViewModel. When that model signals
 * a finished delete, paging and selection are reset and page 1 is fetched again.
 */
package com.baijiahulian.maodou.works

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.mvvm.BaseMvvmFragment
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.learntools.ui.PicHomeAdapter.GridSpaceItemDecoration
import com.baijiahulian.maodou.data.vo.WorksDetails
import com.baijiahulian.maodou.ui.WorksPlayingActivity
import com.baijiahulian.maodou.ui.adapter.MyWorksAdapter
import com.baijiahulian.maodou.ui.listener.OnItemClickListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.WorksViewModel
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_works.*
import me.jessyan.autosize.utils.AutoSizeUtils
import me.jessyan.autosize.utils.ScreenUtils

class WorksFragment : BaseMvvmFragment<WorksViewModel>() {

    companion object {
        const val TAG = "WorksFragment"

        @JvmStatic
        fun newInstance() = WorksFragment()
    }

    /**
     * Page requested by loadData; starts at 1, grows by one per scroll-to-end load and is reset to
     * 1 after a delete.
     */
    private var pageNum = 1
    private var mLastPosition = 0
    /**
     * Set once a page after the first comes back empty, so the scroll listener stops requesting
     * pages until a delete resets it.
     */
    private var mDownToEnd = false
    private lateinit var mMyWorksAdapter: MyWorksAdapter
    /**
     * Shared with the hosting activity, so the edit toggle and the delete result come from outside
     * this fragment.
     */
    private val editViewModelDelegate by activityViewModels<EditViewModel>()

    /**
     * Works currently selected in edit mode; the same list instance is handed to EditViewModel
     * after every change.
     */
    private val deleteList = arrayListOf<WorksDetails>()

    override fun getViewModelFactory(): ViewModelProvider.Factory =
        ViewModelFactoryHolder.getFactory()

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first because initListener and loadData use mMyWorksAdapter, which is
        // lateinit.
        initView()
        initListener()
        loadData()
        //编辑状态监听
        createViewModel().getEditState().observe(requireActivity(), Observer {
            XLog.d(TAG, "editState $it")
            mMyWorksAdapter.setEditMode(it)
        })

        //删除作品
        createViewModel().getDeleteState().observe(requireActivity(), Observer {
            XLog.d(TAG, "deleteState $it")
            // A true delete result empties the grid and reloads from page 1, so items and
            // selection match the server again; false does nothing.
            if (it) {
                pageNum = 1
                mDownToEnd = false
                deleteList.clear()
                mMyWorksAdapter.setEditMode(false)
                mMyWorksAdapter.setData(arrayListOf())

                loadData()
            }
        })
    }

    private fun initView() {
        mMyWorksAdapter = MyWorksAdapter()
        worksRecyclerView.apply {
            adapter = mMyWorksAdapter
            layoutManager = GridLayoutManager(context, 3)
        }
        // Three columns with 7dp and 10dp gaps, converted to pixels for the current screen.
        worksRecyclerView.addItemDecoration(
            GridSpaceItemDecoration(
                3,
                AutoSizeUtils.dp2px(requireContext(), 7f),
                AutoSizeUtils.dp2px(requireContext(), 10f)
            )
        )
    }

    private fun initListener() {
        mMyWorksAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, data: Any) {
                if (data is WorksDetails && context != null) {
                    val intent = WorksPlayingActivity.newIntent(
                        context!!,
                        data.id,
                        data.resource.videoUrl,
                        data.resource.audioUrl,
                        data.resource.coverUrl,
                        data.resource.duration,
                        data.title,
                        data.createTime,
                        data.shareUrl
                    )
                    startActivity(intent)
                }
            }
        })

        mMyWorksAdapter.setWorkEditSelectListener(object : WorkEditSelectListener {
            override fun onSelected(position: Int, selected: Boolean, detail: Any) {
                XLog.d(TAG, "position : $position  isSelected : $selected  detail : $detail")
                // Adds a work only when it is selected and not already held; every other call
                // removes it, so deselecting drops it from the batch.
                if (selected && !deleteList.contains(detail)) {
                    deleteList.add(detail as WorksDetails)
                } else {
                    deleteList.remove(detail)
                }
                createViewModel().setSelectedList(deleteList)
            }
        })

        worksRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Remembers the direction of the latest scroll; a positive dy means the list moved
                // toward its end.
                isSlidingToLast = dy > 0
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager: GridLayoutManager =
                    recyclerView.layoutManager as GridLayoutManager
                // More data is checked for only once scrolling settles, so one fling leads to at
                // most one load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mLastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                    val totalItemCount: Int = layoutManager.itemCount
                    XLog.d(
                        TAG,
                        "totalItemCount:$totalItemCount mLastPosition:$mLastPosition isSlidingToLast:$isSlidingToLast mDownToEnd:$mDownToEnd"
                    )
                    // Example: with 12 items loaded, the next page is requested only when item 11
                    // is fully visible, the last scroll went down and the end has not been
                    // reached.
                    if (mLastPosition == totalItemCount - 1) {
                        if (isSlidingToLast && !mDownToEnd) {
                            pageNum++
                            loadData()
                        }
                    }
                }
            }

            private var isSlidingToLast = false
        })
    }

    private fun loadData() {
        val activity = requireActivity()
        // The loading indicator is shown only when the host is WorksActivity; other hosts get
        // none.
        if (activity is WorksActivity) {
            activity.showLoadingView(true)
        }
        // Runs the request through ioToMain so the result is handled on the main thread; the
        // subscription is added to mDisposable.
        mViewModel.getWorksList(AuthManager.instance.userId, pageNum).ioToMain()
            .subscribe({
                val activity1 = requireActivity()
                if (activity1 is WorksActivity) {
                    activity1.showLoadingView(false)
                }
                if (it.list.isNotEmpty()) {
                    //适配大屏
                    if (ScreenUtils.getScreenSize(requireActivity())[0] > resources.getDimension(R.dimen.dp_200) * 4) {
                        if (pageNum == 1) worksRecyclerView.apply {
                            adapter = mMyWorksAdapter
                            layoutManager = GridLayoutManager(context, 3)
                        }
                    } else {
                        if (pageNum == 1) worksRecyclerView.apply {
                            adapter = mMyWorksAdapter
                            layoutManager = GridLayoutManager(context, 3)
                        }
                    }
                    mMyWorksAdapter.setData(it.list)
                } else {
                    // An empty first page means the user has no works and shows an empty-state
                    // background; an empty later page only marks the end of paging.
                    if (pageNum == 1) {
                        bgCl.setBackgroundResource(R.drawable.works_no_works)
                    } else {
                        mDownToEnd = true
                    }
                }
            }, {
                // On failure the indicator is hidden and a toast is shown; pageNum keeps its
                // current value.
                val activity2 = requireActivity()
                if (activity2 is WorksActivity) {
                    activity2.showLoadingView(false)
                }
                showToastOnTop("网络错误")
                it.printStackTrace()
            })
            .addTo(mDisposable)
    }

    /**
     * Returns the activity-scoped EditViewModel, not mViewModel, which serves only the works list.
     */
    private fun createViewModel() = editViewModelDelegate

    override fun getLayout(): Int = R.layout.fragment_works
}
