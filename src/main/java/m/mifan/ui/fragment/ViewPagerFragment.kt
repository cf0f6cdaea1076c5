package m.mifan.ui.fragment

import cn.renvofen.qscase.ui.BaseFragment

/**
 * A page of a ViewPager: its view comes from layout(), onViewInit() runs once it exists.
 */
abstract class ViewPagerFragment : BaseFragment()
