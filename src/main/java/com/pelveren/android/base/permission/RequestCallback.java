package com.pelveren.android.base.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Outcome of XPermission.requestPermission. On a refusal, onExplainReason (the user may be asked
 * again) or else onForwardToSettings (refused for good) comes first; onResult always comes last.
 */
public interface RequestCallback {

    void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList);

    void onExplainReason(List<String> deniedList);

    void onForwardToSettings(List<String> deniedList);
}
