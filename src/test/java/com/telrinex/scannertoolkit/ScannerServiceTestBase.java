package com.telrinex.scannertoolkit;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;

import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.http.MediaType;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * Starts the whole service once (both connectors, with the EZTwain stand-in that surefire puts on LD_LIBRARY_PATH)
 * for every test class, and posts requests to it.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT)
@AutoConfigureMockMvc
public abstract class ScannerServiceTestBase {

	/** The stand-in's feeder folder (EZTWAIN_FEEDER). */
	protected static final File FEEDER = new File(System.getenv("EZTWAIN_FEEDER"));

	@Autowired
	protected MockMvc mockMvc;

	protected String post(final String path, final String json) throws Exception {
		return mockMvc.perform(MockMvcRequestBuilders.post("/webscanner/" + path).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}
}
