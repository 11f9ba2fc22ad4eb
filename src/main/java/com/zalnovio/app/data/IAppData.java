/*
 * Reports whether the current layout direction is right to left.
 */
package com.zalnovio.app.data;

public interface IAppData {

	boolean isRtl();
}
