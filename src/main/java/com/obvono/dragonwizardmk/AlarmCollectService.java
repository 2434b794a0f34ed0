/*
 * Supplies the resources-ready reminder text to notificationShow: Korean when the device language
 * is "ko", English otherwise.
 */
package com.obvono.dragonwizardmk;

public class AlarmCollectService extends MyAlarmService {
	@Override
	protected void showContent() {
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			notificationShow("자원을 수확할 수 있습니다. 거둬들이러 가볼까요?");
		} else {
			notificationShow("Your resources are ready to collect.");
		}
	}
}
