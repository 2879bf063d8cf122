package com.youzan.meiye.main.presenter

import com.youzan.meiye.accountapi.MeiyeAccount
import com.youzan.meiye.accountapi.model.AccountInfo
import com.youzan.meiye.accountapi.model.DepartmentInfo
import com.youzan.meiye.base.presenter.IPresenter
import com.youzan.meiye.base.presenter.IView
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.mobile.zannet.exception.NetException
import com.youzan.mobile.zannet.f.ProgressSubscriber

class DepartmentChoicePresenter : IPresenter {

    /**
     * Every callback goes through view?., so results that arrive with no view attached are
     * dropped.
     */
    private var view: DepartmentChoiceView? = null
    private val tag = "DepartmentChoicePresenter"
    private val subscriptions = rx.f.b()

    /**
     * 获取当前部门信息并保存
     */
    private fun loadDeptInfo() {
        subscriptions.a(MeiyeAccount.get().shopApi
                .fetchDepartment()
                .b(object : ProgressSubscriber<DepartmentInfo>(view?.getContext()) {
                    override fun onNext(departmentInfo: DepartmentInfo) {
                        ZanLog.info(tag, "getDeptInfo success data = " + JsonUtil.toJson(departmentInfo))
                        MeiyeAccount.get().accountStore.saveDepartment(departmentInfo)
                        view?.showDeptInfo(departmentInfo)
                    }

                    override fun onNetError(e: NetException) {
                        // The base subscriber's handling runs before the view is notified.
                        super.onNetError(e)
                        ZanLog.error(tag, e, "getDeptInfo error")
                        // Switch failures and fetch failures both end here, so the view cannot
                        // tell which step failed.
                        view?.showError()
                    }
                }))
    }

    fun loadDepartmentList() {
        subscriptions.a(MeiyeAccount.get().shopApi
                .servingDepartments
                .b(object : ProgressSubscriber<List<DepartmentInfo>>(view?.getContext()) {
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
        subscriptions.a(MeiyeAccount.get().accountRemote
                .switchDepartment(deptInfo.kdtId, deptInfo.deptId)
                .b(object : ProgressSubscriber<AccountInfo>(view?.getContext()) {
                    override fun onNext(accountInfo: AccountInfo) {
                        // The picked department is stored before the refetch, so the store already
                        // holds it if the follow-up fetch fails. A successful fetch then
                        // overwrites it with the server's version.
                        MeiyeAccount.get().accountStore.saveDepartment(deptInfo)
                        // The view is told only after this fetch succeeds, so showDeptInfo always
                        // receives server data.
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
        // Any IView that is not a DepartmentChoiceView throws ClassCastException here.
        this.setView(view as DepartmentChoiceView)
    }

    override fun detach() {
        this.subscriptions.a()
    }

    interface DepartmentChoiceView : IView {

        fun showDeptInfo(deptInfo: DepartmentInfo)

        fun showDepartmentList(list: List<DepartmentInfo>?)

        fun showDepartmentListError()

        fun showError()
    }
}
