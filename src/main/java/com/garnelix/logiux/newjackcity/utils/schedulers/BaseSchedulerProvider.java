package com.garnelix.logiux.newjackcity.utils.schedulers;

import rx.Scheduler;

/**
 * Allows providing different types of {@link Scheduler}s.
 */
public interface BaseSchedulerProvider {
	/**
	 * Callers choose a scheduler by kind of work; the implementation decides which threads back
	 * each one.
	 */
	Scheduler computation();

	Scheduler io();

	Scheduler ui();
}
