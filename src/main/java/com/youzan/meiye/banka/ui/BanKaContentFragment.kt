/*
 * Shows a paged list of cards in a RecyclerView and reports taps on them. CardListPresenter drives
 * the list through the CardListView callbacks: showCards replaces the rows, appendCards adds the
 * next page, setLoading toggles the refresh indicator and setHasMore toggles load-more.
 * initPresenter creates the presenter, initData builds the adapter, and initViews starts the first
 * load. Tapping a row posts the card on the EventBus, and the QR button on a row opens
 * QrDialogFragment using the texts that row already shows. appendCards and onItemClick use adapter
 * with !!, so they must not run before initData has assigned it.
 */
package com.youzan.meiye.banka.ui

import android.content.Intent
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.youzan.meiye.banka.R
import com.youzan.meiye.base.annotations.AutoLifePresenter
import com.youzan.meiye.base.annotations.AutoLifePresenterClass
import com.youzan.meiye.base.utils.AmountUtil
import com.youzan.meiye.base.utils.JsonUtil
import com.youzan.meiye.base.utils.StringUtil
import com.youzan.meiye.common.bus.EventBus
import com.youzan.meiye.common.constants.bankcard.BankCardConstants
import com.youzan.meiye.common.presenter.CardListPresenter
import com.youzan.meiye.common.system.BaseListFragment
import com.youzan.meiye.common.system.QrDialogFragment
import com.youzan.meiye.goodsapi.model.card.MeiyeCard
import com.youzan.meiye.ui.common.ToastHelper
import com.youzan.mobile.zanlog.ZanLog
import com.youzan.titan.SingleLayoutAdapter
import com.youzan.titan.holder.ViewHolder
import com.youzan.titan.internal.AdapterHelper

/**
 * 卡片列表
 *
 * @name BanKaContentFragment
 */
@AutoLifePresenterClass
class BanKaContentFragment : BaseListFragment(), CardListPresenter.CardListView, AdapterHelper.OnItemClickListener {

    /**
     * Assigned only in initPresenter. Until then every presenter?. call (refresh, loadNextPage,
     * detach) does nothing.
     */
    @AutoLifePresenter()
    private var presenter: CardListPresenter? = null
    /**
     * Passed to the adapter as its initial data when initData builds it.
     */
    private val cardList: ArrayList<MeiyeCard> = ArrayList()
    /**
     * Stays null until initData runs. onItemClick and appendCards dereference it with !!, so
     * calling either one earlier throws.
     */
    private var adapter: SingleLayoutAdapter<MeiyeCard>? = null

    /**
     * 点击卡片
     */
    override fun onItemClick(recyclerView: RecyclerView, view: View, position: Int, id: Long) {
        // The Intent only carries the event to the EventBus and no activity is started. Receivers
        // match the action BAN_KA_SELECTED_CARD_EVENT and read the card from "EXTRA_CARD_ENTITY".
        val intent = Intent(BankCardConstants.BAN_KA_SELECTED_CARD_EVENT)
        intent.putExtra("EXTRA_CARD_ENTITY",
            adapter!!.getItem(position))
        EventBus.getInstance().post(intent)
    }

    /**
     * Replaces the list with a fresh first page through the base class.
     */
    override fun showCards(cards: List<MeiyeCard>) {
        refreshData(cards)
    }

    /**
     * Adds a later page after the rows already present.
     */
    override fun appendCards(cards: List<MeiyeCard>) {
        adapter!!.addItems(cards)
    }

    /**
     * The empty view is re-evaluated only once loading ends, so it is not shown while a request is
     * still running.
     */
    override fun setLoading(loading: Boolean) {
        setRefreshing(loading)
        if (!loading) {
            updateEmptyView()
        }
    }

    /**
     * The presenter decides whether another page exists, and load-more follows that result.
     */
    override fun setHasMore(loadMore: Boolean) {
        setLoadMoreEnabled(loadMore)
    }

    override fun refresh() {
        presenter?.refresh()
    }

    override fun showError() {
        ToastHelper.showToast(R.string.no_data_net_error)
    }

    /**
     * The presenter is detached before the base class handles onDetach.
     */
    override fun onDetach() {
        presenter?.detach()
        super.onDetach()
    }

    override fun initPresenter() {
        presenter = CardListPresenter()
    }

    /**
     * Opening the view triggers the first page load.
     */
    override fun initViews() {
        refresh()
    }

    override fun onLoadMore() {
        presenter?.loadNextPage()
    }

    override fun initData() {
        adapter = object : SingleLayoutAdapter<MeiyeCard>(R.layout.banka_layout_card_list_item, cardList) {
            override fun bindItem(holder: ViewHolder?, position: Int, item: MeiyeCard?) {
                // The views are looked up on every bind, and each of them is reset below. Rows are
                // recycled, so a view left unset could keep a value from an earlier card.
                val rootLayout = holder!!.getView(R.id.banka_root_layout) as View
                val qrSendBtn = holder.getImageView(R.id.banka_qr_send_btn) as ImageView
                val cardNameTv = holder.getTextView(R.id.banka_card_name_tv) as TextView
                val subTitleTv = holder.getTextView(R.id.banka_sub_title_tv) as TextView
                val amountTv = holder.getTextView(R.id.banka_amount_tv) as TextView
                val giftSendTv = holder.getTextView(R.id.banka_gift_send_tv) as TextView

                //卡名称
                cardNameTv.text = item?.cardName
                //价格
                amountTv.text = AmountUtil.formatTrimmedWithUnit(item?.cardPrice ?: 0L)

                //赠送金额
                if ((item?.prepaidGiftPrice ?: 0L) > 0L) {
                    // The gift line shows only when prepaidGiftPrice is above 0. A null item or
                    // price counts as 0 and hides the line.
                    giftSendTv.visibility = View.VISIBLE
                    val format = getString(R.string.goods_card_gift_send)
                    giftSendTv.text =
                        String.format(format,
                            AmountUtil.formatYuanTrimmed(item!!.prepaidGiftPrice))
                } else giftSendTv.visibility = View.GONE

                // Collects the subtitle parts for the card type, joined with ",".
                val builder = StringBuilder()
                when {
                //计次卡
                    item != null && item.cardType == 1 -> {
                        //卡背景颜色
                        rootLayout.background = ResourcesCompat.getDrawable(resources,
                            R.drawable.selector_time_card_gradient_corner_bg,
                            null)
                        //服务项数目
                        if (item.timesRightsList != null && item.timesRightsList.size > 0) {
                            // Adds up the values of the rights. For example, two rights with
                            // values 3 and 5 are formatted as count 2, times 8.
                            var times = 0
                            for (i in 0 until item.timesRightsList.size) {
                                times += item.timesRightsList[i].value.toInt()
                            }
                            val format = getString(R.string.banka_card_sub_title_times)
                            builder.append(String.format(format, item.timesRightsList.size, times))
                        }
                        //赠送的次数
                        if (item.giftRightsList != null && item.giftRightsList.size > 0) {
                            // Gift rights are summed the same way and appended after the times
                            // part, if there is one.
                            var times = 0
                            for (i in 0 until item.giftRightsList.size) {
                                times += item.giftRightsList[i].value.toInt()
                            }
                            // The comma is added only when an earlier part exists, so the subtitle
                            // never starts with ",".
                            if (builder.toString().isNotEmpty()) builder.append(",")
                            val format = getString(R.string.banka_card_sub_title_times_gift)
                            builder.append(String.format(format, item.giftRightsList.size, times))
                        }
                    }
                //折扣卡
                    item != null && item.cardType == 2 -> {
                        //卡背景颜色
                        rootLayout.background = ResourcesCompat.getDrawable(resources,
                            R.drawable.selector_discount_card_gradient_corner_bg,
                            null)
                        //折扣品类数目
                        var discount: Long = 100
                        // Keeps the lowest value, starting from 100. For example, values 85 and 70
                        // give 70, which formatTenths then formats. If the list is empty, nothing
                        // is appended.
                        if (item.discountRightsList != null && item.discountRightsList.size > 0) {
                            for (i in 0 until item.discountRightsList.size) {
                                if (item.discountRightsList[i].value < discount)
                                    discount = item.discountRightsList[i].value.toLong()
                            }
                            val format = getString(R.string.banka_card_sub_title_discount)
                            builder.append(String.format(format,
                                item.discountRightsList.size,
                                StringUtil.formatTenths(discount.toInt())))
                        }
                        // The whole-store discount is appended only when it is above 0.
                        if (item.allDiscountValue > 0) {
                            if (builder.toString().isNotEmpty()) builder.append(",")
                            val format = getString(R.string.banka_card_sub_title_discount_all)
                            builder.append(String.format(format, StringUtil.formatTenths(item.allDiscountValue)))
                        }
                    }
                //门店卡
                    item != null && item.cardType == 3 -> {
                        //卡背景颜色
                        rootLayout.background = ResourcesCompat.getDrawable(resources,
                            R.drawable.selector_store_card_gradient_corner_bg, null)
                        //折扣品类数目
                        if (item.discountRightsList != null && item.discountRightsList.size > 0) {
                            // Store cards show only how many rights they have, not their values.
                            val format = getString(R.string.banka_card_sub_title_store_discount)
                            builder.append(String.format(format, item.discountRightsList.size))
                        }
                        if (item.giftRightsList != null && item.giftRightsList.size > 0) {
                            if (builder.toString().isNotEmpty()) builder.append(",")
                            val format = getString(R.string.banka_card_sub_title_store_gift)
                            builder.append(String.format(format, item.giftRightsList.size))
                        }
                    }
                    else -> {
                        // Any other type, or a null item, gets a black background and an empty
                        // subtitle. Every branch sets the background, so a recycled row never
                        // keeps the background of the previous card type.
                        rootLayout.setBackgroundColor(ResourcesCompat.getColor(resources,
                            R.color.black,
                            null))
                    }
                }

                // Always assigned, even when empty, so text from a previous card does not remain.
                subTitleTv.text = builder.toString()

                //点击售卖
                qrSendBtn.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View) {
                            ZanLog.info(this@BanKaContentFragment.logTag,
                                "显示二维码弹窗 Data = ${JsonUtil.toJson(item)}")
                            // The tap is logged first. If the card has no QR image, no dialog
                            // opens.
                            if (StringUtil.isBlank(item?.qrUrlBase64)) return
                            val ft = fragmentManager?.beginTransaction()
                            // Any dialog with this tag is removed in the same transaction that
                            // shows the new one, so only one QR dialog stays open. If
                            // fragmentManager is null, ft is null and nothing is removed.
                            val prev = fragmentManager?.findFragmentByTag("banka_card_list_qr_dialog")
                            if (prev != null && ft != null) {
                                ft.remove(prev)
                            }
                            // The dialog takes the texts the row already displays instead of
                            // formatting them again, so the subtitle, price and gift lines match
                            // the list item exactly.
                            QrDialogFragment.newInstance(item!!.qrUrlBase64,
                                item.cardName,
                                subTitleTv.text.toString(),
                                amountTv.text.toString(),
                                giftSendTv.text.toString(),
                                getString(R.string.qr_dialog_tips_scan))
                                .show(ft, "banka_card_list_qr_dialog")
                        }
                    })
            }
        }
        setLayoutManager(LinearLayoutManager(context))
        setAdapter(adapter)
        // Load-more starts enabled. setHasMore later turns it off when the presenter reports that
        // no further pages exist.
        setLoadMoreEnabled(true)
        setOnItemClickListener(this@BanKaContentFragment)
    }
}
