/*
 * Supplies the breeding-done reminder text to notificationShow: Korean when the device language is
 * "ko", English otherwise.
 */
package com.obvono.dragonwizardmk;

public class AlarmBreedService extends MyAlarmService {
	@Override
	protected void showContent() {
		if (getResources().getConfiguration().locale.getLanguage().equals("ko")) {
			notificationShow("교배가 완료되었습니다. 새 알을 확인해보세요.");
		} else {
			notificationShow("Breeding is done. Come and see the new egg.");
		}
	}
}
