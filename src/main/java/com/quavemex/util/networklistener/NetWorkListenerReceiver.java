/*
 * Reacts to connectivity-change broadcasts by writing the Wi-Fi and mobile network state to
 * FileLog, registering a signal-strength listener whose callbacks log the readings, and asking the
 * application's gatewaybaseDataProviderHelper to start its submission service. The listener is one
 * static instance shared by every receiver, so each broadcast re-registers the same object instead
 * of adding another. Readings and states go through FileLog.flog, and exceptions go through
 * FileLog.fLogException.
 */
package com.quavemex.util.networklistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.quavemex.miip.app.MIIPApp;
import com.quavemex.util.log.FileLog;

public class NetWorkListenerReceiver  extends BroadcastReceiver
  {

		/** One listener for the process; listening again with it replaces its registration. */
		private static PhoneStateListener myPhoneSignalListener;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Other broadcast actions are ignored.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 记录当前网络状态
				GetConnectInfo(context);
				// 获取3g信号强度
				getPhoneSignal(context);
				
				// 启动数据提交服务
				MIIPApp  qxtApp=(MIIPApp) context.getApplicationContext();
				// Runs on every connectivity change, whether or not a network is now connected;
				// the application object must be a MIIPApp for the cast to succeed.
				qxtApp.gatewaybaseDataProviderHelper.startSubmitService();


			}
		}

		/**
		 * @Title: getPhoneSignal
		 * @Description: 获取信号强度
		 */
		public void getPhoneSignal(Context context) {
			TelephonyManager tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Created once; being an inner class, it keeps a reference to the receiver instance
			// that first created it.
			if (myPhoneSignalListener == null)
				myPhoneSignalListener = new TracePhoneStateListener();
			// 注册对信号强度的监听
			tel.listen(myPhoneSignalListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		}

		/**
		 * 信号检测
		 */
		private class TracePhoneStateListener extends PhoneStateListener {
			@Override
			public void onSignalStrengthsChanged(
					SignalStrength signalStrength) {
				super.onSignalStrengthsChanged(signalStrength);
				StringBuilder sb=new StringBuilder();
				// isGsm picks which set of readings is logged.
				boolean isGSM = signalStrength.isGsm();
				sb.append("isGSM=").append(isGSM);
				if(isGSM){
					try {
						int gsmSth_asu = signalStrength.getGsmSignalStrength();
						// ASU to dBm by 2*asu-113: asu 0 gives -113 dBm, asu 15 gives -83 and asu
						// 31 gives -51.
						int gsmSth_dBm = gsmSth_asu*2-113;
						sb.append("\nsignalStrength=").append(gsmSth_dBm).append("dBm, ")
							.append(gsmSth_asu).append("asu(0-31, 99)")
							.append("\nbitErrRate=").append(signalStrength.getGsmBitErrorRate());
						FileLog.flog(sb.toString());
					} catch (Exception e) {
						FileLog.fLogException(e);
					}
				} else {
					try {
						// Non-GSM readings are logged as the platform returns them, without
						// conversion.
						sb.append("\nCDMA signalStrength Info: dBm=").append(signalStrength.getCdmaDbm())
							.append(", Ecio=").append(signalStrength.getCdmaEcio());
						sb.append("\nEvdo Info: dBm=").append(signalStrength.getEvdoDbm())
							.append(", Ecio=").append(signalStrength.getEvdoEcio())
							.append(", Snr=").append(signalStrength.getEvdoSnr());
						FileLog.flog(sb.toString());
					} catch (Exception e) {
						FileLog.fLogException(e);
					}
				}
			}
		}
		
		/**
		 * @Title: GetConnectInfo
		 * @Description: 记录Wi-Fi和移动网络的连接状态
		 */
		void GetConnectInfo(Context context) {
	            try {
	                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                NetworkInfo nif_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	                NetworkInfo nif_mobi = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

	                String str = "Wi-Fi:";
	                // A null NetworkInfo leaves its section empty, e.g. Wi-Fi: followed directly
	                // by the 3G line; no tag is added for a network that is not connected.
	                if (nif_wifi != null) {
	                    if (nif_wifi.isAvailable())
	                        str += "[Available]";
	                    else
	                        str += "[UnAvailable]";

	                    if (nif_wifi.isConnected()) {
	                        str += "[Connected]";
	                       
	                        
	                    }
	                }
	                str += "\n3G:";
	                if (nif_mobi != null) {
	                    if (nif_mobi.isAvailable())
	                        str += "[Available]";
	                    else
	                        str += "[UnAvailable]";

	                    if (nif_mobi.isConnected()) {
	                        str += "[Connected]";
	                    }
	                    
	                }
	                // The result looks like Wi-Fi:[Available][Connected], then a newline and the
	                // 3G tags.
	                FileLog.flog(str);

	            } catch (Exception e) {
	            	FileLog.fLogException(e);
	            }

	        }
  }
