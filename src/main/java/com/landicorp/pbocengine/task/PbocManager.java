/*
 * Coordinates the three card readers behind one bit mask. startModules starts the magnetic,
 * contact and contactless helpers named in the mask, and the first helper to report closes the
 * other two, so one card wins. startCardRead adds a single main-looper timeout that any module
 * callback cancels before forwarding. Magnetic errors go out as onModuleError, contact-card errors
 * as onModuleWarn and contactless errors as onModuleStatus. Results arrive as an InfoRecord,
 * channel data or a card Handle. reset cancels the timer and closes every helper, while
 * stopModules closes only the masked ones.
 */
package com.landicorp.pbocengine.task;

import android.os.Handler;
import android.os.Looper;

import com.landicorp.android.eptapi.request.Handle;
import com.landicorp.pbocengine.data.InfoRecord;

/**
 * PBOC 流程管理器，串联多模块启动、超时控制与回调分发。
 */
public class PbocManager {
    /**
     * The helpers are shared singletons, so a close issued here also ends a read started on them
     * elsewhere.
     */
    private MagCardHelper magHelper = MagCardHelper.getInstance();
    private CpuCardHelper cpuHelper = CpuCardHelper.getInstance();
    private RfCardHelper rfHelper = RfCardHelper.getInstance();

    private static final PbocManager sManager = new PbocManager();
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending timeout task, or null. It is kept so that startTimeout or a module callback can
     * remove it from the handler.
     */
    private Runnable timeoutRunnable;

    // 模块位：1 磁条卡，2 IC卡，4 非接卡
    public static int buildModuleMask(boolean enableMag, boolean enableCpu, boolean enableRf) {
        // buildModuleMask(true, false, true) sets bits 1 and 4 and returns 5, which startModules
        // reads as magnetic plus contactless.
        int mask = 0;
        if (enableMag) {
            mask |= 1;
        }
        if (enableCpu) {
            mask |= 2;
        }
        if (enableRf) {
            mask |= 4;
        }
        return mask;
    }

    private PbocManager() {}

    public static PbocManager getInstance() {
        return sManager;
    }

    private void startTimeout(final int timeoutSeconds, final TimeoutListener listener) {
        // Cancelling first keeps at most one timeout pending, so a second startCardRead replaces
        // the timer instead of adding one.
        cancelTimeoutTask();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                // onTimeout only notifies and stops no module; the readers keep running until
                // reset or stopModules is called.
                listener.onTimeout();
            }
        };
        // A non-positive timeout falls back to 30 seconds, so a value of 0 posts the task 30000 ms
        // later.
        int second = timeoutSeconds <= 0 ? 30 : timeoutSeconds;
        timeoutHandler.postDelayed(timeoutRunnable, second * 1000);
    }

    private void cancelTimeoutTask() {
        if (timeoutRunnable != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            // Cleared after removal so a repeated cancel does nothing.
            timeoutRunnable = null;
        }
    }

    public void stopModules(int type) {
        // Each bit is tested on its own, so a mask of 7 closes all three helpers and 0 closes
        // none.
        boolean enableMagCard = (type & 1) != 0;
        boolean enableCpuCard = (type & 2) != 0;
        boolean enableRfCard = (type & 4) != 0;
        if (enableMagCard) {
            magHelper.close();
        }
        if (enableCpuCard) {
            cpuHelper.close();
        }
        if (enableRfCard) {
            rfHelper.close();
        }
    }

    public void startCardRead(int type, int timeoutSeconds, final TimeoutListener listener) {
        // The timer is armed before any module starts, so even a reader that fails at once still
        // cancels it through the wrapper below.
        startTimeout(timeoutSeconds, listener);
        startModules(type, new ModuleListener() {
            // Each wrapper cancels the timeout before forwarding, so once any module has reported,
            // onTimeout can no longer fire.
            @Override
            public void onModuleError(int type, String message) {
                cancelTimeoutTask();
                listener.onModuleError(type, message);
            }

            @Override
            public void onModuleData(int type, byte[] data) {
                cancelTimeoutTask();
                listener.onModuleData(type, data);
            }

            @Override
            public void onModuleDriver(Handle driver) {
                cancelTimeoutTask();
                listener.onModuleDriver(driver);
            }

            @Override
            public void onModuleResult(InfoRecord record) {
                cancelTimeoutTask();
                listener.onModuleResult(record);
            }

            @Override
            public void onModuleWarn(int type, String message) {
                cancelTimeoutTask();
                listener.onModuleWarn(type, message);
            }

            @Override
            public void onModuleStatus(int type, String message) {
                cancelTimeoutTask();
                listener.onModuleStatus(type, message);
            }
        });
    }

    public void startModules(int type, final ModuleListener listener) {
        boolean enableMagCard = (type & 1) != 0;
        boolean enableCpuCard = (type & 2) != 0;
        boolean enableRfCard = (type & 4) != 0;
        if (enableMagCard) {
            magHelper.readMagCard(new MagCardHelper.MagReadListener() {
                @Override
                public void onError(int type, String message) {
                    // 6 is 2 | 4, so a magnetic event closes the contact and contactless readers
                    // and leaves the magnetic one as its helper left it.
                    stopModules(6);
                    listener.onModuleError(type, message);
                }

                @Override
                public void onSuccess(InfoRecord infoRecord) {
                    stopModules(6);
                    listener.onModuleResult(infoRecord);
                }
            });
        }

        if (enableCpuCard) {
            cpuHelper.detectCpuCard(new CpuCardHelper.DetectListener() {
                @Override
                public void onDetected() {
                    // 5 is 1 | 4, closing the magnetic and contactless readers once a contact card
                    // is detected. The contact-card listening itself is not closed here while the
                    // card is powered on.
                    stopModules(5);
                    cpuHelper.powerOnCpuCard(new CpuCardHelper.PowerOnListener() {
                        @Override
                        public void onError(int code, String message) {
                            // Power-on failures are forwarded as warnings, not errors, carrying
                            // the helper's code (3, 99 or 100).
                            listener.onModuleWarn(code, message);
                        }

                        @Override
                        public void onData(int channelId, byte[] data) {
                            listener.onModuleData(channelId, data);
                        }
                    });
                }

                @Override
                public void onError(int type, String message) {
                    stopModules(5);
                    listener.onModuleWarn(type, message);
                }
            });
        }

        if (enableRfCard) {
            rfHelper.activateCard(new RfCardHelper.RfActivateListener() {
                @Override
                public void onError(int type, String message) {
                    // 3 is 1 | 2, closing the magnetic and contact readers. Errors from both the
                    // activation and the read step of this path go out as onModuleStatus.
                    stopModules(3);
                    listener.onModuleStatus(type, message);
                }

                @Override
                public void onActivated(final String apiType) {
                    stopModules(3);
                    // apiType is "PRO" or "TYPEB" as chosen in activateCard; the handle the query
                    // returns is forwarded as onModuleDriver.
                    rfHelper.readRfCard(apiType, new RfCardHelper.RfReadListener() {
                        @Override
                        public void onError(int type, String message) {
                            listener.onModuleStatus(type, message);
                        }

                        @Override
                        public void onCard(Handle deviceHandle) {
                            listener.onModuleDriver(deviceHandle);
                        }
                    });
                }
            });
        }
    }

    /**
     * 停止所有模块并取消超时任务。
     */
    public void reset() {
        // The timer is cancelled first so a pending onTimeout cannot fire after the modules are
        // closed.
        cancelTimeoutTask();
        stopAll();
    }

    /**
     * 停止所有模块。
     */
    public void stopAll() {
        magHelper.close();
        cpuHelper.close();
        rfHelper.close();
    }

    public interface ModuleListener {
        void onModuleError(int type, String message);

        void onModuleData(int channelId, byte[] data);

        void onModuleDriver(Handle deviceHandle);

        void onModuleResult(InfoRecord infoRecord);

        void onModuleWarn(int type, String message);

        void onModuleStatus(int type, String message);
    }

    public interface TimeoutListener extends ModuleListener {
        void onTimeout();
    }
}
