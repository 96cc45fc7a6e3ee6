package com.telrinex.scannertoolkit.Jobs;

import com.telrinex.scannertoolkit.business.TelrinexWebScanner;
import com.telrinex.scannertoolkit.factory.WebScannerFactory;
import com.telrinex.scannertoolkit.model.User;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * <h1>Clean User Job</h1> The UserCleanJob has the method cleanUser responsible for runs after every configured time interval for
 * removing the user expired from the memory.
 *
 */
@Component
@EnableScheduling
public class UserCleanJob {

	/** The Web scanner factory. */
	@Autowired
	private WebScannerFactory webScannerFactory;

	/** The Expiration Time in milliseconds. */
	public static final long expirationTime = 300000000L;

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(TelrinexWebScanner.class);

	/**
	 * Clean user, every minute: the unit of a user's toolKitSessionTimeout.
	 */
	@Scheduled(fixedRate = 60000L)
	public void cleanUser() {
		try {
			logger.info("Clean User Job is calling");
			final Long currentTime = System.currentTimeMillis();

			final Map<String, User> userMap = webScannerFactory.getWebScannerServiceMap();
			// The factory changes the map only while it holds its own lock.
			synchronized (webScannerFactory) {
				final Set<Map.Entry<String, User>> userEntrySet = userMap.entrySet();
				final Iterator<Map.Entry<String, User>> entrySetIterator = userEntrySet.iterator();
				while (entrySetIterator.hasNext()) {
					final Map.Entry<String, User> entry = entrySetIterator.next();
					final User user = entry.getValue();
					final Long lastLoginTime = user.getLastLoginTime();
					Long userSessionTimeOut = expirationTime;
					final String userSessionTimeOutString = user.getUserInfo().getToolKitSessionTimeout();
					if (null != userSessionTimeOutString && !userSessionTimeOutString.isEmpty()) {
						userSessionTimeOut = Long.parseLong(userSessionTimeOutString);
						userSessionTimeOut = userSessionTimeOut * 60L * 1000L; // In Milliseconds.
					}
					if (currentTime - lastLoginTime > userSessionTimeOut) {
						entrySetIterator.remove();
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception in clean user job" + e);
		}
	}
}
