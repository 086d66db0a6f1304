package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Service;
import android.os.Binder;

/**
 * The binder that {@link AudioService} and {@link AudioCacheService} return from onBind. It only
 * hands the bound service itself to the connection, which casts it to the service it bound.
 */
public class ServiceBinder extends Binder
{
	private final Service service;

	/**
	 * @param service the service that returns this binder
	 */
	public ServiceBinder(Service service)
	{
		this.service = service;
	}

	/**
	 * @return the service that returned this binder
	 */
	public Service getService()
	{
		return service;
	}
}
