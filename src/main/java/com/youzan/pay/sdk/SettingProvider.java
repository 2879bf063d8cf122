/*
 * Supplies a CashierSetting for a device serial number. FixedSettingProvider ignores the serial
 * and always emits the single setting it was built with.
 */
package com.youzan.pay.sdk;

public interface SettingProvider {
    /**
     * 根据设备SN获取收银机设置信息
     * @param serialNumber SN
     * @return 设置信息
     */
    rx.Observable<CashierSetting> getSetting(String serialNumber);

    class FixedSettingProvider implements SettingProvider {
        private final CashierSetting setting;

        public FixedSettingProvider(CashierSetting setting) {
            this.setting = setting;
        }

        @Override
        public rx.Observable<CashierSetting> getSetting(String serialNumber) {
            return rx.Observable.just(setting);
        }
    }
}
