// Stand-in for XPopup's XPopup.Builder: only the members this app calls.
package com.lxj.xpopup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.ListPopupView
import com.lxj.xpopup.interfaces.OnSelectListener

object XPopup {
    class Builder(context: Context?) {
        private val context = context!!
        private var atView: View? = null
        private var hasShadowBg = true

        fun atView(view: View) = apply { atView = view }

        fun hasShadowBg(hasShadowBg: Boolean) = apply { this.hasShadowBg = hasShadowBg }

        /**
         * Both list kinds build the same ListPopupView, where the library uses separate
         * bottom-list and attach-list popups.
         */
        fun asBottomList(title: CharSequence?, data: Array<String>, iconIds: IntArray?, listener: OnSelectListener?) =
            asCustom(ListPopupView(context, title, data, iconIds, listener))

        fun asAttachList(data: Array<String>, iconIds: IntArray?, listener: OnSelectListener?) =
            asCustom(ListPopupView(context, null, data, iconIds, listener))

        fun <T : BasePopupView> asCustom(popupView: T): T {
            popupView.atView = atView
            popupView.hasShadowBg = hasShadowBg
            return popupView
        }
    }
}
