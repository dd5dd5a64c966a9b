package com.calvitro;

import java.nio.charset.Charset;

/**
 * Constants shared by the models and the chat service.
 */
public class YConstance {

	/** Charset of every text part the app posts. */
	public static final Charset UTF_8 = Charset.forName("UTF-8");

}
