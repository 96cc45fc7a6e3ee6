/*
 * Supplies the thread pool that Spring uses to run @Async methods once @EnableAsync is on, and
 * leaves uncaught exceptions from void async methods to Spring's default handling.
 */
package com.telrinex.scannertoolkit.config;

import java.util.concurrent.Executor;

import org.springframework.aop.interceptor.AsyncUncaughtExceptionHandler;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.AsyncConfigurer;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * The Class AsyncConfiguration is the configuration for Async Requests.
 */
@Configuration
@EnableAsync
public class AsyncConfiguration implements AsyncConfigurer {

	private static final String THREAD_NAME_PREFIX = "".intern(); 

	/**
	 * Passed to setKeepAliveSeconds, so it counts seconds: 15000 s is about four hours and ten
	 * minutes before an idle thread above the core size ends.
	 */
	private static final int KEEP_ALIVE_SECONDS = 15000;

	@Override
	public Executor getAsyncExecutor() {
		ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
		taskExecutor.setCorePoolSize(2);
		taskExecutor.setMaxPoolSize(8);
		taskExecutor.setThreadNamePrefix(THREAD_NAME_PREFIX);
		taskExecutor.setKeepAliveSeconds(KEEP_ALIVE_SECONDS);
		// The executor is built by hand rather than registered as a bean, so Spring does not run
		// its lifecycle; without this call it throws IllegalStateException on the first task.
		taskExecutor.initialize();
		return taskExecutor;
	}

	@Override
	public AsyncUncaughtExceptionHandler getAsyncUncaughtExceptionHandler() {
		return null;
	}

}
