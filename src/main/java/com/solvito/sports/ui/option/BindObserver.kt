/*
 * Handles a successful bind reply by showing a success toast, opening MainActivity and posting an
 * AccountChangeEvent on the default EventBus. The listener is kept only to reach its activity.
 */
package com.solvito.sports.ui.option

import android.content.Context
import android.widget.Toast
import com.solvito.sports.MainActivity
import com.solvito.sports.R
import com.solvito.sports.data.bean.AccountChangeEvent
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.BaseObserver
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class BindObserver(private val listener: BindClickListener, context: Context)
    : BaseObserver<String>(context) {

    override fun onSuccess(t: BaseModel<String>) {

        Toast.makeText(listener.act, R.string.success, Toast.LENGTH_SHORT).show()
        listener.act.startActivity<MainActivity>()
        EventBus.getDefault().post(AccountChangeEvent())
    }
}
