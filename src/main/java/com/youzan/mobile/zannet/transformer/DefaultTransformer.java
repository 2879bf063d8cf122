package com.youzan.mobile.zannet.transformer;

/**
 * The same io-to-main switch under the name the recharge presenters use.
 */
public class DefaultTransformer<T> extends SchedulerTransformer<T> {
}
