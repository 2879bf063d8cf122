/*
 * Acquires the terminal's magnetic-stripe reader, smart-card reader and PIN pad, and stamps the
 * payment request with the terminal and merchant numbers from PosTerminalHelper. startReading
 * starts a CardReadTask, an AsyncTask whose background loop opens both readers, registers swipe
 * and card-present listeners with 60000 ms timeouts, then polls every 100 ms until it is
 * cancelled, both detection flags are set, or it is stopped. Listeners report codes through
 * publish, which are handled on the UI thread: -3 and -4 close the devices, while -1, -2 and -5
 * show a message and re-arm listening two seconds later on a Timer thread. The cancelled flag is
 * shared by the reader and its task.
 */
package com.youzan.pay.channel_sdk.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.unionpay.cloudpos.DeviceException;
import com.unionpay.cloudpos.POSTerminal;
import com.unionpay.cloudpos.msr.MSRDevice;
import com.unionpay.cloudpos.pinpad.PINPadDevice;
import com.unionpay.cloudpos.smartcardreader.SmartCardReaderDevice;
import com.youzan.pay.channel_sdk.listener.CardSwipeListener;
import com.youzan.pay.channel_sdk.listener.SmartCardListener;
import com.youzan.pay.channel_sdk.bean.PayRequest;
import com.youzan.pay.channel_sdk.device2.PosTerminalHelper;
import com.youzan.pay.channel_sdk.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷卡处理类
 */
public class CardReader {
	/**
	 * Receives UI messages: showMessage sends what 0 with arg1 1, and sendPrompt sends what 2 with
	 * the text as obj.
	 */
	private Handler handler;
	// 设备
	private MSRDevice msrDevice;
	private SmartCardReaderDevice smartCardDevice;
	private PINPadDevice pinPadDevice;
	// 商家编号和终端编号
	private String serialNo;
	private String terminalId;
	private PayRequest request;
	// 刷卡方式
	private int readMode;
	private Context context;
	// is cannel
	private boolean cancelled = false;
	// 卡交易处理
	CardTransaction listener;

	/**
	 * The request must be non-null, because it is written to during construction.
	 */
	public CardReader(Context context, Handler handler, PayRequest request) {
		this.context = context;
		this.handler = handler;
		this.request = request;
		// 获取终端设备
		posHelper = PosTerminalHelper.getInstance();
		// 获取商户号和终端号
		serialNo = posHelper.getMerchantNo(context);
		terminalId = posHelper.getTerminalNo(context);
		// The caller's request object is updated in place, so it carries both numbers before any
		// read starts.
		request.setTerminalNo(terminalId);
		request.setMerchantNo(serialNo);
		// 刷卡设备
		msrDevice = (MSRDevice) POSTerminal.getInstance(context).getDevice(
				"cloudpos.device.msr");
		// IC卡设备
		smartCardDevice = (SmartCardReaderDevice) POSTerminal
				.getInstance(context).getDevice("cloudpos.device.smartcardreader");
		// 密码设备
		pinPadDevice = (PINPadDevice) POSTerminal.getInstance(context)
				.getDevice("cloudpos.device.pinpad");
	}

	public void setListener(CardTransaction listener) {
		this.listener = listener;
	}

	/**
	 * 打开设备
	 */
	public void openDevices() {
		// Both readers share one try block: if the stripe reader's open throws, the smart-card
		// reader is never opened and the failure is only logged.
		try {
			msrDevice.open();
			smartCardDevice.open();
		} catch (Exception e) {
			Logger2.info("youzan-pos", "\u65e0\u6cd5\u6253\u5f00\u5237\u5361\u8bbe\u5907\u3002");
			e.printStackTrace();
		}
	}

	PosTerminalHelper posHelper;

	// 开始读卡
	public void startReading(int slot) {
		// A fresh task is built on each call because an AsyncTask instance can execute only once.
		// The slot and the reset flag are stored before execute, so the background loop sees them.
		CardReadTask readTask = new CardReadTask();
		this.readMode = slot;
		cancelled = false;
		readTask.execute();
	}

	// 取消刷卡
	public void cancel() {
		// Only sets the flag. The background loop notices it on its next 100 ms wake and publishes
		// -4, which closes the devices.
		cancelled = true;
	}

	// 关闭设备
	public void closeDevices() {
		// If closing the stripe reader throws, the smart-card reader is left open.
		try {
			msrDevice.close();
			smartCardDevice.close();
		} catch (Exception e) {
			Logger2.info("youzan-pos", "");
			e.printStackTrace();
		}

	}

	/**
	 * 读卡
	 * 
	 */
	public class CardReadTask extends AsyncTask<String, Integer, Drawable[]> {
		
		private CardSwipeListener swipeListener;
		private SmartCardListener icListener;
		/**
		 * Set by the listeners. The loop ends only when both this flag and icDetected are true.
		 */
		private boolean swipeDetected = false;
		private boolean icDetected = false;
		private boolean stopped = false;
		private int resultCode = 0;
		
		/**
		 * The listeners get this task so they can call publish, setSwipeDetected,
		 * setInsertDetected and setStopped on it.
		 */
		public CardReadTask() {
			swipeListener = new CardSwipeListener(this, pinPadDevice, handler, request);
			icListener = new SmartCardListener(this, pinPadDevice, smartCardDevice, handler, request);
		}
		
		/**
		 * Used by the retry timers: it closes and reopens both readers to reset them, then
		 * re-registers the same listeners with fresh 60 s timeouts. It runs on the Timer's thread,
		 * not the UI thread.
		 */
		public void startListening(){
			closeDevices();
			Logger2.info("youzan-pos", "");
			openDevices();
			try {
				msrDevice.listenForSwipe(swipeListener,60000);
				smartCardDevice.listenForCardPresent(icListener,60000);
			} catch (DeviceException e) {
				e.printStackTrace();
			}
		}
		
		public void showMessage(String msg){
			Message message = new Message();
			message.what = 0;
			message.arg1 = 1;
			message.obj = msg;
			handler.sendMessage(message);
		}
		
		public void setInsertDetected(boolean icDetected) {
			this.icDetected = icDetected;
		}

		// 读取完成
		protected void handleResult(Drawable[] result) {
			super.onPostExecute(result);
			switch (resultCode) {
			case 1:
				Logger2.info("", "");
				break;
			case 2:
				Logger2.info("", "");
				break;
			case 13:
				Logger2.info("", "");
				break;

			default:
				break;
			}
		}

		// 在后台线程中读取
		protected Drawable[] readCard(String... arg0) {
			icListener.setSlotNo(readMode);
        	icListener.setAmount(serialNo);
        	icListener.setTransType(terminalId);
			openDevices();
			try {
				// The transaction is attached before listening starts, so a card detected at once
				// already has its session.
				swipeListener.setSession(listener);
				icListener.setSession(listener);
				msrDevice.listenForSwipe(swipeListener,60000);
				smartCardDevice.listenForCardPresent(icListener,60000);
			} catch (DeviceException e) {
				e.printStackTrace();
			}
			// The loop's only exits are the three returns. For example, cancel() called 250 ms in
			// is seen at the third wake, about 300 ms, and ends the task with -4.
			boolean read = true;
			while (read) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 取消检测
				if (cancelled) {
					publishProgress(resultCode = -4);
					return null;
				}
				// 刷卡检测
				if (swipeDetected& icDetected) {
					publishProgress(resultCode = -3);
					return null;
				}
				// 结束循环
				if (stopped) {
					publishProgress(resultCode = -3);
					return null;
				}
			}
			return null;
		}

		/**
		 * Exposes the protected publishProgress so that listeners outside the task can post codes
		 * to handleProgress.
		 */
		public void publish(Integer... values) {
			publishProgress(values);
		}

		// 取消读取
		public void cancelRead() {
			// Sets the outer reader's flag, the same one cancel() sets, which the loop polls.
			cancelled = true;
		}

		// 发送提示信息
		public void sendPrompt(String info) {
			handler.sendMessage(handler.obtainMessage(2, info));
		}

		// 读取状态检测，处理不同通知结果
		protected void handleProgress(Integer... values) {
			super.onProgressUpdate(values);
			// Only the first value is used. Unknown codes fall to default and are ignored.
			switch (values[0]) {
            case -5:
            	showMessage("\u672c\u5361\u4e0d\u652f\u6301\u94f6\u884c\u5361\u4ea4\u6613\uff0c\u8bf7\u6362\u5361");
            	// Each retry uses its own Timer. The task cancels its own Timer once it fires, so
            	// the Timer's thread ends after one re-arm 2000 ms later.
            	Timer cardErrorRetryTimer = new Timer();
    			cardErrorRetryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						cardErrorRetryTimer.cancel();
						startListening();
					}
				}, 2000);
				break;
			case 1:
			case 13:
				sendPrompt("\u8bfb\u53d6\u4e2d\uff0c\u8bf7\u52ff\u79fb\u5f00IC\u5361");
				break;
			// 取消
			case -4:
				// Cancel (-4) and normal end (-3) both close the readers. The loop has already
				// returned, so nothing more is listened for.
				closeDevices();
				Logger2.info("", "-------");
				break;
			// 读取结束
			case -3:
				closeDevices();
				Logger2.info("", "-------");
				break;
			case -2:
				showMessage("\u672c\u5361\u4e3a\u82af\u7247\u78c1\u6761\u590d\u5408\u5361\uff0c\u8bf7\u63d2\u5361");
				Timer chipCardRetryTimer = new Timer();
    			chipCardRetryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						chipCardRetryTimer.cancel();
						startListening();
					}
				}, 2000);
				break;
			case -1:
				showMessage("");
				Timer readFailRetryTimer = new Timer();
    			readFailRetryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						readFailRetryTimer.cancel();
						startListening();
					}
				}, 2000);
				break;
			default:
				break;
			}
		}

		public void setSwipeDetected(boolean swipeDetected) {
			this.swipeDetected = swipeDetected;
		}

		// 结束读取
		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so a leftover cancel from an earlier
			// read cannot end this one at once.
			cancelled = false;
		}

		@Override
		protected Drawable[] doInBackground(String... params) {
			return readCard(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}

		@Override
		protected void onPostExecute(Drawable[] result) {
			handleResult(result);
		}

	}

}
