package com.telrinex.scannertoolkit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.PropertySource;

/**
 * <h1>Spring Boot Application Class</h1> The Application class represent the main class of the application which has the main
 * method.
 *
 */
@SpringBootApplication
@PropertySource("classpath:application.properties")
public class Application {

	private static final Logger logger = LoggerFactory.getLogger(Application.class);

	@Value("${java.path}")
	private String javaPath;

	/**
	 * @param args Contains String array of arguments passed during the main method.
	 */
	public static void main(final String[] args) {

		try {
			logger.info("Inside Main method of Spring Boot Example");
			SpringApplication.run(Application.class, args);
		} catch (Exception e) {
			logger.error("Application is Shutting Down............... Reason is   " + e.getLocalizedMessage());
		}
	}
}
