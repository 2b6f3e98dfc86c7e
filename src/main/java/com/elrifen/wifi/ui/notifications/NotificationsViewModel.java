/*
 * An empty ViewModel that adds no state or behaviour to androidx's ViewModel.
 */
package com.elrifen.wifi.ui.notifications;

import androidx.lifecycle.ViewModel;

public class NotificationsViewModel extends ViewModel {
}
