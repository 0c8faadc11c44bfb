/*
 * A generic paged list fragment: it binds the given adapter to the RecyclerView in the
 * refresh_list layout and loads pages through serviceFunction, with paging keys merged into the
 * fixed arg map. Pull-to-refresh sets page back to 0 and load-more adds one to it; both then call
 * fetchData, and the first initData fetches once as well. The fields page and isRefresh are shared
 * with the response callbacks, which use them to choose between replacing or appending data and
 * between finishRefresh or finishLoadMore. Load-more stays enabled only while each response brings
 * a full page of per_page items.
 */
package com.solvito.sports.ui.asserts.trade

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable

class BaseListFrag<T : Any> constructor(
    val serviceFunction: (paras: HashMap<String, Any>) -> Observable<BaseModel<Page<T>>>,
    val arg: HashMap<String, Any>,
    val adapter: BaseQuickAdapter<T, BaseViewHolder>
) : BaseFragment() {

    var page = 0
    val per_page = 10
    var isRefresh = false

    /**
     * Set after the first fetch in initData, so a later initData on the same instance leaves the
     * current list in place.
     */
    var isDataLoad = false

    override val layoutId: Int get() {
        return R.layout.refresh_list
    }

    override fun initData() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv)
        rv.adapter = adapter
        val refresh = requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        refresh.setOnRefreshListener {
            page = 0
            isRefresh = true
            fetchData()
        }
        refresh.setOnLoadMoreListener {
            page += 1
            isRefresh = false
            fetchData()
        }
        if (!isDataLoad) {
            fetchData()
            isDataLoad = true
        }
    }

    fun map(): HashMap<String, Any> {
        // For example, page 2 gives {"page": 2, "size": 10}.
        return hashMapOf("page" to page, "size" to per_page)
    }

    private fun fetchData() {
        // putAll(arg) runs after the paging keys are in, so a "page" or "size" key in arg
        // overrides them.
        serviceFunction(map().apply { putAll(arg) })
            .io2ui().`as`(AutoDispose.autoDisposable(scopeProvider))
            .subscribe(object : BaseObserver<Page<T>>(context){
                override fun onSuccess(t: BaseModel<Page<T>>) {
                    val page = t.data!!
                    // For example, 10 items leave load-more enabled, while 7 or 0 items disable
                    // it.
                    val hasMore = page.data.isNotEmpty() && page.data.size == per_page
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
                        setEnableLoadMore(hasMore)
                    }
                    // The branch depends on the page field, not on isRefresh. The initial fetch
                    // has page 0 and isRefresh false, so it replaces the data but finishes through
                    // finishLoadMore.
                    if (this@BaseListFrag.page == 0) {
                        adapter.setNewData(page.data)
                    }else {
                        adapter.addData(ArrayList(page.data))
                    }
                    val hasData = page.data.isNotEmpty()
                    if (isRefresh) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh(true)
                    }else {
                        // An empty page reports load-more as unsuccessful through hasData being
                        // false.
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore(hasData)
                    }
                }

                override fun onError(e: Throwable) {
                    // BaseObserver's own error handling runs before the paging state is adjusted.
                    super.onError(e)
                    // The page that failed is asked for again by the next load-more.
                    if (!isRefresh && this@BaseListFrag.page > 0) this@BaseListFrag.page -= 1
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh).apply {
                        if (isRefresh) finishRefresh(false) else finishLoadMore(false)
                    }
                }

            })
    }
}
