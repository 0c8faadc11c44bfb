/*
 * Browses help entries as a growing, chat-like list. Each fetch asks the service for the entries
 * under a parentId and appends one ItemHelp block, headed by the help-center title, with those
 * entries as underlined links. Tapping a link that has children fetches the next level, starting a
 * new block. Tapping a leaf appends its content as a block with no links. Blocks are only ever
 * appended, so earlier levels stay visible above, and each append scrolls to the newest block.
 */
package com.solvito.sports.ui.option

import android.text.Spannable
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.data.service.HelpCenterBean
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import com.solvito.sports.data.service.base.Page
import com.solvito.sports.util.io2ui
import com.solvito.sports.widget.TopBar
import com.uber.autodispose.AutoDispose

class HelpCenterAct : NormalAct() {
    override val contentId = R.layout.act_list
    override val disableScrollView = true
    override val disableRefreshView = true

    override fun fetchData(onDataLoad: () -> Unit) {
        super.fetchData(onDataLoad)
        // The initial load requests the root level, which uses parentId 0.
        fetch(0)
    }

    override fun initView() {
        super.initView()
        findViewById<TopBar>(R.id.topBar).title(R.string.help_center)
        findViewById<RecyclerView>(R.id.rv).adapter = helperAdapter
    }

    fun fetch(parentId: Int) {
        // Page 0 with size Int.MAX_VALUE asks for every child of parentId in a single page.
        justService.get_help_info(hashMapOf<String,Any>(
                "page" to 0,
                "size" to Int.MAX_VALUE,
                "parentId" to parentId
        )).io2ui().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(object : BaseObserver<Page<HelpCenterBean>>(this) {
            override fun onSuccess(t: BaseModel<Page<HelpCenterBean>>) {
                // If the response has a null data or null list, nothing is appended.
                t.data?.data?.let {
                    // Null titles and contents become empty strings. findDown == 1 sets hasDown,
                    // so a bean with id 7 and findDown 1 later triggers fetch(7) when tapped.
                    val item = ItemHelp(getString(R.string.help_center_title), it.map { bean ->
                        ItemHelp.ItemList(bean.title ?: "", bean.content ?: "", bean.id, bean.findDown == 1)
                    })
                    helperAdapter.addData(item)
                    // The new block is the last item, at data.size - 1.
                    findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(helperAdapter.data.size - 1)
                }
            }
        })
    }

    fun addItem(content: String) {
        // The empty list gives the block's inner RecyclerView no rows, so only the content text is
        // shown.
        helperAdapter.addData(ItemHelp(content, listOf()))
        findViewById<RecyclerView>(R.id.rv).smoothScrollToPosition(helperAdapter.data.size - 1)
    }

    val helperAdapter = object : BaseMultiItemQuickAdapter<ItemHelp, BaseViewHolder>(arrayListOf()) {
        init {
            // Type 0 is the only type registered; it matches ItemHelp's default type.
            addItemType(0, R.layout.item_help_left)
        }

        override fun convert(helper: BaseViewHolder, item: ItemHelp) {
            helper.setText(R.id.help_title, item.title)
            val rv = helper.getView<RecyclerView>(R.id.help_list)
            // A fresh inner adapter is built on every bind of a block, wrapping that block's own
            // list.
            val adapterIn = object : BaseQuickAdapter<ItemHelp.ItemList, BaseViewHolder>(R.layout.item_help_inner_list, item.list) {
                override fun convert(helper: BaseViewHolder, item: ItemHelp.ItemList) {
                    val title = SpannableString(item.title)
                    // The underline spans the whole title; for an empty title the span is 0 to 0.
                    title.setSpan(UnderlineSpan(), 0, item.title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    helper.getView<TextView>(R.id.text).text = title
                }
            }
            // Entries with children load the next level, leaf entries append their content
            adapterIn.setOnItemClickListener { adapter, view, position ->
                val bean = adapter.getItem(position) as ItemHelp.ItemList
                if (bean.hasDown)
                    fetch(bean.id)
                else
                    addItem(bean.content)
            }
            rv.adapter = adapterIn
        }
    }

    /**
     * itemType simply returns type, so with the default of 0 every block uses the item_help_left
     * layout.
     */
    data class ItemHelp(val title: String, val list: List<ItemList>, val type: Int = 0) : MultiItemEntity {
        override val itemType get() = type

        data class ItemList(val title: String, val content: String, val id: Int, val hasDown : Boolean = false)
    }
}
