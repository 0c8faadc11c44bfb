/*
 * Builds a three-tab message screen: a ViewPager holds three MsgFragment pages created with type
 * ids 0, 1 and 2 and titled all, system and activity, and the TabLayout takes its tabs from that
 * pager. Both the scroll wrapper and the refresh view are disabled, so scrolling and reloading are
 * left to each page.
 */
package com.solvito.sports.ui.option

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.solvito.sports.R
import com.solvito.sports.base.NormalAct
import com.solvito.sports.ui.option.fragment.MsgFragment
import kotlinx.android.synthetic.main.act_system_message.*

class SystemMessageAct : NormalAct() {

    override val contentId: Int = R.layout.act_system_message

    override val disableScrollView: Boolean = true

    override fun initView() {
        super.initView()
        topBar.title(getString(R.string.msg_system))

        // List index, type id and title index line up, so position 1 is type 1 under the system
        // title.
        val fragments = mutableListOf<MsgFragment>()
        fragments.add(MsgFragment.newInstance(0))
        fragments.add(MsgFragment.newInstance(1))
        fragments.add(MsgFragment.newInstance(2))

        val titles = arrayOf(
                getString(R.string.msg_all),
                getString(R.string.msg_system),
                getString(R.string.msg_activity)).toList()

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while
        // off-screen pages stay started.
        view_pager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }

        // Tabs are built from the adapter's count and getPageTitle, giving one tab per fragment.
        tab_layout.setupWithViewPager(view_pager)
    }

    override val disableRefreshView: Boolean
        get() = true

}
