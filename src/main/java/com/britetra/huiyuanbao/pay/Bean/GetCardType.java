package com.britetra.huiyuanbao.pay.Bean;

/**
 * Card entry: swiped, inserted chip or tapped chip.
 */
public enum GetCardType {
    swipe, contactIC, contactlessIC
}
