/*
 * Holds private list state on top of BaseViewModel: a page counter starting at 1, plus LiveData
 * for items, a loading flag and more items.
 */
package com.youzan.meiye.base.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData

abstract class BaseListViewModel<T>(activity: Activity) : BaseViewModel(activity) {
    companion object {
    }

    private var pageNumber = 1
    private val itemsData = MutableLiveData<List<T>>()
    private val loadingData = MutableLiveData<Boolean>()
    private val moreItemsData = MutableLiveData<List<T>>()
}
