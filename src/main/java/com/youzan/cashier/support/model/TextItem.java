package com.youzan.cashier.support.model;

/**
 * Text printed in print mode 2: the section's character size is not applied to it.
 */
public class TextItem extends PrintItem {

}
