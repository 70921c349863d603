// Stand-in for the maker's separate player service app (reached through AIDL), which can't be had here.
package com.prisavo.player.call.aidl;

public interface ICreatePlayerServiceResult {

	void onCanCreateNow();

	void onCreateSuccess(BasePrisavoPlayer resultPrisavoPlayer);

	void onCreateFailure();
}
