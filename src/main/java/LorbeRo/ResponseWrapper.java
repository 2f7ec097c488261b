/*
 * A wrapper hands out one Response, whose methods set headers and status, switch buffering,
 * redirect, or write a file to the client; only redirect and writeFile may throw IOException.
 */
package LorbeRo;

import java.io.IOException;

/** The HTTP response a script's _response settings act on. */
interface ResponseWrapper {
	Response getResponse();

	interface Response {
		String getRedirectUrl();

		int getBufferSize();

		void setHeader(String name, String value);

		void setStatusCode(int code);

		void setStatusDescription(String description);

		void setBuffered(boolean buffered);

		void redirect(String url) throws IOException;

		void writeFile(String path) throws IOException;
	}
}
