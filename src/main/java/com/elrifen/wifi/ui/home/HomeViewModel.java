/*
 * An empty ViewModel that adds no state or behaviour to androidx's ViewModel.
 */
package com.elrifen.wifi.ui.home;

import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {
}
