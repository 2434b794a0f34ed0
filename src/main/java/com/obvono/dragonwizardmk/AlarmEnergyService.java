/*
 * Supplies the energy-full reminder text to notificationShow: Korean when the device language is
 * "ko", English otherwise.
 */
package com.obvono.dragonwizardmk;

public class AlarmEnergyService extends MyAlarmService {
	@Override
	protected void showContent() {
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			notificationShow("에너지가 가득 찼습니다. 모험을 떠나볼까요?");
		} else {
			notificationShow("Your energy is full. Let's go on an adventure.");
		}
	}
}
