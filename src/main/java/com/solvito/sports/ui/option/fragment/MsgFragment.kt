/*
 * Shows one category of broadcast messages as a paged list. newInstance stores the type id in the
 * arguments, and onViewCreated reads it back, attaches the adapter and wires the refresh and
 * load-more gestures. Each gesture sets page and isRefresh before calling fetchData. fetchData
 * requests that page, replaces the list on page 1 or appends otherwise, then closes whichever
 * gesture isRefresh names.
 */
package com.solvito.sports.ui.option.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.R
import com.solvito.sports.base.view.fragment.BaseFragment
import com.solvito.sports.data.service.MsgBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.frag_msg.view.*

class MsgFragment : BaseFragment() {
    override val layoutId: Int = R.layout.frag_msg
    // Sent to the server as "type"; stays 0 when the arguments hold no value.
    var typeId = 0
    // Lives on the fragment instance, so a recreated view of the same fragment skips the automatic
    // first fetch.
    var isDataLoad = false
    var isRefresh = false
    // Page numbers start at 1; refresh resets to 1 and load-more increments before fetching.
    var page= 1
    val per_page = 10
    companion object {
        fun newInstance(typeId: Int): MsgFragment {
            val fragment = MsgFragment()
            val bundle = Bundle()
            bundle.putInt("typeId", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Fills each item_system_msg row with the bean's title, message text and creation time.
    val msgAdapter: BaseQuickAdapter<MsgBean, BaseViewHolder> = object : BaseQuickAdapter<MsgBean, BaseViewHolder>(R.layout.item_system_msg) {
        override fun convert(helper: BaseViewHolder, item: MsgBean) {
            helper.setText(R.id.tv_title, item.title)
            helper.setText(R.id.tv_message, item.msg)
            helper.setText(R.id.tv_date, item.createdAt)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        typeId = arguments?.getInt("typeId") ?: 0

        view.rv.also {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = msgAdapter
        }

        view.refresh.also {
            it.setOnRefreshListener {
                page = 1
                isRefresh = true
                fetchData()
            }
            it.setOnLoadMoreListener {
                page++
                isRefresh = false
                fetchData()
            }
        }

        if (!isDataLoad) {
            fetchData()
            isDataLoad = true
        }
    }

    private fun fetchData() {
        justService.get_broadcast(hashMapOf(
                "page" to page,
                "size" to per_page,
                "type" to typeId
                ))
                .io2ui()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(object : BaseObserver<Page<MsgBean>>(this.context) {
                    override fun onSuccess(t: BaseModel<Page<MsgBean>>) {
                        val pageData = t.data!!
                        // Loading more only makes sense after a full, non-empty page
                        val enable = pageData.size == per_page && pageData.data.isNotEmpty()
                        // With per_page 10, a response whose size is 10 and whose item list is not
                        // empty keeps load-more on; a size of 7 turns it off.
                        view!!.refresh.setEnableLoadMore(enable)
                        // Page 1 replaces the rows, so both a refresh and the first load clear the
                        // old list; later pages append a copy of the items.
                        if (page == 1) {
                            msgAdapter.setNewData(pageData.data)
                        } else {
                            msgAdapter.addData(ArrayList(pageData.data))
                        }

                        val hasMore = pageData.data.isNotEmpty()

                        // The automatic first fetch has isRefresh false, so it also ends through
                        // finishLoadMore; an empty page passes false there.
                        if (isRefresh) {
                            view!!.refresh.finishRefresh(true)
                        } else {
                            view!!.refresh.finishLoadMore(hasMore)
                        }
                    }

                    // Rows already shown are kept; BaseObserver's own error handling runs first.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The page that failed is asked for again by the next load-more.
                        if (!isRefresh && page > 1) page--
                        if (isRefresh) view?.refresh?.finishRefresh(false) else view?.refresh?.finishLoadMore(false)
                    }
                })

    }

    // Loading starts from onViewCreated, so nothing runs here.
    override fun initData() {
    }

}
