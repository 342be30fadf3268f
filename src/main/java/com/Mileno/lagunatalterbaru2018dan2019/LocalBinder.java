package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * The binder that a service of this app (AudioCacheService, AudioService) returns to a client
 * bound in the same process: it hands the client the service itself. The reference is weak, so a
 * binder that a client keeps does not keep a destroyed service alive.
 *
 * @param <T> the service's class
 */
public class LocalBinder<T> extends Binder
{
	public final WeakReference<T> serviceRef;

	public LocalBinder(T service)
	{
		serviceRef = new WeakReference<>(service);
	}
}
