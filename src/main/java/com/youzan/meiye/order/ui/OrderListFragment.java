package com.youzan.meiye.order.ui;

import android.os.Bundle;

import com.ogaclejapan.smarttablayout.utils.v4.Bundler;

public class OrderListFragment extends BaseOrderListFragment {

    private int orderStatus = 0;

    /**
     * Returns only the argument Bundle, not a fragment; the "order_status" key must match the one
     * read in onCreate.
     */
    public static Bundle newInstance(int orderStatus) {
        final Bundler bundler = new Bundler();
        bundler.putInt("order_status", orderStatus);
        return bundler.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Read before calling super so the status is set when the base class code runs; without
        // arguments it stays 0.
        if (getArguments() != null) {
            orderStatus = getArguments().getInt("order_status");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getOrderStatus() {
        return orderStatus;
    }
}
