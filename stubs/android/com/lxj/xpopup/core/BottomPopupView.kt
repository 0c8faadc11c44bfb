// Stand-in for XPopup core.BottomPopupView: a custom popup shown at the bottom of the screen.
package com.lxj.xpopup.core

import android.content.Context

abstract class BottomPopupView(context: Context) : BasePopupView(context)
