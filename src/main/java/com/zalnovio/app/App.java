/*
 * Registers one Localization and one AppData in the shared Injector when the process starts, so
 * later inject calls for those interfaces return them.
 */
package com.zalnovio.app;

import android.app.Application;

import com.zalnovio.app.core.Injector;
import com.zalnovio.app.data.AppData;
import com.zalnovio.app.data.IAppData;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Bind the services the screens inject
		Injector injector = Injector.getInstance();
		injector.bind(ILocalization.class, new Localization(this));
		injector.bind(IAppData.class, new AppData(this));
	}
}
