/*
 * Supplies the egg-hatched reminder text to notificationShow: Korean when the device language is
 * "ko", English otherwise.
 */
package com.obvono.dragonwizardmk;

public class AlarmHatchService extends MyAlarmService {
	@Override
	protected void showContent() {
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			notificationShow("알이 부화했습니다. 새끼 드래곤을 만나보세요.");
		} else {
			notificationShow("Your egg has hatched. Come and meet the baby dragon.");
		}
	}
}
