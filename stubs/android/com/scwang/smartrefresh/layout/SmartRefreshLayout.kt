// Stand-in for SmartRefreshLayout 1.x SmartRefreshLayout: only the members this app calls.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener as RefreshListener

/**
 * Pull to refresh is SwipeRefreshLayout's. Load more runs through [autoLoadMore], which is also
 * called when a RecyclerView child is scrolled down to its end.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    private var refreshListener: RefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableLoadMore = true
    private var loading = false

    init {
        super.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { refreshListener?.onRefresh(this) })
        headerCreator?.createRefreshHeader(context, this)
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null

        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        /** Accepted for the caller; load more draws no footer here. */
        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
        }
    }

    override fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        setProgressBackgroundColorSchemeResource(primaryColorId[0])
        if (primaryColorId.size > 1) setColorSchemeResources(*primaryColorId.copyOfRange(1, primaryColorId.size))
        return this
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        (child as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMore()
            }
        })
    }

    fun setEnableRefresh(enabled: Boolean) {
        isEnabled = enabled
    }

    fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }

    fun setOnRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    /** Takes the app's `setOnRefreshListener { }` lambdas, which would also fit SwipeRefreshLayout's. */
    fun setOnRefreshListener(listener: (RefreshLayout) -> Unit) = setOnRefreshListener(RefreshListener(listener))

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
    }

    fun finishRefresh(success: Boolean = true) {
        isRefreshing = false
    }

    /**
     * success is ignored here. In the library, the footer also shows a failed state when success
     * is false.
     */
    fun finishLoadMore(success: Boolean) {
        loading = false
    }

    /** Asks the load-more listener for the next page unless load more is off or running. */
    fun autoLoadMore(): Boolean {
        if (!enableLoadMore || loading || loadMoreListener == null) return false
        loading = true
        loadMoreListener!!.onLoadMore(this)
        return true
    }
}
