/*
 * Nests a source-only marker annotation for type values inside a holder class.
 */
package com.youzan.meiye.common.constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LoginConstants {

    class Aid {

        @Retention(RetentionPolicy.SOURCE)
        public @interface AidType {
        }
    }
}
