/*
 * Runs poem searches through the view model and keeps the last three search terms in MMKV, showing
 * those terms before any search and the found poems after one. onCreate connects the adapter's
 * click listener. A tapped history row fills the edit box and searches again. A tapped result
 * posts SearchJumpEvent and closes the screen. search() saves the term first, then subscribes to
 * getSearchResult on the IO-to-main chain, and the subscription is added to compositeDisposable.
 * Both its success and its error branch give the adapter an empty history list, so only results
 * show once a search has run.
 */
package com.baijiahulian.maodou.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.ixtavan.ei.common.ext.ioToMain
import com.ixtavan.ei.common.ext.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.data.vo.SearchResultModel
import com.baijiahulian.maodou.ui.adapter.SearchAdapter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.tencent.mmkv.MMKV
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.activity_search.*
import org.greenrobot.eventbus.EventBus

/**
 * 搜索：the poem search (route /ui/SearchActivity). Before a search it lists the last three
 * searches; a search lists the poems found; a found poem goes back to the poem home
 * (SearchJumpEvent), which opens it.
 */
class SearchActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    /** The last three searches, newest first, as MMKV keeps them under "search_history". */
    class SearchHistory() : Parcelable {
        /**
         * The three slots keep the order of the history; an empty string marks an unused slot, and
         * loadHistory drops such slots.
         */
        private var first = ""
        private var second = ""
        private var third = ""

        fun a(): String = first
        fun a(value: String) { first = value }
        fun b(): String = second
        fun b(value: String) { second = value }
        fun c(): String = third
        fun c(value: String) { third = value }

        /**
         * Reads the slots in the same order writeToParcel writes them, and a null string comes
         * back as "", so no slot is ever null. MMKV stores the object through this parcel form, so
         * reordering the fields would misread history that is already saved.
         */
        constructor(parcel: Parcel) : this() {
            first = parcel.readString() ?: ""
            second = parcel.readString() ?: ""
            third = parcel.readString() ?: ""
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(first)
            dest.writeString(second)
            dest.writeString(third)
        }

        override fun describeContents(): Int = 0

        /**
         * Android's Parcelable contract needs a static CREATOR, which is why the companion carries
         * that name.
         */
        companion object CREATOR : Parcelable.Creator<SearchHistory> {
            override fun createFromParcel(parcel: Parcel): SearchHistory = SearchHistory(parcel)
            override fun newArray(size: Int): Array<SearchHistory?> = arrayOfNulls(size)
        }
    }

    private lateinit var searchAdapter: SearchAdapter

    override fun getViewModelFactory(): ViewModelProvider.Factory? = ViewModelFactoryHolder.getFactory()

    override fun getLayout(): Int = R.layout.activity_search

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        searchAdapter = SearchAdapter(this)
        searchRecyclerView.layoutManager = LinearLayoutManager(this)
        searchRecyclerView.adapter = searchAdapter
        searchAdapter.searchListener = object : SearchAdapter.OnSearchItemClickListener {
            override fun onClick(result: SearchResultModel, history: String) {
                // The adapter marks a history row by passing a non-empty history string; an empty
                // string means a result row.
                if (history.isNotEmpty()) {
                    searchEditText.setText(history)
                    search(history)
                } else {
                    EventBus.getDefault().post(SearchJumpEvent(result))
                    finish()
                }
            }
        }
        // Trimming turns an entry of only spaces into "", which search() ignores.
        searchButton.setOnClickListenerWithEffect { search(searchEditText.text.toString().trim()) }
        searchBack.setOnClickListenerWithEffect { finish() }
        // Starting state: no query, no results, only the saved history.
        searchAdapter.setResultList("", emptyList(), loadHistory())
    }

    private fun loadHistory(): MutableList<String> {
        // Before anything is saved, decodeParcelable gives null, and an empty SearchHistory then
        // yields an empty list.
        val history = MMKV.defaultMMKV().decodeParcelable(KEY_HISTORY, SearchHistory::class.java) ?: SearchHistory()
        return listOf(history.a(), history.b(), history.c()).filter { it.isNotEmpty() }.toMutableList()
    }

    /** The newest search goes first; a repeated one moves up rather than standing twice. */
    private fun saveHistory(search: String) {
        // The new term goes first, any earlier copy of it is removed, and the list is cut to
        // three. With history [a, b, c], searching "b" gives [b, a, c], and searching "d" gives
        // [d, a, b], which drops c.
        val list = (listOf(search) + loadHistory().filter { it != search }).take(3)
        val history = SearchHistory()
        // getOrElse fills the slots past the list's end with "" when fewer than three terms exist.
        history.a(list.getOrElse(0) { "" })
        history.b(list.getOrElse(1) { "" })
        history.c(list.getOrElse(2) { "" })
        MMKV.defaultMMKV().encode(KEY_HISTORY, history)
    }

    private fun search(search: String) {
        if (search.isEmpty()) return
        // The term is saved before the request, so it enters the history even when the search then
        // fails.
        saveHistory(search)
        mViewModel.getSearchResult(search)
            .ioToMain()
            .subscribe({
                // A successful search that finds nothing shows the empty view; otherwise the empty
                // view is hidden.
                searchEmpty.visibility = if (it.list.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
                searchAdapter.setResultList(search, it.list, mutableListOf())
            }, {
                it.printStackTrace()
                // An error also shows the empty view and clears the result rows.
                searchEmpty.visibility = android.view.View.VISIBLE
                searchAdapter.setResultList(search, emptyList(), mutableListOf())
            })
            .addTo(compositeDisposable)
    }

    companion object {
        const val KEY_HISTORY = "search_history"
    }
}
