/*
 * Supplies the stamina-full reminder text to notificationShow: Korean when the device language is
 * "ko", English otherwise.
 */
package com.obvono.dragonwizardmk;

public class AlarmStaminaService extends MyAlarmService {
	@Override
	protected void showContent() {
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			notificationShow("체력이 가득 찼습니다. 전투에 나가볼까요?");
		} else {
			notificationShow("Your stamina is full. Let's go to battle.");
		}
	}
}
