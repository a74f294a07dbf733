package com.nornetec.booga.services;

import android.os.Binder;

/**
 * Binder that gives clients the IWorkloadEventService interface of the service.
 */
public class WorkloadEventServiceBinder extends Binder {

	private final IWorkloadEventService service;

	public WorkloadEventServiceBinder(IWorkloadEventService workloadEventService) {
		service = workloadEventService;
	}

	public IWorkloadEventService getService() {
		return service;
	}
}
