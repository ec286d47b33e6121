/*
 * Builds a java.lang.reflect.Proxy that implements HttpServletRequest for a single POSTed file
 * part. The content type, length, method and input stream are answered from one fixed UTF-8 body,
 * and every other method returns a neutral default.
 */
package com.bravelix.example;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

/**
 * A browser's multipart/form-data POST of one file, as the servlet container hands it to the host.
 */
public class MultipartRequest {
	protected static final String BOUNDARY = "----bravelix-example-boundary";

	public static HttpServletRequest post(String fieldName, String fileName, String content) {
		// Opening boundary, part headers, a blank line, the content, then the closing boundary
		// ending in "--", with CRLF line ends as multipart/form-data expects.
		final byte[] body = ("--" + BOUNDARY + "\r\n"
			+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"\r\n"
			+ "Content-Type: application/json\r\n\r\n" + content + "\r\n--" + BOUNDARY + "--\r\n")
			.getBytes(Charset.forName("UTF-8"));
		// One stream serves every getInputStream call, so the body can be read only once in total.
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
				String name = method.getName();
				// Header names are compared ignoring case, so "content-type" is answered the same
				// way.
				if (name.equals("getContentType") || (name.equals("getHeader") && "Content-Type".equalsIgnoreCase((String) args[0]))) {
					return "multipart/form-data; boundary=" + BOUNDARY;
				} else if (name.equals("getContentLength")) {
					// The length counts UTF-8 bytes, not characters, so it matches what the stream
					// yields.
					return body.length;
				} else if (name.equals("getHeader") && "Content-Length".equalsIgnoreCase((String) args[0])) {
					return String.valueOf(body.length);
				} else if (name.equals("getMethod")) {
					return "POST";
				} else if (name.equals("getInputStream")) {
					return new ServletInputStream() {
						public int read() {
							return in.read();
						}
					};
				}
				// Methods not handled above return false for boolean, 0 for int or long, and null
				// for anything else, void included.
				Class<?> type = method.getReturnType();
				if (type == boolean.class) {
					return Boolean.FALSE;
				}
				return type == int.class ? (Object) Integer.valueOf(0) : type == long.class ? (Object) Long.valueOf(0) : null;
			}
		};
		return (HttpServletRequest) Proxy.newProxyInstance(MultipartRequest.class.getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, handler);
	}
}
