package com.youzan.meiye.ui.fragment

import android.support.v4.widget.SwipeRefreshLayout
import com.youzan.meiye.base.fragment.BaseFragment

/**
 * 列表页面的基类
 */
abstract class BaseListFragment<T> : BaseFragment(), SwipeRefreshLayout.OnRefreshListener
