/*
 * Runs the department-choice flow: it fetches the departments the account serves, binds the
 * account to the department the user picks, then fetches that department's details, stores them
 * and hands them to the view. The view is set through attach (or setView) and read when each
 * request subscribes, where it supplies the ProgressSubscriber context, so attach has to come
 * before any load call. Every request is added to one CompositeSubscription, and detach clears it
 * so that results still pending are dropped.
 */
package com.youzan.meiye.main.presenter

import com.youzan.meiye.accountapi.AccountApi
import com.youzan.meiye.accountapi.model.AccountInfo
import com.youzan.meiye.accountapi.model.DepartmentInfo
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ProgressSubscriber

class DepartmentChoicePresenter : IPresenter<IView> {

    /**
     * Every callback reaches the view through a safe call, so a result that arrives while this is
     * null is dropped without effect.
     */
    private var view: DepartmentChoiceView? = null
    private val tag = "DepartmentChoicePresenter"
    /**
     * clear() in detach unsubscribes the current requests but leaves the composite usable, so the
     * presenter can be attached again and issue new requests.
     */
    private val subscriptions = rx.subscriptions.CompositeSubscription()

    /**
     * 获取当前部门信息并保存
     */
    private fun loadDeptInfo() {
        // Runs only after a successful bind in selectDepartment. The department saved there is
        // then overwritten by this fetched copy, and only this path calls showDeptInfo.
        subscriptions.add(AccountApi.getInstance().departmentRemote
                .fetchDepartment()
                .subscribe(object : ProgressSubscriber<DepartmentInfo>(view?.getContext()) {
                    override fun onNext(departmentInfo: DepartmentInfo) {
                        ZanLog.info(tag, "getDeptInfo success data = " + JsonUtil.toJson(departmentInfo))
                        AccountApi.getInstance().store.saveDepartment(departmentInfo)
                        view?.showDeptInfo(departmentInfo)
                    }

                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag, e, "getDeptInfo error")
                        view?.showError()
                    }
                }))
    }

    /**
     * A failure here goes to showDepartmentListError rather than showError, so the view can switch
     * to its error page instead of only refreshing rows.
     */
    fun loadDepartmentList() {
        subscriptions.add(AccountApi.getInstance().departmentRemote
                .servingDepartments
                .subscribe(object : ProgressSubscriber<List<DepartmentInfo>>(view?.getContext()) {
                    override fun onNext(list: List<DepartmentInfo>) {
                        ZanLog.info(tag, "getDepartmentList size=" + list.size)
                        view?.showDepartmentList(list)
                    }

                    override fun onNetError(e: NetException) {
                        super.onNetError(e)
                        ZanLog.error(tag, e, "getDepartmentList error")
                        view?.showDepartmentListError()
                    }
                }))
    }

    fun selectDepartment(deptInfo: DepartmentInfo) {
        subscriptions.add(AccountApi.getInstance().accountRemote
                .bindShop(deptInfo.kdtId, deptInfo.deptId)
                .subscribe(object : ProgressSubscriber<AccountInfo>(view?.getContext()) {
                    override fun onNext(accountInfo: AccountInfo) {
                        // The picked department is saved before the follow-up fetch, so the store
                        // holds it even if loadDeptInfo later fails.
                        AccountApi.getInstance().store.saveDepartment(deptInfo)
                        loadDeptInfo()
                    }

                    override fun onNetError(e: NetException?) {
                        super.onNetError(e)
                        ZanLog.error(tag, e, "selectDepartment error")
                        view?.showError()
                    }
                }))
    }

    fun setView(view: DepartmentChoiceView) {
        this.view = view
    }

    override fun attach(view: IView) {
        // Throws ClassCastException if the view does not implement DepartmentChoiceView.
        this.setView(view as DepartmentChoiceView)
    }

    override fun detach() {
        // Only requests are cancelled; the view reference is kept until setView replaces it.
        this.subscriptions.clear()
    }

    interface DepartmentChoiceView : IView {

        fun showDeptInfo(deptInfo: DepartmentInfo)

        fun showDepartmentList(list: List<DepartmentInfo>?)

        fun showDepartmentListError()

        fun showError()
    }
}
