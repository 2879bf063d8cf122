/*
 * Shows the departments the account can switch to. The current department is marked with a
 * "chosen" label, and every other row gets a radio button. initViews reads the current department
 * from the store and builds the list, and initData starts loading through onErrorRetry, so the
 * first load and a retry follow the same path. A row tap and a radio check both end in
 * onDepartmentPicked, which asks the presenter to bind any department other than the current one.
 * On success, showDeptInfo closes the screen with a toast; on failure, showError rebinds the rows.
 */
package com.youzan.meiye.main.ui

import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.youzan.meiye.accountapi.AccountApi
import com.youzan.meiye.accountapi.model.DepartmentInfo
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.common.base.RxActivity
import com.youzan.meiye.common.widget.DividerItemDecoration
import com.youzan.meiye.main.R
import com.youzan.meiye.main.presenter.DepartmentChoicePresenter
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.titan.HeaderFooterAdapter
import com.youzan.titan.SingleLayoutAdapter
import com.youzan.titan.TitanRecyclerView
import com.youzan.titan.holder.ViewHolder
import com.youzan.titan.internal.AdapterHelper
import com.youzan.yzimg.YzImgView

@AutoLifePresenterClass
class DepartmentChoiceActivity : RxActivity(),
        DepartmentChoicePresenter.DepartmentChoiceView,
        AdapterHelper.OnItemClickListener {

    private var adapter: HeaderFooterAdapter<DepartmentInfo>? = null
    /**
     * Read once in initViews and never updated, because a successful switch finishes the activity.
     */
    private var currentDepartment: DepartmentInfo? = null

    @AutoLifePresenter
    private var presenter: DepartmentChoicePresenter? = null

    override fun onBeforeCreate() {
        super.onBeforeCreate()
        presenter = DepartmentChoicePresenter()
    }

    override fun getContainerLayoutId(): Int {
        return R.layout.setting_activity_dept_list
    }

    override fun initViews() {

        setTitle(R.string.setting_dept_title)

        val store = AccountApi.getInstance().store
        currentDepartment = store.departmentOrEmpty

        val deptRecyclerView = viewFinder.findView<TitanRecyclerView>(R.id.select_dept_recycler_view)
        adapter = createAdapter()
        deptRecyclerView.layoutManager = LinearLayoutManager(this)
        deptRecyclerView.setHasFixedSize(true)
        deptRecyclerView.adapter = adapter
        deptRecyclerView.addItemDecoration(DividerItemDecoration(0, getContext()))
        adapter?.isLoadMoreEnabled = false
        deptRecyclerView.setOnItemClickListener(this)
    }

    override fun initData() {
        // Reuses the retry path so the first load and a user retry make the same presenter call.
        onErrorRetry()
    }

    override fun onErrorRetry() {
        super.onErrorRetry()
        presenter?.loadDepartmentList()
    }

    private fun createAdapter(): SingleLayoutAdapter<DepartmentInfo> {
        return object : SingleLayoutAdapter<DepartmentInfo>(R.layout.item_dept_list, arrayListOf()) {

            override fun bindItem(holder: ViewHolder, position: Int, item: DepartmentInfo?) {
                super.bindItem(holder, position, item)

                val iconView: YzImgView = holder.get(R.id.img_dept_logo)
                val nameTextView: TextView = holder.get(R.id.tv_dept_name)
                val chosenView: TextView = holder.get(R.id.tv_dept_select)
                val checkView: AppCompatRadioButton = holder.get(R.id.rb_dept_select)

                iconView.loadUrl(item?.logo)
                nameTextView.text = item?.deptName

                /**
                 * 当前已选中，则显示已选中标志，否则显示选中按钮
                 */
                if (currentDepartment?.deptId == item?.deptId) {
                    chosenView.visibility = View.VISIBLE
                    checkView.visibility = View.GONE
                } else {
                    chosenView.visibility = View.GONE
                    checkView.visibility = View.VISIBLE

                    // Holders are recycled, so the radio is unchecked while the previous item's
                    // listener is still attached. That listener then fires with false, which it
                    // ignores, and only afterwards is the listener for this item installed.
                    checkView.isChecked = false
                    checkView.setOnCheckedChangeListener { _, checked ->
                        if (checked) {
                            onDepartmentPicked(item)
                        }
                    }
                }
            }
        }
    }

    private fun onDepartmentPicked(info: DepartmentInfo?) {
        // A pick that matches the current department is ignored, so tapping the chosen row does
        // nothing. Any other pick is sent to be bound, and info must be non-null for that.
        if (info?.deptId != currentDepartment?.deptId) {
            presenter?.selectDepartment(info!!)
        }
    }

    override fun setLoading(loading: Boolean) {

    }

    /**
     * Rebinding each row runs the reset in bindItem again, which clears a radio left checked by
     * the failed switch.
     */
    override fun showError() {
        adapter?.notifyDataSetChanged()
    }

    override fun onItemClick(parent: RecyclerView?, view: View?, position: Int, id: Long) {
        // Row taps use the same path as radio checks, so both obey the same current-department
        // check.
        onDepartmentPicked(adapter?.getItem(position))
    }

    override fun showDeptInfo(deptInfo: DepartmentInfo) {
        finish()
        // Uses the switch_success string formatted with the newly bound department's name.
        ToastHelper.showMessage(getString(R.string.switch_success, deptInfo.deptName))
    }

    override fun showDepartmentList(list: List<DepartmentInfo>?) {
        hideStatusViews()
        // Clears the old rows first, so a retry replaces the list instead of appending to it.
        adapter?.clearItems()
        adapter?.addItems(list)
        adapter?.notifyDataSetChanged()
    }

    override fun showDepartmentListError() {
        showErrorView()
    }
}
