package com.telrinex.scannertoolkit.config;

import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11NioProtocol;
import org.ebaysf.web.cors.CORSFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.embedded.EmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * className: TomcatConfig Configures the embedded Tomcat with an SSL port, an additional HTTP connector and a CORS filter.
 */

@Configuration
@PropertySource("classpath:application.properties")
public class TomcatConfig {

	/** The Constant logger. */
	private static final Logger logger = LoggerFactory.getLogger(TomcatConfig.class);

	@Value("${server.portinfo}")
	private String[] availablePorts;

	@Value("${server.https.port}")
	private String[] sslPorts;

	@Value("${cors.allowed.origins}")
	private String allowedOrigins;

	@Bean
	public EmbeddedServletContainerFactory servletContainer() {
		TomcatEmbeddedServletContainerFactory tomcatFactory = new TomcatEmbeddedServletContainerFactory();
		try {
			tomcatFactory.setPort(port(true));//pass it as true in order to get the ssl port
			tomcatFactory.addAdditionalTomcatConnectors(createHttpConnector());
		} catch (Exception e) {
			throw new IllegalStateException("No free port in server.https.port or server.portinfo", e);
		}

		return tomcatFactory;
	}
	
	@Bean
	public FilterRegistrationBean corsFilter() {

		final FilterRegistrationBean filterRegBean = new FilterRegistrationBean();
		final CORSFilter corsFilter = new CORSFilter();

		final Map<String, String> param = new HashMap<>();
		param.put("cors.allowed.methods", "GET,POST,HEAD,OPTIONS,DELETE,PUT");
		param.put("cors.allowed.headers",
				"Origin,Accept,X-Requested-With,Content-Type,Access-Control-Request-Method,Access-Control-Request-Headers,authorization, x-http-method-overrideorigin, x-csrftoken, content-type, accept");
		param.put("cors.logging.enabled", "true");
		param.put("cors.allowed.origins", allowedOrigins);
		param.put("Accept", "application/json");
		filterRegBean.setInitParameters(param);
		filterRegBean.setFilter(corsFilter);
		// Every URL can be allowed via '*'
		filterRegBean.setUrlPatterns(Arrays.asList("*"));
		return filterRegBean;
	}

	/**
	 * CreateHttpConnector Creates an additional plain HTTP connector on a free port.
	 * 
	 * @return Connector
	 */
	private Connector createHttpConnector() {
		final Connector connector = new Connector("org.apache.coyote.http11.Http11NioProtocol");
		final Http11NioProtocol protocol = (Http11NioProtocol) connector.getProtocolHandler();
		connector.setScheme("http");
		connector.setSecure(false);
		connector.setPort(port(false));
		protocol.setSSLEnabled(false);

		return connector;
	}
	
	/**
	 * function to find out and return the first free port of the configured ports
	 * @param isSsl
	 * @return available port number, or null if none is free
	 */
	private Integer port(final boolean isSsl) {
		Integer availablPort = null;
		 final String[] portRange = isSsl ? sslPorts : availablePorts;
		for (final String port : portRange) {
			if (isPortAvailable(Integer.parseInt(port))){
				availablPort = Integer.parseInt(port);
				break;
			}
		}

		return availablPort;
	}

	/**
	 * checks whether nothing is listening on the given local port
	 * @param port
	 * @return true if the port is free
	 */
	private boolean isPortAvailable(final int port) {
		boolean isPortAvailable = true;
		try {
			final Socket serverSocket = new Socket("localhost", port);
			serverSocket.close();
			isPortAvailable = false;
		} catch (final Exception ex) {
			logger.info("TCP Port is Available " + port);
		}
		return isPortAvailable;
	}

}
