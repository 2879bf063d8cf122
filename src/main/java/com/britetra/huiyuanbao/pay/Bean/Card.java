package com.britetra.huiyuanbao.pay.Bean;

/**
 * How the card was read: magnetic stripe or chip.
 */
public enum Card {
    SwipeCard, ICCard
}
